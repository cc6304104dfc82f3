/*
 * Saves any object as a JSON string under a key in the private "user" preferences file and reads
 * it back into a given class, returning null when the key was never written.
 */
package com.example.threelibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.example.threelibrary.AppApplication;

public class JsonPrefs {
    public static void putObject(Context context, String key, Object object) {
        SharedPreferences sh = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sh.edit();
        edit.putString(key, JSON.toJSONString(object));
        edit.commit();
    }

    public static <T> T getObject(Context context, String key, Class<T> clazz) {
        SharedPreferences sh = AppApplication.instance.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sh.edit();
        // "-1" marks a missing key, so a value stored as the string -1 also comes back as null.
        String data = sh.getString(key, "-1");
        if ("-1".equals(data)) {
            return null;
        } else {
            return JSON.parseObject(data, clazz);
        }
    }
}
