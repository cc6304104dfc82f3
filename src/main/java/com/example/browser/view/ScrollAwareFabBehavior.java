/*
 * CoordinatorLayout behaviour that hides a FloatingActionButton when content scrolls down and
 * shows it again when content scrolls up. onNestedPreScroll compares the vertical value against a
 * threshold of 10 in either direction. hideButton runs an animation whose listener tracks
 * animatingOut and makes the button INVISIBLE at the end. That invisibility is what lets a later
 * upward scroll call showButton.
 */
package com.example.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import interpolator.FabInterpolator;

public class ScrollAwareFabBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {

    /**
     * Shared by all instances of this behaviour and used for both show and hide.
     */
    private static final Interpolator interpolator = new FabInterpolator();

    /**
     * True while a hide animation runs, so repeated downward scrolls do not restart it.
     */
    private boolean animatingOut = false;

    public ScrollAwareFabBehavior() {
    }

    public ScrollAwareFabBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns true for the vertical axis alone; for any other axis the superclass decides.
     */
    @Override
    public boolean A(CoordinatorLayout coordinatorLayout,
                     FloatingActionButton child,
                     View directTargetChild,
                     View target,
                     int axes, int type) {
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.A(coordinatorLayout, child, directTargetChild, target, axes, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout,
                                   FloatingActionButton child,
                                   View target,
                                   int dxConsumed,
                                   int dyConsumed,
                                   int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, consumed, type);

        // if the user is scrolling down & the FAB is currently visible -> hide the FAB
        if (dyConsumed > 10 && !this.animatingOut && child.getVisibility() == View.VISIBLE) {
            this.hideButton(child);
            // if the user is scrolling up & the FAB is currently not visible -> show the FAB
        } else if (dyConsumed < -10 && child.getVisibility() != View.VISIBLE) {
            this.showButton(child);
        }
    }


    /**
     * Made VISIBLE before animating; setListener(null) means this chain has no callback that sets
     * the view INVISIBLE.
     */
    private void showButton(FloatingActionButton fab) {
        fab.setVisibility(View.VISIBLE);
        ViewCompat.e(fab).k(0)
                .setInterpolator(interpolator)
                .l()
                .setListener(null)
                .j();
    }

    private void hideButton(final FloatingActionButton fab) {
        ViewCompat.e(fab).k(500)
                .setInterpolator(interpolator)
                .l()
                .setListener(new ViewPropertyAnimatorListener() {
                    // Clears the flag but leaves visibility unchanged.
                    @Override
                    public void a(View view) {
                        ScrollAwareFabBehavior.this.animatingOut = false;
                    }

                    @Override
                    public void b(View view) {
                        ScrollAwareFabBehavior.this.animatingOut = false;
                        // INVISIBLE rather than GONE keeps the button's layout space.
                        view.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void c(View view) {
                        ScrollAwareFabBehavior.this.animatingOut = true;
                    }
                }).j();
    }
}
