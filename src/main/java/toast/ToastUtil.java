package toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.example.threelibrary.AppApplication;

/**
 * Static toast and log helper. Toasts are shown on the main thread with the application context;
 * messages are also written to the log, so a toast that cannot be shown (no application yet) still
 * leaves a trace.
 */
public class ToastUtil {
    private static final String TAG = "ToastUtil";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Toasts need no set-up: the default settings are the ones in use. */
    public static void init(ToastConfig config) {
    }

    public static void show(final CharSequence msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        Context context = AppApplication.instance;
        if (context == null) {
            Log.i(TAG, "toast res " + resId);
            return;
        }
        showToast(context.getText(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Exception e) {
        show(String.valueOf(e == null ? null : e.getMessage()));
    }

    public static void showLong(CharSequence msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    /**
     * Shows msg and writes the throwable to the error log.
     */
    public static void showError(String msg, Throwable t) {
        Log.e(TAG, msg, t);
        show(msg);
    }

    public static void showException(Exception e) {
        Log.e(TAG, "exception", e);
        show(e);
    }

    /**
     * Logs msg under tag and shows it.
     */
    public static void showWithTag(String tag, String msg) {
        Log.i(tag, msg);
        show(msg);
    }

    public static void log(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * Writes the throwable with its stack trace to the error log.
     */
    public static void report(Throwable t) {
        Log.e(TAG, "report", t);
    }

    private static void showToast(final CharSequence msg, final int duration) {
        Log.i(TAG, String.valueOf(msg));
        final Context context = AppApplication.instance;
        if (context == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, duration).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, duration).show();
                }
            });
        }
    }
}
