/*
 * Drives the app from its launcher screen through up to five screens it starts in turn, under
 * Robolectric with native graphics at a 360x640dp xhdpi size. Each step builds the started
 * activity and runs two seconds of main-looper time. If a dialog is showing, it takes a screenshot
 * of it and clicks its btn_enter view. It then polls for the next started activity, screenshots
 * the current one and prints the step with two backend hit counters. The loop ends after step five
 * or when a step starts nothing.
 */
package com.obrania.tingshudaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: `mvn -B test -Dtest=LaunchApp` starts the backend stand-in, launches the manifest's launcher,
 * accepts the privacy dialog when it shows, follows the screens the app opens, and saves a screenshot of
 * each under target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @BeforeClass
    public static void startBackend() throws Exception {
        // Calls TestBackend.get() once before the test runs and prints its base URL.
        System.out.println("backend stand-in at " + TestBackend.get().baseUrl());
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // At most five screens are followed; intent is null when a step starts no activity, which
        // ends the loop.
        for (int step = 1; intent != null && step <= 5; step++) {
            // Loads the class the intent names; asSubclass throws ClassCastException if it is not
            // an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
            // Two seconds of looper time let delayed posts run, so a dialog posted after start-up
            // is showing by the check below.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                TestBackend.screenshot(dialog.getWindow().getDecorView(), "launch-" + step + "-" + cls.getSimpleName() + "-dialog");
                // The button is looked up in the dialog's own views; a dialog without it is
                // screenshotted but left open.
                View accept = dialog.findViewById(R.id.btn_enter);
                if (accept != null) {
                    accept.performClick();
                }
            }
            intent = null;
            // Up to 100 rounds of 20 ms real sleep plus 100 ms of looper time, which is about 2 s
            // of wall time and 10 s of simulated time, for the next screen to start.
            for (int wait = 0; wait < 100 && intent == null; wait++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                intent = shadowOf(app).getNextStartedActivity();
            }
            // Taken after the wait, so the shot shows the screen after any dialog was accepted.
            TestBackend.screenshot(activity, "launch-" + step + "-" + cls.getSimpleName());
            // The two hit counters show whether the screen has requested its article list and its
            // banner list so far.
            System.out.println("step " + step + ": " + cls.getName() + (intent == null ? "" : " -> " + intent.getComponent())
                    + " articles=" + TestBackend.get().hits("articleListN") + " banners=" + TestBackend.get().hits("lunboListWithAd"));
        }
    }
}
