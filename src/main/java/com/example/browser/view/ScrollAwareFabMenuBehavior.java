/*
 * Same hide-on-scroll-down, show-on-scroll-up behaviour as ScrollAwareFabBehavior, applied to a
 * FloatingActionMenu. When the downward value passes 10 and the menu is visible and not already
 * hiding, it first gets g(true) if s() is true. hideMenu then animates it and leaves it INVISIBLE.
 * When the value passes -10 upward, showMenu makes it VISIBLE again. mIsAnimatingOut, set and
 * cleared by the hide listener, keeps repeated scrolls from restarting the hide.
 */
package com.example.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import com.github.clans.fab.FloatingActionMenu;

import interpolator.FabInterpolator;

public class ScrollAwareFabMenuBehavior extends CoordinatorLayout.Behavior<FloatingActionMenu> {

    /**
     * One interpolator instance shared by every instance of this behaviour.
     */
    private static final Interpolator INTERPOLATOR = new FabInterpolator();

    /**
     * True while the hide animation runs; showMenu does not check it.
     */
    private boolean mIsAnimatingOut = false;

    public ScrollAwareFabMenuBehavior() {
    }

    public ScrollAwareFabMenuBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Accepts vertical scrolls outright; any other axis is left to the superclass.
     */
    @Override
    public boolean A(CoordinatorLayout coordinatorLayout,
                     FloatingActionMenu child,
                     View directTargetChild,
                     View target,
                     int axes, int type) {
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.A(coordinatorLayout, child, directTargetChild, target, axes, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout,
                                   FloatingActionMenu child,
                                   View target,
                                   int dxConsumed,
                                   int dyConsumed,
                                   int[] consumed,
                                   int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, consumed, type);

        // if the user is scrolling down & the FAB is currently visible -> hide the FAB
        if (dyConsumed > 10 && !this.mIsAnimatingOut && child.getVisibility() == View.VISIBLE) {
            // Reached only for a visible menu that is not mid-hide, before hideMenu; a move of 12
            // qualifies, 10 does not.
            if (child.s()) {
                child.g(true);
            }
            this.hideMenu(child);
            // if the user is scrolling up & the FAB is currently not visible -> show the FAB
        } else if (dyConsumed < -10 && child.getVisibility() != View.VISIBLE) {
            // Shows only when the menu is not VISIBLE, for example after hideMenu's end callback
            // made it INVISIBLE.
            this.showMenu(child);
        }
    }


    /**
     * VISIBLE is set before animating, and the chain carries no listener.
     */
    private void showMenu(FloatingActionMenu menu) {
        menu.setVisibility(View.VISIBLE);
        ViewCompat.e(menu).k(0)
                .setInterpolator(INTERPOLATOR)
                .l()
                .setListener(null)
                .j();
    }

    private void hideMenu(final FloatingActionMenu menu) {
        ViewCompat.e(menu).k(500)
                .setInterpolator(INTERPOLATOR)
                .l()
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void a(View view) {
                        ScrollAwareFabMenuBehavior.this.mIsAnimatingOut = false;
                    }

                    @Override
                    public void b(View view) {
                        ScrollAwareFabMenuBehavior.this.mIsAnimatingOut = false;
                        view.setVisibility(View.INVISIBLE);
                    }

                    // Sets the flag; a and b clear it again.
                    @Override
                    public void c(View view) {
                        ScrollAwareFabMenuBehavior.this.mIsAnimatingOut = true;
                    }
                }).j();
    }
}
