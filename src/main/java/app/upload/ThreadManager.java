/*
 * One fixed pool, sized to the processor count but at least two threads, runs execute2's work. It
 * is made by init or, if init has not run, by the first execute2, and postDelayed2 goes through a
 * single Handler on the main looper.
 */
package app.upload;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread (execute2) and posts delayed work to the main thread
 * (postDelayed2).
 */
public class ThreadManager {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static ExecutorService executor;

    public static synchronized void init(Application application) {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
        }
    }

    public static void execute2(Runnable runnable) {
        // Both creation sites hold the class lock, so two first callers cannot build two pools.
        synchronized (ThreadManager.class) {
            if (executor == null) {
                executor = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
            }
        }
        executor.execute(runnable);
    }

    public static void postDelayed2(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
