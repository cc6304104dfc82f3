package com.obrania.tingshudaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrania.backend.BackendStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Test helper: one backend stand-in per test JVM on an ephemeral port, and the app's setting pointed at it. */
public final class TestBackend {
    private static BackendStandIn backend;

    private TestBackend() {
    }

    /** Starts the stand-in once and points the app's one base-URL setting (tingshu.server) at it. */
    public static synchronized BackendStandIn get() throws IOException {
        while (backend == null) {
            backend = new BackendStandIn();
            String url = backend.start(0);
            // The app takes a server URL containing "192" for its development host and switches to
            // debug mode (AppApplication.initApp), so such a port is not used.
            if (url.contains("192")) {
                backend.stop();
                backend = null;
            } else {
                System.setProperty("tingshu.server", url);
            }
        }
        return backend;
    }

    /** Runs the main looper until the condition holds (background HTTP posts its result there). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The row of the feed on screen (the list's child) that shows exactly this text, once the feed has it. */
    public static View feedRow(Activity screen, String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            found.clear();
            screen.findViewById(android.R.id.content).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View v : found) {
                View row = v;
                while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) {
                    row = (View) row.getParent();
                }
                if (text.equals(((TextView) v).getText().toString()) && row.getParent() instanceof RecyclerView) {
                    return row;
                }
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the feed posts delayed work
        }
        throw new AssertionError("no feed row shows " + text);
    }

    /** A request to the stand-in's API as the app sends it for u1; the parsed answer. */
    public static JsonObject call(String endpoint) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(get().baseUrl() + "/appapi/" + endpoint).openConnection();
        c.setRequestProperty("uuid", "u1");
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Saves a PNG of the activity's window under target/screenshots/. */
    public static void screenshot(Activity activity, String name) throws IOException {
        screenshot(activity.getWindow().getDecorView(), name);
    }

    /** Saves a PNG of a window's decor view (an activity's or a dialog's) under target/screenshots/. */
    public static void screenshot(View decor, String name) throws IOException {
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            return;
        }
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (OutputStream o = new FileOutputStream(new File(dir, name + ".png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
