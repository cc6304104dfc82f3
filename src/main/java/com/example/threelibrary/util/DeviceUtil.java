package com.example.threelibrary.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Device identity.
 */
public class DeviceUtil {
    /**
     * The ANDROID_ID of the device (stable per app signing key, user and device).
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
