// Stand-in for the Tencent (广点通) ad SDK initialisation: no ad SDK is in this build, so init() only notes that it ran.
package adinit;

import android.util.Log;

/**
 * Started by AdActivityRouter.initAdSdks when the build config enables the Tencent (广点通) network.
 */
public class GuangdiantongInitializer {
    public static void init() {
        Log.i("GuangdiantongInitializer", "ad SDK not in this build; nothing to start");
    }
}
