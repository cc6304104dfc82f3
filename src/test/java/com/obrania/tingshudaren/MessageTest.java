/*
 * Checks the messages flow against the shared test backend: the unread badge on HomeActivity, the
 * list on its third tab, marking a notice read, and a push intent extra that names a screen to
 * open. Tests read and change the backend's stored JSON directly through store(). Notice 2 is the
 * one opened, so an @After resets its read flag for the next test. Helpers find views by exact
 * text with a depth-first walk and switch tabs by clicking the indicator's children.
 */
package com.obrania.tingshudaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allen.library.SuperTextView;
import com.example.threelibrary.AppApplication;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrania.backend.BackendStandIn;

import cache.CacheEntry;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Messages — the unread count on the home tab, the message list, reading a message, a push payload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessageTest {
    /**
     * Set once in startBackend and read by notice() and the read-flag reset.
     */
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestBackend.get();
    }

    @After
    public void markUnreadAgain() {
        // The first test sets notice 2's stored read flag to true by opening it; putting false
        // back keeps later tests starting from two unread notices.
        notice(2).addProperty("read", false);
    }

    private static JsonObject notice(int id) {
        // Linear scan of the notices array by numeric id; an id that is not there fails the test
        // with an AssertionError instead of returning null.
        for (JsonElement e : backend.store().getAsJsonArray("notices")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no notice " + id);
    }

    private static HomeActivity home(Intent intent) {
        // Saves the friendsMessage cache entry before the screen is built, as the other test
        // classes do in their setup.
        AppApplication.httpHelper.save(new CacheEntry("friendsMessage", "ok"));
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().visible().get();
    }

    /**
     * Depth-first search returning the first TextView whose whole text equals text, or null; a
     * view whose text only contains the string is not a match.
     */
    private static View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tab(HomeActivity home, int position) {
        ViewGroup tabs = home.findViewById(R.id.tabmain_indicator);
        // position is the child index in the tab indicator, 0 being the first; idle() then runs
        // the work the click posted.
        tabs.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home page asks for the count one second after it loads or resumes (x.task().postDelayed). */
    private static void badgeShows(HomeActivity home, String count) throws InterruptedException {
        SuperTextView badge = home.findViewById(R.id.notice_sum);
        // Each poll advances the main looper 100 ms, so the one-second delayed request gets to run
        // after about ten polls.
        TestBackend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return badge.getVisibility() == View.VISIBLE && count.equals(badge.getCenterTextView().getText().toString());
        });
        // Repeats the check the wait was for, so a badge that never shows the count fails here.
        assertEquals(count, badge.getCenterTextView().getText().toString());
    }

    @Test
    public void unreadCountShowsOnHomeAndReadingAMessageLowersIt() throws Exception {
        AppApplication.httpHelper.save(new CacheEntry("friendsMessage", "ok"));
        // The controller is kept so the test can pause and resume the screen later, which asks for
        // the count again.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup().visible();
        HomeActivity home = controller.get();
        View decor = home.getWindow().getDecorView();
        // With no notice read yet, the badge must read 2.
        badgeShows(home, "2");
        // Tab index 2 holds the message list.
        tab(home, 2);
        TestBackend.waitFor(() -> byText(decor, "聚会通知") != null && byText(decor, "你有2条未读通知") != null);
        assertNotNull(byText(decor, "你有2条未读通知"));
        TextView unread = (TextView) byText(decor, "聚会通知");
        // An unread notice's title is drawn bold; the click below must turn it normal.
        assertTrue(unread.getTypeface().isBold());

        unread.performClick();
        TestBackend.waitFor(() -> byText(decor, "你有1条未读通知") != null
                && !((TextView) byText(decor, "聚会通知")).getTypeface().isBold());
        // The backend side: opening the notice stored read=true on notice 2.
        assertTrue(notice(2).get("read").getAsBoolean());
        // The notice's body text appears once it is opened.
        assertNotNull(byText(decor, "本周日上午九点聚会。"));

        tab(home, 0);
        // Back to tab 0 and a pause/resume cycle, which makes the page ask for the count again; it
        // is now 1.
        controller.pause().resume();
        badgeShows(home, "1");
    }

    @Test
    public void pushPayloadOpensTheScreenItNames() throws Exception {
        // The extra is a JSON string: typeCode 1 and a data object naming ForFrameActivity, with a
        // bundle whose Frame_Key_int value is the string 2006.
        Intent push = new Intent().putExtra("cn.upush.android.EXTRA", "{\"typeCode\":1,\"data\":{\"activity\":\""
                + ForFrameActivity.class.getName() + "\",\"bundle\":{\"Frame_Key_int\":\"2006\",\"title\":\"消息\"}}}");
        home(push);
        Intent[] started = new Intent[1];
        TestBackend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            // Drains every started intent on each poll and keeps only the one for
            // ForFrameActivity; others are skipped.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (ForFrameActivity.class.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        assertNotNull(started[0]);
        // The string 2006 in the payload arrives as an int extra under Frame_Key, without the _int
        // suffix.
        assertEquals(2006, started[0].getIntExtra("Frame_Key", 0));
        ForFrameActivity page = Robolectric.buildActivity(ForFrameActivity.class, started[0]).setup().visible().get();
        // The opened screen lists the same notices as the home tab, both still unread.
        TestBackend.waitFor(() -> byText(page.getWindow().getDecorView(), "聚会通知") != null
                && byText(page.getWindow().getDecorView(), "你有2条未读通知") != null);
        assertNotNull(byText(page.getWindow().getDecorView(), "你有2条未读通知"));
    }
}
