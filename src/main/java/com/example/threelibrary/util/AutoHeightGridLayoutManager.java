/*
 * Grid layout manager with four spans that shrinks the RecyclerView's height to fit its rows,
 * capped at the height the normal measure gives. onMeasure measures the first item of each row
 * until the running sum reaches that height. recyclerView and itemAdapter must be set by the
 * owner, and recyclerView is read before any null check.
 */
package com.example.threelibrary.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import recycler.BaseRecyclerAdapter;

public class AutoHeightGridLayoutManager extends GridLayoutManager {
    public RecyclerView recyclerView;
    public BaseRecyclerAdapter itemAdapter;

    @SuppressWarnings("unused")
    protected AutoHeightGridLayoutManager() {
        super(null, 4);
    }

    @Override
    public void onMeasure(
            RecyclerView.Recycler recycler,
            RecyclerView.State state, int widthSpec, int heightSpec) {
        super.onMeasure(recycler, state, widthSpec, heightSpec);
        // 记录宽度和高度
        int width = recyclerView.getMeasuredWidth();
        int height = recyclerView.getMeasuredHeight();

        // 数据未全部就绪时不调整
        int count = state.getItemCount();
        // With no adapter, or while the state's item count differs from the adapter's, the size
        // from super.onMeasure stands.
        if (itemAdapter == null) {
            return;
        }
        if (count != itemAdapter.getItemCount()) {
            return;
        }
        final int profileCount = count;
        int sumHeight = 0;
        //直接算出高度来
        for (int i = 0; i < profileCount; i++) {
            View view = recycler.getViewForPosition(i);
            if (view != null) {
                if (sumHeight < height) {
                    // 累计高度未超过原高度时，每 4 项测量一项并累加
                    if (i % 4 == 0) {
                        RecyclerView.LayoutParams lp
                                = (RecyclerView.LayoutParams) view.getLayoutParams();
                        view.measure(ViewGroup.getChildMeasureSpec(widthSpec,
                                getPaddingLeft() + getPaddingRight(),
                                lp.width),
                                ViewGroup.getChildMeasureSpec(heightSpec,
                                        getPaddingTop() + getPaddingBottom(), lp.height));
                        sumHeight += view.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
                    }
                }
                // Every fetched view goes back to the recycler, whether measured or not.
                recycler.recycleView(view);
            }
        }
        // 高度取原高度与累计高度中较小者
        setMeasuredDimension(width, Math.min(height, sumHeight));
    }
}
