/*
 * Hosts a tab strip over a ViewPager with two fixed tabs: recent photos at position 0 and the
 * album list at position 1. Setup runs in registerEventBus. It styles the indicator and gives the
 * pager adapter the categories list. It fills that list with the two tabs when empty and notifies
 * the adapter. It also sets up the write button, which opens the add-photo screen after a version
 * check and a login check. Each page fragment gets this fragment's own arguments bundle with extra
 * keys written into it.
 */
package app.recentphotos;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.example.threelibrary.LazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.model.MenuCategory;
import com.example.threelibrary.photo.addPhoto.AddPhotoActivity;
import com.example.threelibrary.util.ScreenUtils;
import com.example.threelibrary.util.TrStatic;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoCategoryFragment extends LazyFragment {

    public IndicatorViewPager tabIndicator;
    private LayoutInflater inflater;
    private String tabName;


    @Override
    protected void registerEventBus(Bundle savedInstanceState) {
        super.registerEventBus(savedInstanceState);
        // Must run before findViewT, since the pager, indicator and write button are looked up in
        // this layout.
        setContentLayout(R.layout.fragment_photo_item_category_wrap);
        getResources();

        ViewPager viewPager = findViewT(R.id.fragment_tabmain_viewPager);
        Indicator indicator = findViewT(R.id.fragment_tabmain_indicator);
        // Selected tab text is drawn blue at size 15.6 and unselected text gray at 12; the bar
        // under the selected tab is blue and 4 thick.
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(0xff2196f3, Color.GRAY)
                .setSize(15.599999F, 12));             // 字体大小
        indicator.setScrollBar(new ColorBar(getContext(), 0xff2196f3, 4));

        // Keeps up to four pages on each side of the current one alive, which covers both tabs.
        viewPager.setOffscreenPageLimit(4);

        tabIndicator = new IndicatorViewPager(indicator, viewPager);
        inflater = LayoutInflater.from(getAppContext());
        // The adapter holds this same categories list, so the addAll below followed by
        // notifyDataSetChanged is what makes the tabs appear.
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), categories);
        tabIndicator.setAdapter(pagerAdapter);

        // When categories is already filled, the tabs are kept as they are; the write button's
        // visibility and click setup below runs either way.
        if (categories == null || categories.size() == 0) {
            // Tab order matters: getFragmentForPage maps position 0 to recent photos and position
            // 1 to the album list, whatever the category ids are.
            List<MenuCategory> tabCategoryList = new ArrayList<>();
            MenuCategory saveUrlCategory = new MenuCategory();
            saveUrlCategory.setCategoryId(1);
            saveUrlCategory.setName("最近更新");
            tabCategoryList.add(saveUrlCategory);

            MenuCategory saveUrlCategory2 = new MenuCategory();
            saveUrlCategory2.setCategoryId(2);
            saveUrlCategory2.setName("相册");
            tabCategoryList.add(saveUrlCategory2);

            categories.addAll(tabCategoryList);

            pagerAdapter.notifyDataSetChanged();
            ToastUtil.show("成功");
        }


        // The write button's visibility is only set for funType 301 and 302; other values keep the
        // layout's default.
        if (funType == 301) {
            if (isCunMIdInList()) {
                findViewT(R.id.write).setVisibility(View.VISIBLE);
            } else {
                findViewT(R.id.write).setVisibility(View.GONE);
            }
        }
        if (funType == 302) {
            if (isCurrentUser()) {
                findViewT(R.id.write).setVisibility(View.VISIBLE);
            } else {
                findViewT(R.id.write).setVisibility(View.GONE);
            }
        }
        findViewT(R.id.write).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The version check comes first, so older devices get the toast without being
                // asked to log in.
                if (TrStatic.isOldAndroid()) {
                    TrStatic.showToast("你的手机版本低于android5.0，不能使用该功能");
                    return;
                }

                if (TrStatic.checkLogin(true)) {
                    Intent intent = new Intent(getContext(), AddPhotoActivity.class);
                    //Bundle类用作携带数据，它类似于Map，用于存放key-value名值对形式的值。
                    //使用Intent.putExtras(bundle);可以将Bundle装入Intent中传递
                    Bundle bundle = new Bundle();
                    // Reads fun from the arguments bundle again rather than from the funType
                    // field.
                    bundle.putInt("fun", getArguments().getInt("fun"));
                    bundle.putString("queryCunMId", PhotoCategoryFragment.this.cunMId);
                    bundle.putString("queryUuid", PhotoCategoryFragment.this.uuid);
                    intent.putExtras(bundle);
                    // Started through the activity, so the result for request code 3302 goes to
                    // the activity's onActivityResult, not to this fragment's.
                    getActivity().startActivityForResult(intent, 3302);
                }
            }
        });
    }


    @Override
    protected void unregisterEventBus() {
        super.unregisterEventBus();
    }

    /**
     * These lifecycle overrides only call the base class and log under tag cccc with this
     * instance.
     */
    @Override
    protected void onShow() {
        super.onShow();
        Log.d("cccc", "Fragment 显示 " + this);
    }

    @Override
    protected void onHide() {
        super.onHide();
        Log.d("cccc", "Fragment 掩藏 " + this);
    }

    @Override
    protected void onLazyStart() {
        super.onLazyStart();
        Log.d("cccc", "Fragment所在的Activity onPause, onPauseLazy " + this);
    }

    @Override
    protected void onLazyStop() {
        super.onLazyStop();
        Log.d("cccc", "Fragment所在的Activity onResume, onResumeLazy " + this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("cccc", "Fragment 所在的Activity onDestroy " + this);
    }


    /**
     * Shared with pagerAdapter: the adapter keeps this list reference, so changes here change the
     * tab count.
     */
    List<MenuCategory> categories = new ArrayList<>();
    CategoryPagerAdapter pagerAdapter;

    private class CategoryPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        /**
         * The empty list is replaced in the constructor by the list passed in.
         */
        List<MenuCategory> categories = new ArrayList<>();

        public CategoryPagerAdapter(FragmentManager fm, List<MenuCategory> categories) {
            super(fm);
            this.categories = categories;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Every page gets the same parent arguments bundle. showFrameTitle is set to null in
            // it for each page, and position 1 also writes the tab name. Any position other than 0
            // or 1 falls back to a RecentPhotosFragment.
            Bundle args = PhotoCategoryFragment.this.getArguments();
            Fragment fragment = new RecentPhotosFragment();
            args.putString("showFrameTitle", null);
            if (position == 0) {

                fragment = new RecentPhotosFragment();
            }
            if (position == 1) {

                fragment = new AlbumListFragment();

                args.putString("intent_String_tabName", tabName);
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // -1 is the value of PagerAdapter.POSITION_UNCHANGED, so existing page fragments are
            // kept when the data set changes.
            return -1;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A recycled tab view is reused, and only its text and width are reset.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(categories.get(position).getName());
            // Width is the measured text width times 1.3, cut to an int, plus 8dp. Example: 40px
            // of text at density 2 gives 52 + 16 = 68px.
            textView.setWidth((int) (TrStatic.measureTextWidth(textView) * 1.3f) + ScreenUtils.dp2px(getAppContext(), 8));
            return convertView;
        }
    }
}
