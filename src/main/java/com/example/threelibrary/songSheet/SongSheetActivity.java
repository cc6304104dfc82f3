/*
 * Shows a tabbed pager of song or book sheets. onCreate styles the indicator and binds it to the
 * ViewPager through IndicatorViewPager. It hands SheetPagerAdapter the same sheets list that it
 * then fills. Only one entry is added, so one tab appears, named from the fun launch parameter.
 * Each tab label is sized from its text, and each page is a new SongSheetListFragment given the
 * entry's id, name and fun as arguments.
 */
package com.example.threelibrary.songSheet;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.ScreenUtils;
import com.example.threelibrary.util.TrStatic;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;

import java.util.ArrayList;
import java.util.List;

import songlist.SongSheetListFragment;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

public class SongSheetActivity extends BaseActivity {
    List<SuperBean> sheets = new ArrayList<>();
    public IndicatorViewPager indicatorHelper;
    public SheetPagerAdapter pagerAdapter;

    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.song_sheet_activity);
        Minit(this);

        getResources();

        ViewPager viewPager = (ViewPager) findViewById(R.id.fragment_tabmain_viewPager);
        Indicator indicator = (Indicator) findViewById(R.id.fragment_tabmain_indicator);

        // Selected tabs use blue text at size 15.6 and unselected ones gray at 12; the ColorBar
        // below draws a blue underline 4 thick.
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(Color.rgb(0x21, 0x96, 0xf3), Color.GRAY).setSize(15.599999f, 12));
        indicator.setScrollBar(new ColorBar(thisActivity, Color.rgb(0x21, 0x96, 0xf3), 4));

        indicatorHelper = new IndicatorViewPager(indicator, viewPager);
        inflater = LayoutInflater.from(this.getApplicationContext());

        // The adapter keeps a reference to this activity's sheets list, not a copy, so entries
        // added below reach it once notifyDataSetChanged is called.
        SheetPagerAdapter adapter = pagerAdapter = new SheetPagerAdapter(getSupportFragmentManager(), sheets);

        indicatorHelper.setAdapter(adapter);

        fun = getParamInt("fun");
        SuperBean sb1 = new SuperBean();
        SuperBean sb2 = new SuperBean();
        SuperBean sb3 = new SuperBean();

        // Only fun values 4 and 1204 set a name on the first entry; any other value leaves its
        // name as SuperBean's default. Only sb1 goes into sheets, so the pager has one page.
        if (fun == 4) {
            sb1.setName("我的歌单");
        }
        if (fun == 1204) {
            sb1.setName("我的书单");
        }
        sb2.setName("收藏歌单");
        sb3.setName("歌单广场");
        sheets.add(sb1);

        pagerAdapter.notifyDataSetChanged();


        // Ids equal list positions, so the first entry gets 0; getFragmentForPage sends this id as
        // CategoryId.
        for (int i = 0; i < sheets.size(); i++) {
            sheets.get(i).setId(i);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void dobusiness(Context mContext, int startAdIndex) {

    }

    private class SheetPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        List<SuperBean> sheets = new ArrayList<>();

        public SheetPagerAdapter(FragmentManager fm, List<SuperBean> sheets) {
            super(fm);
            this.sheets = sheets;
        }


        @Override
        public int getCount() {
            return sheets.size();
        }

        /**
         * POSITION_UNCHANGED tells ViewPager to keep existing pages on notifyDataSetChanged rather
         * than rebuild them, so a page keeps the arguments it was first created with.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_UNCHANGED;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // tab_top's root must be a TextView, since the reused or inflated view is cast to one
            // below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(sheets.get(position).getName());
            // Width is 1.3 times the measured text width plus 8dp in pixels. For example, text
            // 100px wide at density 2 gives 130 + 16 = 146px.
            textView.setWidth((int) (TrStatic.measureTextWidth(textView) * 1.3f) + (ScreenUtils.dp2px(getApplicationContext(), 8)));

            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Both branches create the same fragment type, so each position gets a fresh
            // SongSheetListFragment.
            Fragment fragment = new SongSheetListFragment();
            if (position == 0) {
                fragment = new SongSheetListFragment();
            }

            // 通过参数把分类信息传给页面
            Bundle bundle = new Bundle();
            // Page arguments carry the entry's id, its name as category, and the fun value read in
            // onCreate.
            bundle.putInt("CategoryId", sheets.get(position).getId());
            bundle.putString("category", sheets.get(position).getName());
            bundle.putInt("fun", fun);
            fragment.setArguments(bundle);

            return fragment;
        }
    }


}
