package notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.example.threelibrary.AppApplication;

/**
 * The user's notice-push switches, kept in shared preferences (both on until turned off), and the
 * way to the system notification settings of the app.
 */
public class NoticePushSettings {
    private static final String PREFS = "notice_push_settings";
    private static final String KEY_NOTICE_PUSH = "noticePush";
    private static final String KEY_AUTO_RESUME = "autoResume";

    private static SharedPreferences prefs() {
        return AppApplication.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isNoticePushEnabled() {
        return prefs().getBoolean(KEY_NOTICE_PUSH, true);
    }

    public static void setNoticePushEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_NOTICE_PUSH, enabled).apply();
    }

    public static boolean isAutoResumeEnabled() {
        return prefs().getBoolean(KEY_AUTO_RESUME, true);
    }

    public static void setAutoResumeEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_AUTO_RESUME, enabled).apply();
    }

    /**
     * Opens the system notification settings of this app (the app details page before Android 8).
     */
    public static void open(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }
}
