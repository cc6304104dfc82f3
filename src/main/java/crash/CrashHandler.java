package crash;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * Uncaught-exception handler. The crash is written to the log; when init was told to catch,
 * the crash tip is shown and the exception is not passed on, so the process is not killed and
 * not restarted. Otherwise the previous handler gets the exception.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;
    private static String crashTip = "";

    private Context context;
    private boolean catchCrash;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public static void setCrashTip(String tip) {
        crashTip = tip;
    }

    public void init(Context context, boolean catchCrash) {
        this.context = context.getApplicationContext();
        this.catchCrash = catchCrash;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
        if (!catchCrash && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
            return;
        }
        // The crashed thread may be the main thread, so the tip gets a looper of its own.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(context, crashTip, Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
    }
}
