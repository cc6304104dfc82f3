/*
 * NestedScrollView whose touch scrolling can be turned off. While locked, both touch methods
 * return false without calling super, so the view neither intercepts nor consumes touches.
 */
package com.example.threelibrary.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class LockableNestedScrollView extends NestedScrollView {

    // true if we can scroll (not locked)
    // false if we cannot scroll (locked)
    private boolean scrollingEnabled;

    @SuppressWarnings("unused")
    protected LockableNestedScrollView() {
        super(null, null);
    }

    public LockableNestedScrollView(Context context) {
        super(context);
    }

    public LockableNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so super sees no events while locked and no drag can start.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onTouchEvent(ev);
    }

    /**
     * 设置滚动启用状态
     *
     * @param scrollingEnabled true 允许滚动
     */
    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

}
