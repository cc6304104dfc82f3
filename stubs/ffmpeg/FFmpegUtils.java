/*
 * Stand-in for the app's FFmpeg command runner (no FFmpeg library is bundled in this build), not a
 * real FFmpeg wrapper: each command goes to the machine's ffmpeg program (Debian package ffmpeg)
 * through ProcessBuilder. execute() runs it on a background thread and reports on the main thread:
 * onStart, onProgress (percent of the input's duration, read from ffmpeg's "time=" lines), then
 * onSuccess for exit code 0, onCanceled after cancel(), else onFailure with the exit code and
 * ffmpeg's last line; onFinish last. All members are static; getInstance() exists for callers that
 * go through it.
 */
package ffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegUtils {
    private static final FFmpegUtils INSTANCE = new FFmpegUtils();
    private static final Pattern TIME = Pattern.compile("(Duration: |time=)(\\d+):(\\d+):(\\d+(\\.\\d+)?)");
    private static volatile Process running;
    private static volatile boolean canceled;
    /** The last line ffmpeg printed in the latest run. */
    public static volatile String lastOutput = "";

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

    /** Nothing to set up: ffmpeg is started for each command. */
    public static void init() {
    }

    public static void execute(final String[] command, FFmpegCallback callback) {
        final FFmpegCallback cb = callback != null ? callback : new FFmpegCallback() {
        };
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(cb::onStart);
        new Thread(() -> {
            int code;
            try {
                code = run(command, percent -> main.post(() -> cb.onProgress(percent)));
            } catch (IOException | InterruptedException e) {
                code = -1;
                lastOutput = String.valueOf(e.getMessage());
            }
            final int exit = code;
            main.post(() -> {
                if (exit == 0) {
                    cb.onSuccess();
                } else if (canceled) {
                    cb.onCanceled();
                } else {
                    cb.onFailure("ffmpeg exit code " + exit + ": " + lastOutput);
                }
                cb.onFinish();
            });
        }).start();
    }

    /**
     * Runs ffmpeg with these arguments (a leading "ffmpeg" names the program) and waits for it;
     * progress gets the percent done. Returns ffmpeg's exit code.
     */
    public static int run(String[] command, IntConsumer progress) throws IOException, InterruptedException {
        List<String> args = new ArrayList<>(Arrays.asList(command));
        if (args.isEmpty() || !"ffmpeg".equals(args.get(0))) {
            args.add(0, "ffmpeg");
        }
        args.add(1, "-nostdin");
        canceled = false;
        Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
        running = process;
        double duration = 0;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; lastOutput = line) {
                Matcher m = TIME.matcher(line);
                while (m.find()) {
                    double t = Integer.parseInt(m.group(2)) * 3600 + Integer.parseInt(m.group(3)) * 60
                            + Double.parseDouble(m.group(4));
                    if (m.group(1).startsWith("Duration")) {
                        duration = duration == 0 ? t : duration;
                    } else if (duration > 0) {
                        progress.accept((int) Math.min(100, t * 100 / duration));
                    }
                }
            }
        }
        return process.waitFor();
    }

    /** Stops the running command; its callback hears onCanceled. */
    public static void cancel() {
        Process process = running;
        if (process != null && process.isAlive()) {
            canceled = true;
            process.destroy();
        }
    }
}
