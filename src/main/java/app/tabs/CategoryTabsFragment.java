/*
 * Shows video categories as a tab strip over a ViewPager. onCreateViewLazy builds the indicator
 * and attaches a pager adapter that shares the fragment's categories list. It then registers on
 * EventBus and requests "/getVideoCategory", refilling that same list in place when the response
 * arrives. The adapter gives each category its own RecommendListFragment, passing the category's
 * id and name, and sizes each tab to fit its text. onEvent lets other components switch tabs
 * through a "currentpostion_N" message. The EventBus registration made here is undone in
 * onDestroyViewLazy, and the remaining lifecycle overrides only log.
 */
package app.tabs;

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

import com.example.browser.R;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.ScreenUtils;
import com.example.threelibrary.util.TrStatic;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

import model.VideoCategory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import toast.ToastUtil;

/**
 * Extends the indicator library's LazyFragment, so view setup happens in onCreateViewLazy and the
 * paired *Lazy hooks instead of onCreateView.
 */
public class CategoryTabsFragment extends com.shizhefei.fragment.LazyFragment {

    /**
     * Kept as a field so onEvent can change the selected tab after setup.
     */
    public IndicatorViewPager viewPagerIndicator;

    @Override
    protected void onCreateViewLazy(Bundle savedInstance) {
        super.onCreateViewLazy(savedInstance);
        this.setContentView(R.layout.song_sheet_activity);
        this.getResources();
        ViewPager viewPager = (ViewPager) this.findViewById(R.id.fragment_tabmain_viewPager);
        Indicator indicator = (Indicator) this.findViewById(R.id.fragment_tabmain_indicator);

        // Selected tabs are drawn blue at size 15.6 and the others gray at size 12, with the
        // listener blending between the two while a swipe is in progress.
        OnTransitionTextListener colorBar = new OnTransitionTextListener()
                .setColor(0xFF2196F3, Color.GRAY)
                .setSize(15.599999f, 12);
        indicator.setOnTransitionListener(colorBar);

        // Sliding underline under the selected tab, in the same blue with a height of 4.
        com.shizhefei.view.indicator.slidebar.ColorBar ganeral = new com.shizhefei.view.indicator.slidebar.ColorBar(this.getContext(), 0xFF2196F3, 4);
        indicator.setScrollBar(ganeral);

        // Keeps up to four pages on each side alive, so swiping between nearby categories does not
        // rebuild their lists.
        viewPager.setOffscreenPageLimit(4);
        viewPagerIndicator = new IndicatorViewPager(indicator, viewPager);
        // getViewForTab uses this inflater, so it must be set before the adapter is attached.
        inflater = LayoutInflater.from(this.getApplicationContext());
        // The adapter holds this same list object, so it starts with zero tabs until the category
        // response fills the list.
        categoryAdapter = new CategoryPagerAdapter(this.getChildFragmentManager(), categories);

        viewPagerIndicator.setAdapter(categoryAdapter);
        // Paired with the unregister in onDestroyViewLazy; EventBus rejects registering the same
        // subscriber twice.
        EventBus.getDefault().register(this);

        RequestParams requestParams = TrStatic.buildRequestParams("/getVideoCategory");

        TrStatic.requestGet(requestParams, new TrStatic.RequestCallback(){
            @Override
            public void onSuccess(String result, int requestCode) {
                List<VideoCategory> items = ResultParser.parseBeanList(result, VideoCategory.class).getDataList();
                // Refilled in place instead of reassigned, because the adapter keeps a reference
                // to this list object.
                categories.clear();
                categories.addAll(items);
                // Rebuilds the tabs and pages from the refilled list.
                categoryAdapter.notifyDataSetChanged();
                ToastUtil.show("成功");
            }
            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtil.show("失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

        });

         Log.d("cccc", "Fragment 将要创建View " + this);
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        Log.d("cccc", "Fragment View将被销毁 " + this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        Log.d("cccc", "Fragment 显示 " + this);
    }

    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();
        Log.d("cccc", "Fragment 掩藏 " + this);
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
        Log.d("cccc", "Fragment所在的Activity onPause, onPauseLazy " + this);
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        Log.d("cccc", "Fragment所在的Activity onResume, onResumeLazy " + this);
    }

    @Subscribe
    public void onEvent(MessageBean msg) {
        String eventName = msg.getMessage();
        String current = "currentpostion";
        int begin = eventName.indexOf(current);
        if (begin > -1) {
            String[] split = eventName.split("_");
            int count = Integer.parseInt(split[1]);;
            this.viewPagerIndicator.setCurrentItem(count, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("cccc", "Fragment 所在的Activity onDestroy " + this);
    }


    private String tabName;
    CategoryPagerAdapter categoryAdapter;
    List<VideoCategory> categories = new ArrayList<>();

    private LayoutInflater inflater;

    private class CategoryPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        /**
         * After construction this refers to the fragment's categories list, so getCount and the
         * tab views follow every refill.
         */
        List<VideoCategory> categories = new ArrayList<>();

        public CategoryPagerAdapter(FragmentManager fragmentManager, List<VideoCategory> categories) {
            super(fragmentManager);
            this.categories = categories;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Each page gets a new RecommendListFragment, which reads these argument keys in its
            // registerEventBus.
            Fragment fragment = new RecommendListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("intent_String_tabName", tabName);
            bundle.putInt("CategoryId", categories.get(position).getId());
            bundle.putString("category", categories.get(position).getName());
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getItemPosition(Object o) {
            return -1;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tab_top, container, false);
            }

            TextView textView = (TextView) convertView;
            textView.setText(categories.get(position).getName());
            // Width is the measured text width times 1.3, plus 8dp. For example, 100px of text at
            // density 2 gives 130 + 16 = 146px.
            textView.setWidth((int) (TrStatic.measureTextWidth(textView) * 1.3f) + ScreenUtils.dp2px(CategoryTabsFragment.this.getApplicationContext(), 8));
            return convertView;
        }
    }
}
