/*
 * Shows a search query's results as swipeable tabs, one per Category handed over by the launching
 * screen. onCreate reads searchContent and categoryList from the launch bundle and sets up a
 * read-only title bar that closes the screen on any tap. It then links an indicator strip to a
 * ViewPager through CategoryPagerAdapter. That adapter builds one fragment per category, picked by
 * cType, and gives it the query, cType and cSecondType as string arguments. Events 10008 and 10009
 * close the screen.
 */
package com.example.threelibrary.search;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.search.BookSearchFragment;
import app.search.HotSearchFragment;
import app.search.SearchBookFragment;
import app.search.SearchListFragment;
import app.search.SearchResultFragment;
import app.search.SuperSearchFragment;

import searchpage.DefaultSearchFragment;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.Category;
import com.example.threelibrary.util.ScreenUtils;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.title.CommonTitleBar;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.ArrayList;
import java.util.List;

public class SearchContentActivity extends BaseActivity {

    /**
     * Links the tab strip to the ViewPager so selecting a tab and swiping stay in step.
     */
    public IndicatorViewPager tabIndicator;
    /**
     * Set in onCreate before the adapter is attached, because getViewForTab inflates tab views
     * with it.
     */
    private LayoutInflater inflater;
    CategoryPagerAdapter tabAdapter;
    /**
     * The query from the launch bundle; getFragmentForPage replaces a blank value with null before
     * passing it on.
     */
    public String searchContent;
    /**
     * Replaced by the bundle's list in onCreate and handed to the adapter as the same reference;
     * it stays empty, giving zero tabs, when there is no bundle.
     */
    List<Category> categoryList = new  ArrayList<Category>();

    @Override
    public void doEvent(MessageBean bean) {
        // Either code closes the screen, and the event still reaches the base class afterwards.
        if (bean.getCode().equals(10008)) {
            //关闭自己
            finish();
        }
        if (bean.getCode().equals(10009)) {
            //关闭自己
            finish();
        }
        super.doEvent(bean);
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
    }

    public void setupTitleBar() {
        commonTitleBar = findViewById(R.id.commonTitleBar);
        EditText sSearchEt = commonTitleBar.searchEditText;
        if(sSearchEt!=null) {
            sSearchEt.setHint("搜索");
            commonTitleBar.searchEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        // The query is shown in the centre field with both focus modes disabled, so the field acts
        // as a button: a tap finishes this screen and returns to whichever screen started it.
        commonTitleBar.getCenterSearchEditText().setText(searchContent);
        commonTitleBar.getCenterSearchEditText().setFocusable(false);
        commonTitleBar.getCenterSearchRightImageView().setVisibility(View.GONE);
        commonTitleBar.getCenterSearchEditText().setFocusableInTouchMode(false);
        commonTitleBar.getCenterSearchEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Every title-bar button closes the screen, whatever btnType it reports.
        commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int btnType, String extra) {
                finish();//返回
            }
        });
        commonTitleBar.setTextChangeListener(new CommonTitleBar.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                toast.ToastUtil.log("输入了");
                toast.ToastUtil.log(s);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        commonTitleBar.setFocusListener(new CommonTitleBar.FocusListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_content);
        hasEvenBus = true;
        Minit(this,true);
        if (paramBundle != null) {
            searchContent = paramBundle.getString("searchContent","");
            // The launcher must supply categoryList here, because the adapter's getCount reads its
            // size.
            categoryList = (List<Category>) paramBundle.getSerializable("categoryList");
        }
        setupTitleBar();
        final ViewPager viewPager = (ViewPager) findViewById(R.id.fragment_tabmain_viewPager);
        com.shizhefei.view.indicator.Indicator indicator = (com.shizhefei.view.indicator.Indicator) findViewById(R.id.fragment_tabmain_indicator);
        // Selected tabs use the first color at size 15.6 and unselected tabs are gray at 12.
        indicator.setOnTransitionListener(new com.shizhefei.view.indicator.transition.OnTransitionTextListener()
                .setColor(0xFF2196F3, Color.GRAY)
                .setSize(15.599999f, 12));
        // A 4-unit bar in the same color sits under the selected tab.
        indicator.setScrollBar(new com.shizhefei.view.indicator.slidebar.ColorBar(thisActivity, 0xFF2196F3,4));
        // Up to four pages on each side of the current one are kept alive, so moving between
        // nearby tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(4);
        tabIndicator = new IndicatorViewPager(indicator, viewPager);
        inflater = LayoutInflater.from(getApplicationContext());
        tabAdapter =  new CategoryPagerAdapter(getSupportFragmentManager(),categoryList);
        tabIndicator.setAdapter(tabAdapter);
        tabAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void dobusiness(Context mContext, int position) {
    }


    /**
     * Supplies one page fragment and one tab label per category, in list order.
     */
    private class CategoryPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        List<Category> categoryList = new  ArrayList<Category>();
        /**
         * The constructor's list replaces the field's initial empty list, so the tab count follows
         * the caller's list.
         */
        public CategoryPagerAdapter(FragmentManager fragmentManager,List<Category> categoryList) {
            super(fragmentManager);
            this.categoryList = categoryList;
        }
        @Override
        public int getCount() {
            return categoryList.size();
        }
        @Override
        public Fragment getFragmentForPage(int position) {
            // Each Category needs a non-null cType, because the switch below unboxes it.
            Integer cType  = categoryList.get(position).getcType();
            Integer cSecondType  = categoryList.get(position).getcSecondType();
            Fragment fragment;
            Bundle bundle= new Bundle();
            // This writes to the activity's field, so once a blank query is seen every later page
            // also gets null.
            if(StringUtils.isBlank(searchContent)) {
                searchContent = null;
            }
            bundle.putString("searchContent",searchContent);
            // The values are sent as strings: cType 20003 becomes "20003", and a null cSecondType
            // becomes "null".
            bundle.putString("cType",""+cType);
            bundle.putString("cSecondType",""+cSecondType);
            // 20005 and 20006 both map to SuperSearchFragment; any code not listed falls back to
            // DefaultSearchFragment.
            switch (cType)
            {
                case 20002:
                    fragment = new BookSearchFragment();
                    break;
                case 20003:
                    fragment = new SearchListFragment();
                    break;
                case 20004:
                    fragment = new HotSearchFragment();
                    break;
                case 20005:
                    fragment = new SuperSearchFragment();
                    break;
                case 20006:
                    fragment = new SuperSearchFragment();
                    break;
                case 20007:
                    fragment = new SearchBookFragment();
                    break;
                case 20008:
                    fragment = new SearchResultFragment();
                    break;
                default:
                    fragment = new DefaultSearchFragment();
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_UNCHANGED keeps existing pages across notifyDataSetChanged, so their
            // fragments are never rebuilt from a changed list.
            return PagerAdapter.POSITION_UNCHANGED;
        }
        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A recycled tab view is reused and only inflated when none is given.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tab_top, container,false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(categoryList.get(position).getName());
            // The tab width is 1.3 times the text width plus 8dp: a 40px label becomes 52px, plus
            // 24px at density 3, giving 76px, with the fraction cut off by the int cast.
            float textWidth = TrStatic.measureTextWidth(textView);
            float widthFactor = (float)1.3;
            float widthNum = widthFactor * textWidth;
            textView.setWidth((int)widthNum + ScreenUtils.dp2px(getApplicationContext(),8));
            return textView;
        }
    }
}
