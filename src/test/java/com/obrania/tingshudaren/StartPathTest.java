/*
 * Exercises the app's launch sequence in Robolectric: BeginActivity asks for consent, fetches the
 * remote config and starts HomeActivity, which then shows its articles, banners and tabs. Started
 * activities are checked through the intents the shadow application records, and
 * waitForStartedActivity consumes them one at a time. Server calls are checked by comparing the
 * backend's hit counters before and after an action. Most tests save "friendsMessage" as "ok" in
 * the HTTP cache first. That is the value the consent button stores, so those starts skip the
 * dialog the way a second launch does.
 */
package com.obrania.tingshudaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.AppApplication;
import com.example.threelibrary.BeginActivity;
import com.example.threelibrary.MessageFragment;
import com.example.threelibrary.database.history.History;
import com.example.threelibrary.mymani.tx.SplashActivityTengxun;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.video.BigVideoActivity;
import com.obrania.backend.BackendStandIn;

import app.fragments.HomeFragment;
import app.fragments.MineFragment;
import app.jalmerio.HistoryFragment;
import cache.CacheEntry;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.db.sqlite.WhereBuilder;

/** The start path, launcher → privacy consent → remote config → home screen with its four tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartPathTest {
    /**
     * Shared by all tests. Store entries that a test removes are put back in finally blocks.
     */
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestBackend.get();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Polls for up to 10 seconds. Each round sleeps 10 ms of real time and advances the looper
     * clock by 50 ms, and null comes back on timeout. Each intent read is removed from the
     * recorded queue.
     */
    private static Intent waitForStartedActivity() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return next;
    }

    @Test
    public void firstStartAsksConsentThenFetchesConfigAndOpensHomeWithArticles() throws Exception {
        int configCalls = backend.hits("getNewConfig");
        BeginActivity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
        // Runs the posted work so the consent dialog is showing before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull(privacy);
        assertTrue(privacy.isShowing());
        // No config request may happen before consent is given.
        assertEquals(configCalls, backend.hits("getNewConfig"));

        privacy.findViewById(R.id.btn_enter).performClick();
        Intent next = waitForStartedActivity();
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(backend.hits("getNewConfig") > configCalls);
        // Accepting consent stores "ok" under this cache key, and later starts skip the dialog
        // because of it.
        assertEquals("ok", AppApplication.httpHelper.get("friendsMessage"));
        assertTrue(begin.isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().visible().get();
        RecyclerView articles = home.findViewById(com.example.browser.R.id.recyclerView);
        // Waits for at least 20 items, then asserts the exact count of one page.
        TestBackend.waitFor(() -> articles.getAdapter() != null && articles.getAdapter().getItemCount() >= 20);
        assertEquals(BackendStandIn.PAGE_SIZE, articles.getAdapter().getItemCount());
        androidx.viewpager.widget.ViewPager banners = home.findViewById(com.example.browser.R.id.newfragment_main_pager);
        TestBackend.waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() > 0);
        // One banner page per seeded banner.
        assertEquals(backend.store().getAsJsonArray("banners").size(), banners.getAdapter().getCount());
        TestBackend.screenshot(home, "start-home");
    }

    @Test
    public void eachSeededBannerOpensItsScreen() throws Exception {
        AppApplication.httpHelper.save(new CacheEntry("friendsMessage", "ok"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        androidx.viewpager.widget.ViewPager banners = home.findViewById(com.example.browser.R.id.newfragment_main_pager);
        TestBackend.waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
        // Drains the intents queued by the home screen's own start-up, so the next one read comes
        // from the banner tap.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // the home screen's own start-up
        }
        tapShownBanner(banners);
        Intent topic = waitForStartedActivity();
        assertEquals(ForFrameActivity.class.getName(), topic.getComponent().getClassName());
        // The first banner opens topic t1 through page key 2005, the same page the topic router
        // uses.
        assertEquals(2005, topic.getIntExtra("Frame_Key", 0));
        assertEquals("t1", topic.getStringExtra("mId"));

        // Jumps to the second page without animation. Idling then lets the pager settle before the
        // tap.
        banners.setCurrentItem(1, false); // swiped on to the video banner
        shadowOf(Looper.getMainLooper()).idle();
        tapShownBanner(banners);
        Intent video = waitForStartedActivity();
        try {
            assertEquals(BigVideoActivity.class.getName(), video.getComponent().getClassName());
            assertEquals("第一讲 八福", video.getStringExtra("title"));
            assertEquals(backend.baseUrl() + "/media/sermon.mp4", video.getStringExtra("videoUrl"));
        } finally {
            // Removes the history row that opening the video wrote, so it does not show up in
            // other tests.
            AppApplication.historyDb.delete(History.class, WhereBuilder.b("mId", "=", "va1-0")); // the viewing history it wrote
        }
    }

    /** Taps the image of the banner page that is on screen. */
    private static void tapShownBanner(androidx.viewpager.widget.ViewPager banners) {
        // The pager also keeps neighbouring pages as children. Only the current page's image has a
        // visible rect on screen, and the first such image is tapped.
        for (int i = 0; i < banners.getChildCount(); i++) {
            View image = banners.getChildAt(i).findViewById(com.example.browser.R.id.item_find_top_image);
            if (image.getGlobalVisibleRect(new Rect())) {
                image.performClick();
                return;
            }
        }
        throw new AssertionError("no banner on screen");
    }

    @Test
    public void decliningConsentStaysOnTheLaunchScreen() {
        int configCalls = backend.hits("getNewConfig");
        BeginActivity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The exit button declines consent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After declining, nothing is started, no config is requested, and the consent key stays
        // unset, whether as null or as an empty string.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(configCalls, backend.hits("getNewConfig"));
        assertTrue(AppApplication.httpHelper.get("friendsMessage") == null
                || AppApplication.httpHelper.get("friendsMessage").isEmpty());
    }

    @Test
    public void secondStartGoesStraightOn() throws Exception {
        AppApplication.httpHelper.save(new CacheEntry("friendsMessage", "ok"));
        Robolectric.buildActivity(BeginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        // With the consent key already saved, no dialog shows and Home starts directly.
        assertFalse(shown != null && shown.isShowing());
        Intent next = waitForStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unreachableServerStillOpensHome() throws Exception {
        AppApplication.httpHelper.save(new CacheEntry("friendsMessage", "ok"));
        // Points the API at an address where no server answers. The config request fails, yet Home
        // must still open.
        TrStatic.apiBaseUrl = "http://127.0.0.1:1";
        Robolectric.buildActivity(BeginActivity.class).setup();
        assertEquals(HomeActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aConfigAnswerWithoutDataStillOpensHome() throws Exception {
        AppApplication.httpHelper.save(new CacheEntry("friendsMessage", "ok"));
        // Removing "config" from the store makes the config answer come back without data. remove
        // returns the element, so the finally block can put it back.
        com.google.gson.JsonElement config = backend.store().remove("config");
        try {
            // the second start also reads the first start's answer, which the app keeps
            for (int start = 1; start <= 2; start++) {
                int configCalls = backend.hits("getNewConfig");
                ActivityController<BeginActivity> begin = Robolectric.buildActivity(BeginActivity.class).setup();
                assertEquals(HomeActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
                TestBackend.waitFor(() -> backend.hits("getNewConfig") > configCalls);
                assertTrue(begin.get().isFinishing());
                begin.pause().stop().destroy();
            }
        } finally {
            backend.store().add("config", config);
        }
    }

    @Test
    public void splashAdShowsOnlyWhenTheConfigSaysSo() throws Exception {
        AppApplication.httpHelper.save(new CacheEntry("friendsMessage", "ok"));
        AppApplication.buildConfig.hasGuangdiantong = true;
        BeginActivity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
        // Consumes the start-up intent, so each later read sees only what showSplashOrNext
        // started.
        waitForStartedActivity();

        // With hasGuangdiantong set, a TxShouPingAD value of 1 sends the launch to the splash ad
        // activity, while 2 goes straight to Home.
        AppApplication.config.setTxShouPingAD(1);
        begin.showSplashOrNext();
        assertEquals(SplashActivityTengxun.class.getName(), waitForStartedActivity().getComponent().getClassName());

        AppApplication.config.setTxShouPingAD(2);
        begin.showSplashOrNext();
        assertEquals(HomeActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachTabShowsItsFragment() throws Exception {
        AppApplication.httpHelper.save(new CacheEntry("friendsMessage", "ok"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        ViewGroup tabs = home.findViewById(R.id.tabmain_indicator);
        // The expected fragment class for each tab, in tab order. The tab count must match.
        Class<?>[] expected = {HomeFragment.class, HistoryFragment.class, MessageFragment.class, MineFragment.class};
        assertEquals(expected.length, tabs.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            tabs.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // After the click and idle, the tab must be selected and its fragment must be the
            // visible one.
            assertTrue(tabs.getChildAt(i).isSelected());
            assertEquals(expected[i], visibleFragment(home).getClass());
            TestBackend.screenshot(home, "tab-" + i + "-" + expected[i].getSimpleName());
        }
    }

    private static Fragment visibleFragment(HomeActivity home) {
        androidx.viewpager.widget.ViewPager pager = home.findViewById(R.id.tabmain_viewPager);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            View v = f.getView();
            // A fragment counts as visible when it is added, its view is a direct child of the
            // pager, and its user-visible hint is set, which marks the pager's current page.
            if (f.isAdded() && v != null && v.getParent() == pager && f.getUserVisibleHint()) {
                return f;
            }
        }
        throw new AssertionError("no visible tab fragment");
    }
}
