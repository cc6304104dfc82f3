/*
 * Covers offline use: it downloads hymn tracks and a sermon video through the download service,
 * then checks the downloads lists, playback from the saved files, deletion and the cases where a
 * download cannot start or is already present. It also checks favorites by type and the listening
 * and viewing histories, driving the app through the Mine tab. Each test signs in user u1, creates
 * a MusicService whose binder answers every bind to it, and lets runUntil alternate real sleeps
 * with main-looper time so background downloads and the backend can progress. Because the download
 * and history databases, Aria's tasks and the backend's collects outlive a test, @After clears
 * what the tests add and each test uses its own track.
 */
package com.obrania.tingshudaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cache.CacheEntry;
import com.arialyy.aria.core.Aria;
import com.example.threelibrary.AppApplication;
import com.example.threelibrary.Music.Mp3Activity;
import com.example.threelibrary.R;
import com.example.threelibrary.collect.CollectActivity;
import com.example.threelibrary.collect.folder.CollectMp3Activity;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.database.history.History;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.down.Mp3DownActivity;
import com.example.threelibrary.down.VideoDownActivity;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.video.BigVideoActivity;
import com.example.threelibrary.util.JsonPrefs;
import com.google.gson.JsonElement;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.obrania.backend.BackendStandIn;
import com.obrania.tingshudaren.history.Mp3HistoryActivity;
import com.obrania.tingshudaren.history.VideoHistoryActivity;
import com.obrania.tingshudaren.service.DownloadAriaService;
import com.obrania.tingshudaren.service.MusicService;
import com.obrania.tingshudaren.videoCategoryV.CateGoryListDetailListActivity;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.xutils.db.sqlite.WhereBuilder;

/** Downloads played offline, favorites by type, listening and viewing history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DownloadTest {
    private static BackendStandIn backend;
    /**
     * Created for each test in signedIn and destroyed in stopServices; service starts from the app
     * are handed to it by hand.
     */
    private ServiceController<MusicService> music;
    /**
     * Stays null until a test delivers a download start, so stopServices destroys it only when it
     * was built.
     */
    private ServiceController<DownloadAriaService> downloads;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestBackend.get();
    }

    @Before
    public void signedIn() {
        AppApplication.httpHelper.save(new CacheEntry("friendsMessage", "ok"));
        UserInfo user = new UserInfo();
        user.setUuid("u1");
        JsonPrefs.putObject(RuntimeEnvironment.getApplication(), "userinfo", user);
        // Storage permissions are granted up front so the download paths are not refused under
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19); // free space for downloads
        music = Robolectric.buildService(MusicService.class).create();
        // Any bindService call for MusicService receives this instance's binder, so activities and
        // tests share one player service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), music.get().onBind(null));
    }

    @After
    public void stopServices() throws Exception {
        // Removing only the entries collected here leaves the rest of the shared collects
        // untouched.
        if (backend.store().has("collects")) { // made at the first collect call
            backend.store().getAsJsonArray("collects").remove(collected("h4")); // other classes read the collects
            backend.store().getAsJsonArray("collects").remove(collected("a4"));
        }
        AppApplication.downDb.delete(DownFile.class); // xUtils keeps one database for all tests
        // Only the history rows these tests write (tracks h1 to h4 and episode va1-1) are deleted.
        AppApplication.historyDb.delete(History.class, WhereBuilder.b("mId", "in", new String[]{"h1", "h2", "h3", "h4", "va1-1"}));
        music.destroy();
        if (downloads != null) {
            downloads.destroy();
        }
    }

    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 15 seconds of real time; the condition is tested first, so a condition already
        // true costs no wait.
        long deadline = System.currentTimeMillis() + 15_000;
        boolean held;
        // The last result is kept in held, so the assertion below reports the state seen at the
        // final check.
        while (!(held = condition.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            // The real sleep lets backend and download threads run; the looper step then runs
            // main-thread work that was posted or scheduled within 20 ms.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", held);
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails early when the intent targets another screen, before building the activity.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    private static View row(RecyclerView list, int position) {
        // Lays the list out at 1080 by 4000 px on every call so the view holder for the position
        // is bound; without it the lookup returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Hands the last start of the download service the app asked for to that service. */
    private void deliver() throws InterruptedException {
        Intent[] start = new Intent[1];
        runUntil(() -> {
            // Each pass pops one queued service start; starts for other services are dropped.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            start[0] = i != null && DownloadAriaService.class.getName().equals(i.getComponent().getClassName()) ? i : start[0];
            // Ends at the first start aimed at the download service.
            return start[0] != null;
        });
        // One controller is kept for the whole test, so later deliveries reach the same service
        // instance.
        downloads = downloads == null ? Robolectric.buildService(DownloadAriaService.class).create() : downloads;
        // Delivers the intent as a start command with flags 0 and start id 1.
        downloads.withIntent(start[0]).startCommand(0, 1);
    }

    /** Plays a track of the hymn list and opens the player on it (each test its own track: Aria keeps its tasks per process). */
    private Mp3Activity player(int track) throws Exception {
        Activity list = open(Mp3XImaDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                Mp3XImaDetailActivity.class).putExtra("title", "赞美诗"));
        RecyclerView tracks = list.findViewById(R.id.musiclist_recyclerview);
        // The hymn list holds four tracks, positions 0 to 3, one for each test that plays one.
        runUntil(() -> tracks.getAdapter().getItemCount() == 4);
        row(tracks, track).findViewById(R.id.parent).performClick();
        // The tap starts the music service; the intent is passed to the controller made in
        // signedIn, since Robolectric does not run started services itself.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        music.withIntent(start).startCommand(0, 1);
        Mp3Activity player = open(Mp3Activity.class, next());
        // The download icon becomes visible once the player is set up; download() taps it.
        runUntil(() -> player.findViewById(R.id.downloadIv).getVisibility() == View.VISIBLE);
        return player;
    }

    /** Downloads the player's track (or video) through the download service until Aria has it complete. */
    private DownFile download(Activity player, String mId) throws Exception {
        player.findViewById(R.id.downloadIv).performClick();
        deliver();
        // Polls the downloads table by mId until the row has a task id above zero, then asks Aria
        // for that task's state.
        runUntil(() -> {
            DownFile f = find(mId);
            return f != null && f.getTaskId() > 0 && Aria.download(this).getDownloadEntity(f.getTaskId()).getState() == 1;
        });
        return find(mId);
    }

    private static DownFile find(String mId) {
        try {
            // The mId is the row's key; no row gives null, which
            // aDeletedDownloadLeavesTheListAndTheDisk relies on.
            return AppApplication.downDb.findById(DownFile.class, mId);
        } catch (Exception e) {
            // Wrapped unchecked so it can be called inside runUntil's lambdas.
            throw new IllegalStateException(e);
        }
    }

    private static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        // Drops an intent queued while home was set up, so later next() calls return what a tap
        // starts.
        next();
        return home;
    }

    /** Home → 设置 tab → a Mine row. */
    private static void mineRow(int id) {
        HomeActivity home = home();
        ((ViewGroup) home.findViewById(R.id.tabmain_indicator)).getChildAt(3).performClick();
        // Lets the tab switch finish so the row's view exists before it is looked up by id.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(id).performClick();
    }

    @Test
    public void aDownloadedTrackIsListedAndPlaysOffline() throws Exception {
        DownFile done = download(player(0), "h1");
        File file = new File(done.getPath());
        // Only checks that the saved file is longer than 44 bytes.
        assertTrue(file.length() > 44);
        assertEquals("奇异恩典", done.getTitle());
        runUntil(() -> "音乐下载完成".equals(ShadowToast.getTextOfLatestToast()));

        mineRow(R.id.mydown);
        Mp3DownActivity downs = open(Mp3DownActivity.class, next());
        RecyclerView list = downs.findViewById(R.id.recyclerView);
        runUntil(() -> list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        assertEquals("奇异恩典", ((TextView) row.findViewById(R.id.task_name_tv)).getText().toString());
        // Tapping a downloaded row starts the music service, whose intent is passed on by hand
        // below.
        row.findViewById(R.id.parent).performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        music.withIntent(start).startCommand(0, 1);
        // The current track's play URL is the local file path, so playback does not go to the
        // network.
        assertEquals(file.getPath(), music.get().getCurrentMp3().getPlayUrl64());
        assertEquals(Mp3Activity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aDownloadedVideoIsListedAndPlaysOffline() throws Exception {
        Activity episodes = open(CateGoryListDetailListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CateGoryListDetailListActivity.class).putExtra("parentMId", "va1"));
        RecyclerView rows = episodes.findViewById(R.id.recyclerView);
        runUntil(() -> rows.getAdapter().getItemCount() == 2);
        // Position 1 is episode va1-1, the second of the two episodes.
        row(rows, 1).findViewById(R.id.parent).performClick();
        ActivityController<BigVideoActivity> online = Robolectric.buildActivity(BigVideoActivity.class, next()).setup().visible();
        File file = new File(download(online.get(), "va1-1").getPath());
        // The player screen is taken through its whole teardown once the download has finished.
        online.pause().stop().destroy(); // the user leaves the screen
        assertEquals(1930, file.length()); // media/sermon.mp4
        // Waits for the app to insert the finished video into the media store; the first insert's
        // values are read below.
        runUntil(() -> !shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().isEmpty());
        ContentValues inAlbum = shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().get(0).getContentValues();
        // DATE_ADDED must be within 600 of the current time in seconds; a value written in
        // milliseconds would miss by about a thousand times and fail.
        assertEquals(System.currentTimeMillis() / 1000, inAlbum.getAsLong(MediaStore.Video.VideoColumns.DATE_ADDED), 600); // in seconds

        mineRow(R.id.myVideodown);
        VideoDownActivity downs = open(VideoDownActivity.class, next());
        RecyclerView list = downs.findViewById(R.id.recyclerView);
        runUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("第二讲 盐和光", ((TextView) row(list, 0).findViewById(R.id.task_name_tv)).getText().toString());
        row(list, 0).findViewById(R.id.parent).performClick();
        Intent play = next();
        assertEquals(file.getPath(), play.getStringExtra("videoUrl"));
        // Counts requests for the video file before opening the player, so any fetch during
        // playback would show as a difference.
        int fetched = backend.hits("sermon.mp4");
        GSYVideoPlayer view = open(BigVideoActivity.class, play).findViewById(R.id.danmaku_player);
        runUntil(() -> view.getCurrentState() == GSYVideoPlayer.CURRENT_STATE_PLAYING);
        // Two seconds of looper time give playback the chance to request data before the count is
        // compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(fetched, backend.hits("sermon.mp4")); // nothing fetched from the server
    }

    @Test
    public void aDeletedDownloadLeavesTheListAndTheDisk() throws Exception {
        // Track 1 is h2; this test and the next both use it, as the download table is cleared
        // after every test.
        File file = new File(download(player(1), "h2").getPath());
        Mp3DownActivity downs = open(Mp3DownActivity.class, new Intent(RuntimeEnvironment.getApplication(), Mp3DownActivity.class));
        RecyclerView list = downs.findViewById(R.id.recyclerView);
        runUntil(() -> list.getAdapter().getItemCount() == 1);
        // This menu item is what makes each row's delete button visible.
        shadowOf(downs).clickMenuItem(R.id.ic_why);
        runUntil(() -> row(list, 0).findViewById(R.id.task_action_btn_del).getVisibility() == View.VISIBLE);
        row(list, 0).findViewById(R.id.task_action_btn_del).performClick();
        // Both the list row and the file on disk must be gone.
        runUntil(() -> list.getAdapter().getItemCount() == 0 && !file.exists());
        assertEquals(null, find("h2"));
    }

    @Test
    public void aDownloadWhoseTaskNeverStartedAsksToBeDownloadedAgain() throws Exception {
        // Only the tap is made; the download start is never delivered, so the row is saved without
        // a running task.
        player(1).findViewById(R.id.downloadIv).performClick();
        runUntil(() -> find("h2") != null); // the download service is never run
        Mp3DownActivity downs = open(Mp3DownActivity.class, new Intent(RuntimeEnvironment.getApplication(), Mp3DownActivity.class));
        RecyclerView list = downs.findViewById(R.id.recyclerView);
        runUntil(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.parent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping such a row shows a toast asking the user to delete it and download again.
        assertEquals("下载有问题，请删除后重新下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTrackInTheDownloadsIsNotDownloadedAgain() throws Exception {
        Mp3Activity player = player(2);
        DownFile first = download(player, "h3");
        runUntil(() -> "音乐下载完成".equals(ShadowToast.getTextOfLatestToast())); // the service's own word comes last
        // Counts requests for a download URL before the second tap, so a new request would show in
        // the compare below.
        int asked = backend.hits("getDownUrl");
        player.findViewById(R.id.downloadIv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已在下载列表中", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, backend.hits("getDownUrl"));
        // Still a single row in the downloads table, which starts each test empty.
        assertEquals(1, AppApplication.downDb.selector(DownFile.class).count());
        // The finished track on disk is 320044 bytes.
        assertEquals(320044, new File(first.getPath()).length());
    }

    /**
     * Linear search by collectId; null when the id was never collected or has been removed.
     */
    private static JsonElement collected(String id) {
        for (JsonElement e : backend.store().getAsJsonArray("collects")) {
            if (e.getAsJsonObject().get("collectId").getAsString().equals(id)) {
                return e;
            }
        }
        return null;
    }

    private static java.util.List<String> shown(RecyclerView list, int id) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // row() lays the list out again for each position, so rows outside the first layout
            // are still bound.
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void aTrackAndAnArticleCollectedShowUnderAllAndTheTrackUnderMusic() throws Exception {
        // Track 3 is h4, whose collect record is checked below.
        Mp3Activity player = player(3);
        runUntil(() -> player.findViewById(R.id.collectIv).getVisibility() == View.VISIBLE);
        player.findViewById(R.id.collectIv).performClick();
        RecyclerView articles = home().findViewById(com.example.browser.R.id.recyclerView);
        runUntil(() -> articles.getAdapter() != null && articles.getAdapter().getItemCount() >= 5);
        // Position 3 on the home list is article a4.
        row(articles, 3).findViewById(R.id.parent).performClick();
        SuperDetailActivity detail = open(SuperDetailActivity.class, next());
        runUntil(() -> detail.findViewById(R.id.ic_comment_collect).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.ic_comment_collect).performClick();
        // Waits until both the track and the article have reached the backend's collects.
        runUntil(() -> collected("h4") != null && collected("a4") != null);
        // The track is stored with collectType 4.
        assertEquals("4", collected("h4").getAsJsonObject().get("collectType").getAsString());

        mineRow(R.id.mine_app_collect);
        CollectActivity all = open(CollectActivity.class, next());
        RecyclerView rows = all.findViewById(R.id.recyclerView);
        // Waits until the all-favorites list shows both the track and an article-type row.
        runUntil(() -> shown(rows, R.id.my_topic_title_text).contains("普世欢腾") && shown(rows, R.id.my_topic_type).contains("文章"));
        // the article's row is titled with the article's name (the app sends none for it)
        assertEquals("文章", shown(rows, R.id.my_topic_type).get(shown(rows, R.id.my_topic_title_text).indexOf("诗篇二十三篇默想")));
        RecyclerView chips = all.findViewById(R.id.categoryRecyclerView);
        runUntil(() -> chips.getAdapter().getItemCount() > 0);
        // The first category chip opens the list of collected tracks.
        row(chips, 0).findViewById(R.id.parent).performClick();
        CollectMp3Activity music = open(CollectMp3Activity.class, next());
        RecyclerView tracks = music.findViewById(R.id.recyclerView);
        runUntil(() -> shown(tracks, R.id.my_topic_title_text).contains("普世欢腾"));
        // Every row in that list carries the music type label, compared as a list of equal length.
        assertEquals(java.util.Collections.nCopies(tracks.getAdapter().getItemCount(), "音乐"), shown(tracks, R.id.my_topic_type));
    }

    @Test
    public void aPlayedTrackAndAWatchedVideoAreInTheirHistories() throws Exception {
        player(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // the service writes the row once a second
        Activity episodes = open(CateGoryListDetailListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CateGoryListDetailListActivity.class).putExtra("parentMId", "va1"));
        RecyclerView rows = episodes.findViewById(R.id.recyclerView);
        runUntil(() -> rows.getAdapter().getItemCount() == 2);
        // Tapping the episode is enough to put it in the viewing history; the player screen is
        // only checked as the started intent, not built.
        row(rows, 1).findViewById(R.id.parent).performClick();
        assertEquals(BigVideoActivity.class.getName(), next().getComponent().getClassName());

        mineRow(R.id.mp3_history);
        Mp3HistoryActivity listened = open(Mp3HistoryActivity.class, next());
        // The listening history fills on its own loader, so its items are polled instead of a list
        // count.
        runUntil(() -> listened.historyLoader.items.stream().anyMatch(t -> "你真伟大".equals(t.getTitle())));
        mineRow(R.id.video_history);
        VideoHistoryActivity watched = open(VideoHistoryActivity.class, next());
        RecyclerView videos = watched.findViewById(R.id.recyclerView);
        // Exactly one watched episode appears in the viewing history.
        runUntil(() -> videos.getAdapter().getItemCount() == 1);
        assertEquals("第二讲 盐和光", ((TextView) row(videos, 0).findViewById(R.id.remen_title)).getText().toString());
        row(videos, 0).performClick();
        Intent[] again = new Intent[1];
        // Each pass pops one started intent and drops any that is not the video player; a null
        // stops the check for that pass.
        runUntil(() -> (again[0] = next()) != null && BigVideoActivity.class.getName().equals(again[0].getComponent().getClassName()));
        // Nothing was downloaded in this test, so the history reopens the video from the backend
        // URL rather than a local file.
        assertEquals(backend.baseUrl() + "/media/sermon.mp4", again[0].getStringExtra("videoUrl"));
    }
}
