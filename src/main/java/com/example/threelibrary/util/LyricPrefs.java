/*
 * Reads and writes desktop lyric settings in the app's default shared preferences, reached through
 * AppApplication.instance; the size defaults to 30 and the color to red when unset.
 */
package com.example.threelibrary.util;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.example.threelibrary.AppApplication;

public class LyricPrefs{
    public static int getInt2(String key, int d){
        return getPrefs().getInt(key, d);
    }

    private static SharedPreferences getPrefs(){
        return PreferenceManager.getDefaultSharedPreferences(AppApplication.instance);
    }

    public static void putBoolean2(String key, boolean value){
        // apply saves in the background and returns at once.
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public static int getLyricSize() {
        return getInt2("desktop_lyric_size", 30);
    }

    public static int getLyricColor() {
        return getInt2("desktop_lyric_color", Color.RED);
    }
}
