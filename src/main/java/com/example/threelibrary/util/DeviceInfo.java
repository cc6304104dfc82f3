package com.example.threelibrary.util;

import android.os.Build;

/**
 * Facts about the device.
 */
public class DeviceInfo {
    public static String getModel() {
        return Build.MODEL;
    }
}
