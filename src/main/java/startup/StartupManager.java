package startup;

import android.content.Context;

/**
 * Start-up step MyApplication runs before the SDK setup. Nothing in this build reads what such a
 * step would record, so init has no work to do.
 */
public class StartupManager {
    public static void init(Context context) {
    }
}
