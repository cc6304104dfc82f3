package com.obrania.tingshudaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.AppApplication;
import com.example.threelibrary.AppsActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.otherApp.TuijianActivity;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.video.BigVideoActivity;
import com.example.threelibrary.videoList.VideoVideoAdItemFragment;
import com.jgl.baselibrary.model.RemenBean;
import com.obrania.backend.BackendStandIn;
import com.obrania.tingshudaren.videoCategoryV.CateGoryListActivity;
import com.obrania.tingshudaren.videoCategoryV.CateGoryListDetailListActivity;
import com.obrania.tingshudaren.videoCategoryV.CategoryVerticalActivity;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import cache.CacheEntry;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Sermon videos and the player, the entertainment menu's video lists, recommended apps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestBackend.get();
    }

    @Before
    public void consented() {
        // Runs before every test, after Robolectric has created that test's application.
        AppApplication.httpHelper.save(new CacheEntry("friendsMessage", "ok"));
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so successive calls hand out started
     * screens in start order. Each round advances the looper by 50 ms of simulated time, so
     * delayed posts run as well. After 10 s the method returns null, and open() then fails with a
     * NullPointerException on getComponent().
     */
    private static Intent next() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return next;
    }

    private static <A extends Activity> A open(Class<A> screen, Intent intent) {
        // Checking the target class first makes a wrong navigation fail with both class names,
        // instead of building the wrong screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // visible() attaches the window, so views get laid out and performClick reaches their
        // listeners.
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    private static RecyclerView list(Activity screen, int rows) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Waits only for at least the expected number of rows; the assert below then requires
        // exactly that number. For example, list(menu, 3) fails if the menu shows 4 rows.
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= rows);
        assertEquals(rows, list.getAdapter().getItemCount());
        return list;
    }

    private static void tap(RecyclerView list, int position) {
        // A RecyclerView that has never been laid out binds no view holders, so
        // findViewHolderForAdapterPosition would return null. The fixed 1080×4000 layout gives
        // room for the positions these tests tap (0 to 2).
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.parent).performClick();
    }

    /** Lets playback time pass (the player's clock is the main looper's) until the condition holds. */
    private static void playUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Unlike TestBackend.waitFor, which only runs tasks that are already due, each round here
        // moves the looper clock forward 50 ms, so player progress and delayed work advance.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static HomeActivity home() throws InterruptedException {
        // HomeActivity starts a screen of its own on launch. Taking that intent here means later
        // next() calls see only the intents the test's own clicks cause.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return home;
    }

    @Test
    public void sermonCategoryAlbumAndEpisodePlays() throws Exception {
        // Path: home, then sermon categories, the first category's albums, and the first album's
        // episode list.
        home().findViewById(R.id.bang_suiji).performClick();
        CategoryVerticalActivity categories = open(CategoryVerticalActivity.class, next());
        tap(list(categories, 2), 0);
        CateGoryListActivity albums = open(CateGoryListActivity.class, next());
        tap(list(albums, 2), 0);
        CateGoryListDetailListActivity episodes = open(CateGoryListDetailListActivity.class, next());
        RecyclerView rows = list(episodes, 2);
        assertEquals("登山宝训", ((TextView) episodes.findViewById(R.id.tv_title)).getText().toString());
        // The count before the tap lets the final check prove that the player itself fetched the
        // media after it opened.
        int fetched = backend.hits("sermon.mp4");
        tap(rows, 1);

        Intent play = next();
        assertEquals("第二讲 盐和光", play.getStringExtra("title"));
        BigVideoActivity player = open(BigVideoActivity.class, play);
        GSYVideoPlayer view = player.findViewById(R.id.danmaku_player);
        // Waits for the playing state with a position above zero. The second wait then requires
        // the position to move, which shows playback advancing on the main looper's clock.
        playUntil(() -> view.getCurrentState() == GSYVideoPlayer.CURRENT_STATE_PLAYING
                && view.getCurrentPositionWhenPlaying() > 0);
        long position = view.getCurrentPositionWhenPlaying();
        playUntil(() -> view.getCurrentPositionWhenPlaying() != position);
        assertEquals(GSYVideoPlayer.CURRENT_STATE_PLAYING, view.getCurrentState());
        assertNotEquals(position, view.getCurrentPositionWhenPlaying());
        assertTrue(backend.hits("sermon.mp4") > fetched);
        TestBackend.screenshot(player, "video-player");
    }

    @Test
    public void entertainmentMenuVideoListPagesToItsEnd() throws Exception {
        // The menu has three rows. The first opens a frame that holds the video list fragment,
        // whose first page has 20 rows.
        home().findViewById(R.id.bang_pinglun).performClick();
        MoreActivity menu = open(MoreActivity.class, next());
        tap(list(menu, 3), 0);
        ForFrameActivity frame = open(ForFrameActivity.class, next());
        VideoVideoAdItemFragment videos = (VideoVideoAdItemFragment) frame.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        RecyclerView rows = list(frame, 20);
        tap(rows, 0);
        assertEquals("奇异恩典", next().getStringExtra("title"));
        // Hits are counted after the first page, so pages + 2 means exactly two load-more
        // requests: one that brings 2 more rows (20 to 22) and one that brings an empty page.
        int pages = backend.hits("getHaokanList");
        videos.adHolder.refreshLayout.autoLoadMore();
        TestBackend.waitFor(() -> rows.getAdapter().getItemCount() == 22);
        // Moves the clock 2 s, so delayed work from the first load-more has run before the second
        // one is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        videos.adHolder.refreshLayout.autoLoadMore();
        TestBackend.waitFor(() -> backend.hits("getHaokanList") == pages + 2);
        // the list has handled the empty last page once its load-more indicator has ended
        playUntil(() -> !videos.adHolder.refreshLayout.isLoading());
        assertFalse(videos.adHolder.refreshLayout.isLoading());
        // The count stays at pages + 2 and the rows stay at 22, so the empty page neither adds
        // rows nor triggers a further request.
        assertEquals(pages + 2, backend.hits("getHaokanList"));
        assertEquals(22, rows.getAdapter().getItemCount());
        TestBackend.screenshot(frame, "video-list");
    }

    @Test
    public void recommendedAppPageStartsItsDownload() throws Exception {
        HomeActivity home = home();
        ViewGroup tabs = home.findViewById(R.id.tabmain_indicator);
        // Tab index 3 is the one whose page holds the mine_app_tuijian entry. The idle lets the
        // tab switch run before that view is clicked.
        tabs.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.mine_app_tuijian).performClick();
        AppsActivity apps = open(AppsActivity.class, next());
        tap(list(apps, 2), 0);
        TuijianActivity page = open(TuijianActivity.class, next());
        TextView down = page.findViewById(R.id.down_text);
        TestBackend.waitFor(() -> down.getText().toString().equals("下载读经软件"));
        assertEquals("每日读经，一年读完圣经。", ((TextView) page.findViewById(R.id.summary)).getText().toString());

        page.findViewById(R.id.down).performClick();
        DownloadManager dm = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        String url = backend.baseUrl() + "/media/dujing.apk";
        assertEquals(url, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        try (InputStream in = new URL(url).openStream()) {
            // Reads the file the request points at; "PK" is the zip signature that every APK
            // starts with.
            assertEquals("PK", new String(in.readNBytes(2)));
        }
        TestBackend.screenshot(page, "app-page");
    }

    @Test
    public void aDownloadTapBeforeTheAppInfoArrivesWaitsForItsAddress() throws Exception {
        // Controllers, not plain activities, so the finally block can destroy each screen even
        // when an assertion fails.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup().visible();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ((ViewGroup) home.get().findViewById(R.id.tabmain_indicator)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.get().findViewById(R.id.mine_app_tuijian).performClick();
        ActivityController<AppsActivity> apps = Robolectric.buildActivity(AppsActivity.class, next()).setup().visible();
        ActivityController<TuijianActivity> page = null;
        try {
            DownloadManager dm;
            synchronized (backend) { // the server has not answered the page's app info yet
                tap(list(apps.get(), 2), 0);
                page = Robolectric.buildActivity(TuijianActivity.class, next()).setup().visible();
                assertNotEquals("下载读经软件", ((TextView) page.get().findViewById(R.id.down_text)).getText().toString());
                // A tap before the app info arrives must not queue a download (0 requests).
                page.get().findViewById(R.id.down).performClick();
                dm = (DownloadManager) page.get().getSystemService(Context.DOWNLOAD_SERVICE);
                assertEquals(0, shadowOf(dm).getRequestCount());
            }
            TextView down = page.get().findViewById(R.id.down_text);
            TestBackend.waitFor(() -> down.getText().toString().equals("下载读经软件"));
            page.get().findViewById(R.id.down).performClick();
            // Exactly 1 request after the second tap shows the early tap was not held back and
            // sent later.
            assertEquals(1, shadowOf(dm).getRequestCount());
            assertEquals(backend.baseUrl() + "/media/dujing.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        } finally {
            // page is still null if the test failed before the app page was built.
            if (page != null) {
                page.pause().stop().destroy();
            }
            apps.pause().stop().destroy();
            home.pause().stop().destroy();
        }
    }

    @Test
    public void menuAppItemOpensThatAppsPage() throws Exception {
        MoreActivity menu = Robolectric.buildActivity(MoreActivity.class).setup().visible().get();
        // Position 2, the menu's third row, opens an app page directly, without going through the
        // apps list.
        tap(list(menu, 3), 2);
        TuijianActivity page = open(TuijianActivity.class, next());
        TextView down = page.findViewById(R.id.down_text);
        TestBackend.waitFor(() -> down.getText().toString().equals("下载读经软件"));
    }

    @Test
    public void itemWithoutPlayUrlPlaysItsAlbumsEpisode() throws Exception {
        RemenBean item = new RemenBean();
        item.setParentMId("va1");
        item.setvIndex(1);
        AppNavigator.open(item);
        Intent play = next();
        assertEquals(BigVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(backend.baseUrl() + "/media/sermon.mp4", play.getStringExtra("videoUrl"));
        assertEquals("第二讲 盐和光", play.getStringExtra("title"));
    }

    @Test
    public void episodeBeyondTheAlbumOpensNoPlayer() throws Exception {
        // Index 5 lies outside album va2's episodes, so navigation shows the 没有视频地址 toast instead
        // of starting the player.
        RemenBean item = new RemenBean();
        item.setParentMId("va2");
        item.setvIndex(5);
        AppNavigator.open(item);
        TestBackend.waitFor(() -> "没有视频地址".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("没有视频地址", ShadowToast.getTextOfLatestToast());
        // Checked after the toast is shown, so no player intent was queued at any point up to
        // then.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
