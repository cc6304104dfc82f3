/*
 * Builds a lazily created tab screen whose tabs come from a category list fetched from the server,
 * with each tab hosting a SquareHistoryFragment page configured through bundle arguments.
 * onCreateViewLazy sets the title and links an Indicator and a ViewPager through
 * IndicatorViewPager. It attaches the adapter to the still-empty shared category list, then
 * requests the categories and fills that same list when they arrive. The fragment registers with
 * EventBus when its view is created and unregisters when the view is destroyed. In between,
 * MessageBean events can switch the selected tab, and the remaining lifecycle overrides only log.
 */
package app.history;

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

import com.example.threelibrary.R;
import com.example.threelibrary.model.MenuCategory;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.ScreenUtils;
import com.example.threelibrary.util.MessageBean;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import toast.ToastUtil;

public class HistoryTabsFragment extends com.shizhefei.fragment.LazyFragment {

    public IndicatorViewPager tabIndicator;
    /**
     * The adapter is handed this same list instance, so whatever is added here is what the tabs
     * and pages read.
     */
    List<MenuCategory> categories = new ArrayList<MenuCategory>();
    CategoryPagerAdapter categoryAdapter;
    private LayoutInflater inflater;
    private String tabName;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_video_item_category_wrap);
        TextView titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText("浏览记录");
        // the title strip holds only the title set above (the library base has no title-bar setup)
        ViewPager viewPager = (ViewPager) findViewById(R.id.fragment_tabmain_viewPager);
        Indicator indicator = (Indicator) findViewById(R.id.fragment_tabmain_indicator);
        // Sets the text colour and size of each tab while it moves: the selected tab blends
        // towards blue at size 15.6, and the other tabs towards gray at size 12.
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(0xFF2196F3, Color.GRAY).setSize(15.599999f, 12));
        indicator.setScrollBar(new ColorBar(getContext(), 0xFF2196F3, 4));
        // Keeps up to four pages on each side of the current one alive, so switching between
        // nearby tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(4);
        tabIndicator = new IndicatorViewPager(indicator, viewPager);
        // getViewForTab reads this inflater, so it must be set before the adapter is attached and
        // asked for tab views.
        inflater = LayoutInflater.from(getApplicationContext());
        categoryAdapter = new CategoryPagerAdapter(getChildFragmentManager(), categories);
        tabIndicator.setAdapter(categoryAdapter);
        // The request is sent only after the adapter is attached, so the callback always has an
        // adapter to notify.
        RequestParams categoryParams = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/getHistoryCategory");
        TrStatic.requestGet(categoryParams, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int status_code) {
                // Tabs are already filled, keep them as they are
                if (categories != null && categories.size() > 0) {
                    return;
                }

                ResultBean resultBean = ResultParser.parseBeanList(result, MenuCategory.class);
                List<MenuCategory> categoryList = resultBean.getDataList();
                // Clearing and refilling, rather than assigning a new list, keeps the instance
                // shared with the adapter.
                categories.clear();
                categories.addAll(categoryList);

                categoryAdapter.notifyDataSetChanged();
                ToastUtil.show("成功");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.show("成功");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

        // Pairs with the unregister call in onDestroyViewLazy, so events are delivered only while
        // the view exists.
        EventBus.getDefault().register(this);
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
    public void onEvent(MessageBean messageBean) {
        String message = messageBean.getMessage();
        // For a message such as "currentpostion_2", the split gives ["currentpostion", "2"] and
        // tab 2 is selected without animation. A message with no underscore throws
        // ArrayIndexOutOfBoundsException, and a message with no number after the underscore throws
        // NumberFormatException.
        if (message.indexOf("currentpostion") > -1) {
            // The tab index follows the underscore
            String[] setIndex = message.split("_");
            int itemIndex = Integer.parseInt(setIndex[1]);
            tabIndicator.setCurrentItem(itemIndex, false);
        }
    }

    /**
     * Supplies one text tab and one SquareHistoryFragment page for each entry of the shared
     * category list.
     */
    private class CategoryPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        public CategoryPagerAdapter(FragmentManager fragmentManager, List<MenuCategory> categorys) {
            super(fragmentManager);
            // The field initializer runs before this line, and this assignment then replaces that
            // list with the fragment's list.
            this.categories = categorys;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Inflates a new tab only when the indicator has no view to recycle; otherwise it
            // reuses convertView and only resets its text and width.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            MenuCategory category = categories.get(position);
            textView.setText(category.getName());
            float getWidth = TrStatic.measureTextWidth(textView);
            // Widens the tab to 1.3 times its measured text width plus 8dp. For example, 40px of
            // text gives 52px plus 8dp.
            int newWidth = (int) (getWidth * 1.3f);
            textView.setWidth(newWidth+ScreenUtils.dp2px(getApplicationContext(), 8));
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Each call builds a fresh page whose arguments copy the id, name, remenType and
            // haokanAdId of the category at that position.
            Fragment fragment = new SquareHistoryFragment();
            Bundle bundle = new Bundle();
            bundle.putString("intent_String_tabName", tabName);
            bundle.putInt("CategoryId", categories.get(position).getId());
            bundle.putString("category", categories.get(position).getName());
            bundle.putInt("remenType", categories.get(position).getRemenType());
            bundle.putString("haokanAdId", categories.get(position).getHaokanAdId());
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // The value -1 equals PagerAdapter.POSITION_UNCHANGED, so after notifyDataSetChanged
            // the ViewPager keeps its existing pages where they are.
            return -1;
        }
        List<MenuCategory> categories = new ArrayList<MenuCategory>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("cccc", "Fragment 所在的Activity onDestroy " + this);
    }
}
