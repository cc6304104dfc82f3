/*
 * Keeps a process-wide list of live activities: DarkModeActivity adds itself on create and removes
 * itself on destroy, and finishAll finishes each listed activity that is not already finishing.
 */
package com.example.browser.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    private static List<Activity> activities = new ArrayList<>();


    /**
     * 存入一个 activity
     */
    static void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 移除一个 activity
     */
    static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 销毁所有的 activity
     */
    static void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared here so no finished activity stays referenced.
        activities.clear();
    }
}
