// Stand-in for the Baidu (百青藤) ad SDK initialisation: no ad SDK is in this build, so init() only notes that it ran.
package adinit;

import android.util.Log;

/**
 * Started by AdActivityRouter.initAdSdks when the build config enables the Baidu (百青藤) network.
 */
public class BaiqingtengInitializer {
    public static void init() {
        Log.i("BaiqingtengInitializer", "ad SDK not in this build; nothing to start");
    }
}
