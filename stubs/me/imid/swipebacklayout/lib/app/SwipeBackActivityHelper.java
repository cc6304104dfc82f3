/*
 * Stand-in for SwipeBackLayout (me.imid.swipebacklayout.lib), not the real library: holds the
 * activity's SwipeBackLayout (see there for what it does).
 */
package me.imid.swipebacklayout.lib.app;

import android.app.Activity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivityHelper {
    private final SwipeBackLayout swipeBackLayout;

    public SwipeBackActivityHelper(Activity activity) {
        swipeBackLayout = new SwipeBackLayout(activity);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
