package startup;

import android.content.Context;
import android.os.SystemClock;

/**
 * Records the start of the process: the application context and the moment init ran, taken
 * before the SDK setup that follows it in Application.onCreate.
 */
public class StartupManager {
    private static Context appContext;
    private static long startUptimeMillis;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        startUptimeMillis = SystemClock.uptimeMillis();
    }
}
