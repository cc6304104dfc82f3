/*
 * Stand-in for ViewPagerIndicator (com.shizhefei.view.indicator), not the real library: a row of
 * tabs built from an IndicatorAdapter, one of them selected, with an optional moving scroll bar and
 * a listener that restyles tabs as the selection moves (OnTransitionListener).
 */
package com.shizhefei.view.indicator;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

public interface Indicator {
    void setOnTransitionListener(OnTransitionListener onTransitionListener);

    void setScrollBar(ScrollBar scrollBar);

    void setAdapter(IndicatorAdapter adapter);

    void setCurrentItem(int item, boolean anim);

    void setOnItemSelectListener(OnItemSelectedListener onItemSelectedListener);

    /** Follows a ViewPager being dragged between pages. */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    interface OnTransitionListener {
        /** selectPercent is 1 for the selected tab, 0 for the others, in between while paging. */
        void onTransition(View view, int position, float selectPercent);
    }

    interface OnItemSelectedListener {
        void onItemSelected(View selectItemView, int select, int preSelect);
    }

    abstract class IndicatorAdapter {
        private final DataSetObservable observable = new DataSetObservable();

        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public void notifyDataSetChanged() {
            observable.notifyChanged();
        }

        public void registerDataSetObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }
    }
}
