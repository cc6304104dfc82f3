// Stand-in for the ByteDance/Pangle (穿山甲) ad SDK initialisation: no ad SDK is in this build, so init() only notes that it ran.
package adinit;

import android.util.Log;

/**
 * Started by AdActivityRouter.initAdSdks when the build config enables the ByteDance/Pangle (穿山甲) network.
 */
public class ChuanshanjiaInitializer {
    public static void init() {
        Log.i("ChuanshanjiaInitializer", "ad SDK not in this build; nothing to start");
    }
}
