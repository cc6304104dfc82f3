/*
 * WebView that takes part in nested scrolling as a child, so an enclosing scrolling parent can
 * consume part of each vertical drag. Every NestedScrollingChild method delegates to one
 * NestedScrollingChildHelper created in the constructor. onTouchEvent drives them: it starts a
 * vertical nested scroll on down and offers each move's dy to the parent first. It hands any
 * overscroll past the top to the parent and stops on up or cancel. It also records the last touch
 * position for getClickX and getClickY.
 */
package com.example.browser.view;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

import app.detail.WebPageView;

public class EnhancedWebView extends WebView implements NestedScrollingChild {

    private NestedScrollingChildHelper scrollingChildHelper;
    public WebPageView webFun;
    /**
     * Total distance the parent has shifted this view during the current gesture. It is reset on
     * ACTION_DOWN and added to each event's y, so coordinates stay stable while the view moves.
     */
    private int nestedOffsetY;
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    /**
     * Raw y of the previous event, adjusted by parent offsets, used to compute each move's dy.
     */
    private int lastTouchY;
    private float clickX;
    private float clickY;

    public EnhancedWebView(Context context) {
        super(context);
        setupNestedScrolling();
    }

    private void setupNestedScrolling() {
        scrollingChildHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return this.scrollingChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return this.scrollingChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return this.scrollingChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return this.scrollingChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    public float getClickX() {
        return clickX;
    }

    public float getClickY() {
        return clickY;
    }

    public int getPageHeight() {
        // Full scrollable content height, not the visible height.
        return computeVerticalScrollRange();
    }

    public int getPageWidth() {
        return computeHorizontalScrollRange();
    }

    public WebPageView getWebFun() {
        return webFun;
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return this.scrollingChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return this.scrollingChildHelper.isNestedScrollingEnabled();
    }

    /**
     * 解决滑动冲突的
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With two or more pointers, parents are told not to intercept, leaving pinch gestures to
        // the WebView.
        if (event.getPointerCount() >= 2) {
            requestDisallowInterceptTouchEvent(true);
        } else {
            requestDisallowInterceptTouchEvent(false);
        }

        clickX = event.getX();
        clickY = event.getY();

        // Copy used by the move branch, where its location is shifted by parent offsets before it
        // reaches WebView.
        MotionEvent currentEvent = MotionEvent.obtain(event);
        boolean handled = false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }
        int eventY = (int) event.getY();
        event.offsetLocation(0, this.nestedOffsetY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.lastTouchY = eventY;
                // 2 is ViewCompat.SCROLL_AXIS_VERTICAL.
                this.startNestedScroll(2);
                handled = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up: last 500 and now 480 give dy 20.
                int dy = this.lastTouchY - eventY;
                if (this.dispatchNestedPreScroll(0, dy, this.scrollConsumed, this.scrollOffset)) {
                    // Whatever the parent took is removed from dy, and the view's own movement is
                    // folded into the offsets.
                    dy -= this.scrollConsumed[1];
                    currentEvent.offsetLocation(0.0F, (float) this.scrollOffset[1]);
                    this.nestedOffsetY += this.scrollOffset[1];
                }

                int oldY = this.getScrollY();
                this.lastTouchY = eventY - this.scrollOffset[1];
                // Only for drags toward the top. With scrollY 30 and dy -50, newScrollY is 0,
                // dyConsumed is -30 and dyUnconsumed is -20, the part the page cannot scroll,
                // which goes to the parent.
                if (dy < 0) {
                    int newScrollY = Math.max(0, oldY + dy);
                    int dyConsumed = newScrollY - oldY;
                    int dyUnconsumed = dy - dyConsumed;
                    if (this.dispatchNestedScroll(0, newScrollY - dyUnconsumed, 0, dyUnconsumed, this.scrollOffset)) {
                        this.lastTouchY -= this.scrollOffset[1];
                        currentEvent.offsetLocation(0.0F, (float) this.scrollOffset[1]);
                        this.nestedOffsetY += this.scrollOffset[1];
                    }
                }
                handled = super.onTouchEvent(currentEvent);
                currentEvent.recycle();
                break;
            case MotionEvent.ACTION_UP:
                // No break: ACTION_UP falls through, so it also stops the nested scroll and
                // reaches the superclass.
                performClick();
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                this.stopNestedScroll();
                handled = super.onTouchEvent(event);
                break;
        }
        return handled;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        this.scrollingChildHelper.setNestedScrollingEnabled(enabled);
    }

    public void setWebFun(WebPageView webFun) {
        this.webFun = webFun;
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return this.scrollingChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        this.scrollingChildHelper.stopNestedScroll();
    }
}
