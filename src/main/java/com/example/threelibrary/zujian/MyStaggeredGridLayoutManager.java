/*
 * A staggered grid layout manager whose layout pass catches IndexOutOfBoundsException and
 * IllegalArgumentException from the parent implementation, logs and prints them, and returns
 * normally so the RecyclerView does not crash.
 */
package com.example.threelibrary.zujian;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.util.TrStatic;

/**
 * 瀑布流，但是在特殊情况下也会出现数组索引越界的可能
 */

public class MyStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    public MyStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Neither exception is rethrown, so a failing pass ends quietly and the next layout
        // request tries again.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException ie) {
            TrStatic.logError("又是这个Inconsistency detected", "MyContentLinearLayoutManager", null);
            ie.printStackTrace();
        } catch (IllegalArgumentException e) {
            TrStatic.logError("又是这个IllegalArgumentException", "MyContentLinearLayoutManager", null);
            e.printStackTrace();
        }
    }
}
