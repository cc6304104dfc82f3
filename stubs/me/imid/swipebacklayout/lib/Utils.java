/*
 * Stand-in for SwipeBackLayout (me.imid.swipebacklayout.lib), not the real library: makes the
 * activity's window translucent (Activity.setTranslucent, Android 11+; earlier versions have no
 * public API for it and nothing changes).
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

public class Utils {
    private Utils() {
    }

    public static void convertActivityToTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(true);
        } else {
            Log.w("SwipeBackUtils", "translucent conversion needs Android 11+");
        }
    }
}
