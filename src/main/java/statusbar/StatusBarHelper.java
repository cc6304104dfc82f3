package statusbar;

import android.app.Activity;

import com.gyf.immersionbar.ImmersionBar;

/**
 * Status bar colour of a screen (ImmersionBar).
 */
public class StatusBarHelper {
    /**
     * Colours the status bar with colorRes; darkFont draws its icons dark (for a light colour).
     */
    public static void setStatusBarColor(Activity activity, boolean darkFont, int colorRes) {
        ImmersionBar.with(activity).fitsSystemWindows(true).statusBarColor(colorRes).statusBarDarkFont(darkFont).init();
    }
}
