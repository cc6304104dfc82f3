package com.example.threelibrary.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space of the shared storage that downloads go to.
 */
public class StorageInfo {
    public static long getAvailableBytes() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }
}
