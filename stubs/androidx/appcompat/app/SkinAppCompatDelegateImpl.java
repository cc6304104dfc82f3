/*
 * Stand-in for skin-support's SkinAppCompatDelegateImpl (skin-support-appcompat), not the real
 * library: get() hands out one plain AppCompat delegate per activity (made with
 * AppCompatDelegate.create and kept while the activity lives), so an activity that overrides
 * getDelegate() with it keeps working. Views are not skinned.
 */
package androidx.appcompat.app;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

public class SkinAppCompatDelegateImpl {
    private static final Map<Activity, AppCompatDelegate> DELEGATES = new WeakHashMap<>();

    private SkinAppCompatDelegateImpl() {
    }

    public static synchronized AppCompatDelegate get(Activity activity, AppCompatCallback callback) {
        AppCompatDelegate delegate = DELEGATES.get(activity);
        if (delegate == null) {
            delegate = AppCompatDelegate.create(activity, callback);
            DELEGATES.put(activity, delegate);
        }
        return delegate;
    }
}
