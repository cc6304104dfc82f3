package com.example.threelibrary.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.example.threelibrary.AppApplication;

/**
 * Network state.
 */
public class NetworkUtils {
    /**
     * Whether a network connection is up.
     */
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) AppApplication.instance
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Opens the system wireless settings so the user can switch a network on.
     */
    public static void requestEnable(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
