/*
 * Stand-in for the app's FFmpeg command runner (no FFmpeg library is available here), not a real
 * FFmpeg wrapper. Every command fails: execute() calls onStart(), then onFailure("ffmpeg not
 * available"), then onFinish(), on the calling thread, and runs nothing. init() and cancel() have
 * nothing to do. All members are static; getInstance() exists for callers that go through it.
 */
package ffmpeg;

import android.util.Log;

public class FFmpegUtils {
    private static final FFmpegUtils INSTANCE = new FFmpegUtils();

    private FFmpegUtils() {
    }

    /** Callbacks of one command; every method is optional. */
    public interface FFmpegCallback {
        default void onStart() {
        }

        default void onProgress(int progress) {
        }

        default void onSuccess() {
        }

        default void onFailure(String error) {
        }

        default void onCanceled() {
        }

        default void onFinish() {
        }
    }

    public static FFmpegUtils getInstance() {
        return INSTANCE;
    }

    public static void init() {
        Log.i("FFmpegUtils", "ffmpeg not available in this build");
    }

    public static void execute(String[] command, FFmpegCallback callback) {
        if (callback == null) {
            return;
        }
        callback.onStart();
        callback.onFailure("ffmpeg not available");
        callback.onFinish();
    }

    public static void cancel() {
    }
}
