/*
 * Shows a row of book-category tabs over a ViewPager, with one child list fragment per tab. The
 * whole view is built inside registerEventBus. It wires the indicator to the pager, attaches
 * TabAdapter to the shared categories list and starts a GET for the tag list. When that request
 * answers, the list is refilled with a fixed shelf entry followed by the server's categories, and
 * the adapter is told to redraw. Bus messages containing "currentpostion" jump straight to a tab.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.obrania.tingshudaren.R;
import com.example.threelibrary.LazyFragment;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.search.SearchParentBaseActivity;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.ScreenUtils;
import com.example.threelibrary.util.TrStatic;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import toast.ToastUtil;
import app.book.list.ShelfFragment;
import app.book.list.TagBookListFragment;
import model.Category2;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * A simple {@link Fragment} subclass.
 */
public class BookTabsFragment extends LazyFragment {
    /**
     * Pairs the tab strip with the pager; onEventMessage also uses it to switch tabs.
     */
    public IndicatorViewPager tabIndicator;

    TabAdapter adapter;
    /**
     * Starts empty, so the pager shows zero tabs until the tag request succeeds; after that, index
     * 0 is always the shelf entry.
     */
    List<Category2> categories = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Read from the arguments in registerEventBus and copied into every child fragment's
     * arguments.
     */
    private String tabName;

    @Override
    public void onEventMessage(MessageBean message) {
        String msg = message.getMessage();


        // A message such as "currentpostion_3" splits on "_" into "3", which selects tab 3 with no
        // scroll animation. With no underscore, or a non-number after it, the parse throws.
        if (msg.indexOf("currentpostion") > -1) {
            int position = Integer.parseInt(msg.split("_")[1]);
            tabIndicator.setCurrentItem(position, false);
        }

        // The base class still receives every message, including the ones handled above.
        super.onEventMessage(message);
    }

    @Override
    protected void registerEventBus(Bundle bundle) {
        // Set before the super call, so the flag is already on when the base method runs.
        eventBusEnabled = true;
        super.registerEventBus(bundle);
        // The content layout must be set before any of the findViewT lookups below.
        setContentLayout(R.layout.fragment_two);
        Bundle arguments = getArguments();
        tabName = arguments.getString("intent_String_tabname");
        arguments.getInt("intent_int_index");

        ViewPager viewPager = findViewT(com.example.browser.R.id.fragment_tabmain_viewPager);
        Indicator indicatorViewPager = findViewT(com.example.browser.R.id.fragment_tabmain_indicator);
        // Selected titles use the main color at size 15.6, and the others use dark grey at size
        // 12.
        indicatorViewPager.setOnTransitionListener(new OnTransitionTextListener().setColor(getResources().getColor(com.example.browser.R.color.main), getResources().getColor(com.example.browser.R.color.darkgrey)).setSize(15.599999F, 12));
        // A bar in the main color with height 8 marks the selected tab.
        indicatorViewPager.setScrollBar(new ColorBar(getContext(), getResources().getColor(com.example.browser.R.color.main), 8));
        // Keeps up to four pages on each side of the current one alive, so nearby category lists
        // are not rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(4);
        tabIndicator = new IndicatorViewPager(indicatorViewPager, viewPager);
        inflater = LayoutInflater.from(getAppContext());
        // The adapter keeps this same list object, so the request callback edits categories in
        // place and then calls adapter.notifyDataSetChanged(). Assigning a new list here would leave the adapter
        // showing the old one.
        adapter = new TabAdapter(getChildFragmentManager(), categories);
        tabIndicator.setAdapter(adapter);

        findViewT(R.id.book_sheet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppNavigator.openPage(1204, null);
            }
        });

        RequestParams tagParams = TrStatic.buildRequestParams("/newBookTags");
        TrStatic.requestGet(tagParams, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int what) {

                ResultBean resultBean = ResultParser.parseBeanList(result, Category2.class);
                List<Category2> categoriesTmp = resultBean.getDataList();
                // The list is cleared and refilled in place, so a second success replaces the tabs
                // rather than adding to them.
                categories.clear();
                // A synthetic first tab with id -1 always goes ahead of the server categories;
                // this is why getFragmentForPage treats position 0 as the shelf.
                Category2 category = new Category2();
                category.setName("我的书架");
                category.setId(-1);
                categories.add(category);
                categories.addAll(categoriesTmp);
                // Makes the indicator and pager read getCount again and rebuild their tabs and
                // pages.
                adapter.notifyDataSetChanged();
                ToastUtil.show("成功");

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtil.show("成功");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

        Log.d("cccc", "Fragment 将要创建View " + this);
        findViewT(com.example.browser.R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //将要跳转的界面
                Intent intent = new Intent();
                intent.setClass(context, SearchParentBaseActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * This override and the lifecycle overrides below only defer to the base class and log under
     * the tag "cccc".
     */
    @Override
    protected void unregisterEventBus() {
        super.unregisterEventBus();
        Log.d("cccc", "Fragment View将被销毁 " + this);
    }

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
     * Adapter over the shared category list: each position gets a new child fragment and a text
     * tab sized to its title.
     */
    private class TabAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        List<Category2> items = new ArrayList<>();


        public TabAdapter(FragmentManager fragmentManager, List<Category2> items) {
            super(fragmentManager);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Fragment getFragmentForPage(int i) {
            // Position 0 is the synthetic shelf entry, so it gets ShelfFragment with CategoryId
            // -1. Every other position gets TagBookListFragment with that category's server id.
            if (i == 0) {
                Fragment frament = new ShelfFragment();
                Bundle args = new Bundle();
                args.putString("intent_String_tabName", tabName);
                args.putInt("CategoryId", items.get(i).getId());
                frament.setArguments(args);
                return frament;
            } else {
                Fragment frament = new TagBookListFragment();
                Bundle args = new Bundle();
                args.putString("intent_String_tabName", tabName);
                args.putInt("CategoryId", items.get(i).getId());
                frament.setArguments(args);

                return frament;
            }

        }

        @Override
        public View getViewForTab(int i, View view, ViewGroup viewGroup) {
            // A recycled tab view is reused. Only a null view is inflated from tab_top, whose root
            // must be a TextView for the cast below to work.
            if (view == null) {
                view = inflater.inflate(com.example.browser.R.layout.tab_top, viewGroup, false);
            }
            TextView textView = (TextView) view;
            textView.setText(items.get(i).getName());

            // The width is the measured title width plus 30%, then 8dp of padding. At a density of
            // 2, a 40px title becomes 52 + 16 = 68px.
            float width = TrStatic.measureTextWidth(textView) * 1.3f;


            textView.setWidth((int) width + ScreenUtils.dp2px(getAppContext(), 8));
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            return -1;
        }
    }


}
