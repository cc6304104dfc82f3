package com.example.threelibrary.util;

import android.content.Context;

/**
 * This device's own id (not the signed-in user's, TrStatic.getUuid()): made once and kept, the
 * installation's id. The saved read-aloud texts are kept under it.
 */
public class UuidUtil {
    public static String getUuid(Context context) {
        return InstallIdProvider.getInstallId(context);
    }
}
