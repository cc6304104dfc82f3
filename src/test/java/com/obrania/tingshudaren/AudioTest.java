/*
 * Drives the app's audio screens end to end under Robolectric against the shared test backend: a
 * list screen loads tracks, a tapped row starts the music service, and the player screen opens and
 * plays. Before each test a user is signed in and a fresh MusicService is built, with its binder
 * registered so the app's bindService reaches it; the service is destroyed after each test. The
 * helpers chain together: open checks and builds each started activity, and playRow loads a list,
 * taps a row, hands the queued start to the service through started, opens the player and waits in
 * runUntil until playback shows. Tests then check titles, playlist indices, backend hit counts and
 * the backend's stored JSON.
 */
package com.obrania.tingshudaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cache.CacheEntry;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.example.threelibrary.AppApplication;
import com.example.threelibrary.Music.Mp3Activity;
import com.example.threelibrary.R;
import com.example.threelibrary.add.AddFolderActivity;
import com.example.threelibrary.add.AddFolderLoadingActivity;
import com.example.threelibrary.database.history.History;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.songSheet.SongSheetDetailActivity;
import com.example.threelibrary.util.JsonPrefs;
import com.google.gson.JsonObject;
import com.obrania.backend.BackendStandIn;
import com.obrania.tingshudaren.history.Mp3HistoryActivity;
import com.obrania.tingshudaren.listenshengjing.ListenMuluActivity;
import com.obrania.tingshudaren.listenshengjing.ListenZhangActivity;
import com.obrania.tingshudaren.listenshengjing.SelectListenActivity;
import com.obrania.tingshudaren.mp3CategoryV.Mp3AuthorListActivity;
import com.obrania.tingshudaren.mp3CategoryV.Mp3CateGoryListActivity;
import com.obrania.tingshudaren.mp3CategoryV.Mp3XImaDetailByAuthorActivity;
import com.obrania.tingshudaren.mp3CategoryV.Mp3XImaDetailByCategoryActivity;
import com.obrania.tingshudaren.service.MusicService;
import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Bible audio, hymn lists, the player and its music service, collect, song sheets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AudioTest {
    /**
     * Fetched once for the class and shared by every test, so hit counts build up across tests;
     * tests compare against a count read just before they act, or use lower bounds.
     */
    private static BackendStandIn backend;
    private ServiceController<MusicService> service;
    /**
     * Set by started() to the last foreground notification the service posted while playback was
     * held.
     */
    private Notification notification;
    /**
     * Read by started() while the playback looper is paused, so it is the offset the start command
     * set (5000 ms from a saved history row, for example) and not one playback has already moved.
     */
    private long startPosition;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestBackend.get();
    }

    @Before
    public void signedInWithTheMusicServiceAtHand() {
        // Seeds the HTTP cache and stores a user with uuid u1 under the userinfo preference, so
        // screens see a signed-in user.
        AppApplication.httpHelper.save(new CacheEntry("friendsMessage", "ok"));
        UserInfo user = new UserInfo();
        user.setUuid("u1");
        JsonPrefs.putObject(RuntimeEnvironment.getApplication(), "userinfo", user);
        // The service the app starts and binds: Robolectric hands out its binder on bindService.
        service = Robolectric.buildService(MusicService.class).create();
        // Keyed by the MusicService component, so only binds to that component get this binder;
        // onBind is called with a null intent.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), service.get().onBind(null));
    }

    @After
    public void stopService() {
        // Without this the service from one test would outlive it while the next test builds
        // another.
        service.destroy();
    }

    /**
     * Each call consumes one queued activity intent and returns null when none is left, so tests
     * call it just to discard intents they do not open.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Fails at once if the intent targets a different screen, then runs create, start and resume
     * and makes the window visible so views can be clicked.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    /** Delivers the start the app asked for to the music service; notes what it shows before playing. */
    private MusicService started() {
        // Consumes the start the app queued; the service only runs it when it is delivered below.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MusicService.class.getName(), start.getComponent().getClassName());
        // Holding the playback looper stops the player's thread from moving the position between
        // the start command and the reads below.
        ShadowLooper playback = shadowOf(service.get().player.getPlaybackLooper());
        playback.pause();
        // Delivers the start with flags 0 and start id 1, the way the system would.
        service.withIntent(start).startCommand(0, 1);
        notification = shadowOf(service.get()).getLastForegroundNotification();
        startPosition = service.get().player.getCurrentPosition();
        // Playback resumes only after the notification and position have been captured.
        playback.unPause();
        return service.get();
    }

    /** Lets the app, the player's threads and the clock run until the condition holds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // A 15-second wall-clock deadline, since the player and network run on real threads.
        long deadline = System.currentTimeMillis() + 15_000;
        boolean held;
        // Held keeps the last result, so the assert below reports the final check. Each round
        // sleeps 20 ms of real time for background threads, then advances the main looper's clock
        // by 20 ms so delayed posts run.
        while (!(held = condition.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", held);
    }

    private static void tapRow(RecyclerView list, int position, int clickId) {
        // Without measure and layout the list has no view holders. The fixed 1080 by 4000 box lays
        // out enough rows; a position outside it gives a null holder and a NullPointerException.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // A clickId of 0 clicks the whole row rather than one child view.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (clickId == 0 ? row : row.findViewById(clickId)).performClick();
    }

    /** Taps the row showing text in the activity's window (popups are drawn over its content). */
    private static void tapText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // The search walks the decor view's whole tree, so it also reaches popup content drawn
        // over the activity.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no " + text, found.size() > 0);
        // Clicks the last match, the one found latest in the tree walk; it fails if there are
        // none.
        found.get(found.size() - 1).performClick();
    }

    /** Opens the list screen, taps a row and plays it: the music service runs and the player opens. */
    private Mp3Activity playRow(Class<? extends Activity> screen, Intent intent, int row, int rows) throws Exception {
        // The list must show exactly rows items before the tap, so a partly loaded page cannot be
        // tapped.
        Activity list = open(screen, intent);
        RecyclerView tracks = list.findViewById(R.id.musiclist_recyclerview);
        runUntil(() -> tracks.getAdapter().getItemCount() == rows);
        tapRow(tracks, row, R.id.parent);
        // Tapping a row queues a service start, and started() delivers it before the player screen
        // opens.
        MusicService music = started();
        Mp3Activity player = open(Mp3Activity.class, nextStarted());
        // Both must move: the player's position shows audio is playing, and a non-zero seek bar
        // shows the player screen's progress updates are running.
        runUntil(() -> music.player.getCurrentPosition() > 0 && ((SeekBar) player.findViewById(R.id.progressSb)).getProgress() > 0);
        return player;
    }

    private String title(Mp3Activity player) {
        // The player's title view, which the tests compare against the tapped track.
        return ((TextView) player.findViewById(R.id.xiqu_name)).getText().toString();
    }

    private static Intent screen(Class<?> cls, String key, String value) {
        // An explicit intent carrying one string extra, used to open a screen directly.
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(key, value);
    }

    @Test
    public void bibleAudioFromHomePlaysAChapter() throws Exception {
        // HomeActivity starts an activity on launch; the nextStarted() call below discards it so
        // the next intent is the one the tap makes.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        nextStarted();
        home.findViewById(com.example.browser.R.id.bang_like).performClick();
        open(BibleActivity.class, nextStarted()).findViewById(R.id.listen_bible).performClick();
        open(SelectListenActivity.class, nextStarted()).findViewById(R.id.new_shengjing).performClick();
        ListenMuluActivity books = open(ListenMuluActivity.class, nextStarted());
        RecyclerView bookList = books.findViewById(R.id.musiclist_recyclerview);
        // Waits for at least one book before tapping the first row as a whole (clickId 0).
        runUntil(() -> bookList.getAdapter().getItemCount() > 0);
        tapRow(bookList, 0, 0);

        // Row 2 of a 20-chapter list is zero-based, so the title reads chapter 3 and the service's
        // index is 2.
        Mp3Activity player = playRow(ListenZhangActivity.class, nextStarted(), 2, 20);
        MusicService music = service.get();
        assertEquals("马太福音 第3章", title(player));
        assertEquals(2, music.getCurrentIndex());
        // A 20000 ms duration is shown as minutes and seconds, 00:20.
        assertEquals(20000, music.player.getDuration());
        assertEquals("00:20", ((TextView) player.findViewById(R.id.duration_time)).getText().toString());
        // Tapping the notification would open the player screen.
        assertEquals(Mp3Activity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The tracks' audio was fetched from the backend.
        assertTrue(backend.hits("audio") > 0);
        TestBackend.screenshot(player, "player-bible");
    }

    @Test
    public void hymnTileListsTheHymnsAndTheLyricsShow() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        nextStarted();
        home.findViewById(R.id.bang_yonghu).performClick();
        Intent hymns = nextStarted();
        Mp3Activity player = playRow(Mp3XImaDetailActivity.class, hymns, 0, 4);
        // The home tile passes the list title as the title extra.
        assertEquals("赞美诗", hymns.getStringExtra("title"));
        assertEquals("奇异恩典", title(player));

        // Read before the tap, so the wait needs a new lyric request and not one from an earlier
        // test.
        int asked = backend.hits("newChangshiLrc");
        player.findViewById(R.id.geci).performClick();
        runUntil(() -> backend.hits("newChangshiLrc") > asked);
        // The lyric view is checked by drawing it, not by its text.
        runUntil(() -> inked(player.findViewById(R.id.lyricShow)));
    }

    /** Whether the view draws anything (the lyric lines). */
    private static boolean inked(View view) {
        // Exact 720 by 600 specs, so the view has a size to draw into whatever its layout params
        // are.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 600);
        // A new ARGB_8888 bitmap starts fully transparent (every pixel 0), so any non-zero pixel
        // was drawn by the view; the class's native graphics mode makes the drawing real.
        Bitmap bmp = Bitmap.createBitmap(720, 600, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        // Samples every other pixel in each direction, 300 by 360 points; a mark one pixel wide on
        // odd coordinates would be missed.
        for (int y = 0; y < 600; y += 2) {
            for (int x = 0; x < 720; x += 2) {
                if (bmp.getPixel(x, y) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void categoryAndArtistListsPlayTheirTracks() throws Exception {
        Mp3CateGoryListActivity categories = open(Mp3CateGoryListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), Mp3CateGoryListActivity.class));
        RecyclerView grid = categories.findViewById(R.id.recyclerView);
        // Two categories in the grid; the first is tapped and its count text is read from the same
        // row.
        runUntil(() -> grid.getAdapter().getItemCount() == 2);
        tapRow(grid, 0, R.id.parent);
        assertEquals("共2首", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.total_num)).getText().toString());
        Intent byCategory = nextStarted();
        assertEquals("敬拜赞美唱诗列表", byCategory.getStringExtra("title"));
        // Row 1 of the category's two tracks is played.
        assertEquals("你真伟大", title(playRow(Mp3XImaDetailByCategoryActivity.class, byCategory, 1, 2)));

        Mp3AuthorListActivity artists = open(Mp3AuthorListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), Mp3AuthorListActivity.class));
        RecyclerView artistGrid = artists.findViewById(R.id.recyclerView);
        runUntil(() -> artistGrid.getAdapter().getItemCount() == 2);
        // The second artist; its second track is h4.
        tapRow(artistGrid, 1, R.id.parent);
        Mp3Activity player = playRow(Mp3XImaDetailByAuthorActivity.class, nextStarted(), 1, 2);
        assertEquals("普世欢腾", title(player));
        assertEquals("h4", service.get().getCurrentMp3().getmId());
    }

    @Test
    public void nextAndPreviousMoveInThePlaylistAndItsLastRowLoadsTheNextPage() throws Exception {
        Intent chapters = screen(ListenZhangActivity.class, "titleBar", "马太福音");
        // Starts at row 18 of 20, so one next reaches row 19, the last row of the first page.
        Mp3Activity player = playRow(ListenZhangActivity.class, chapters, 18, 20);
        MusicService music = service.get();
        player.findViewById(R.id.next_btn).performClick();
        assertEquals("马太福音 第20章", title(player));
        // The last row of the page: the service asks for the next one.
        runUntil(() -> music.playlist.size() == 28);
        player.findViewById(R.id.next_btn).performClick();
        // Index 20 is the first track of the added page, chapter 21.
        assertEquals(20, music.getCurrentIndex());
        assertEquals("马太福音 第21章", title(player));
        player.findViewById(R.id.pr_btn).performClick();
        assertEquals("马太福音 第20章", title(player));
        // Previous goes back across the page boundary to index 19.
        assertEquals(19, music.getCurrentIndex());
    }

    @Test
    public void aPlayedTrackIsInTheListeningHistory() throws Exception {
        playRow(ListenZhangActivity.class, screen(ListenZhangActivity.class, "titleBar", "创世记"), 0, 20);
        // The service writes the history row once a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Mp3HistoryActivity history = open(Mp3HistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), Mp3HistoryActivity.class));
        // Earlier tests may have added rows, so the row is found by title, not by position.
        runUntil(() -> history.historyLoader.items.stream().anyMatch(t -> "创世记 第1章".equals(t.getTitle())));
        RecyclerView rows = history.findViewById(R.id.musiclist_recyclerview);
        // The adapter position is taken from the loader's list, so the two are assumed to be in
        // the same order.
        int at = history.historyLoader.items.indexOf(history.historyLoader.items.stream().filter(t -> "创世记 第1章".equals(t.getTitle())).findFirst().get());
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 4000);
        // The history row shows the track's 20000 ms duration as 00:20.
        assertEquals("00:20", ((TextView) rows.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.little_time)).getText().toString());
    }

    @Test
    public void aTrackIsCollectedSharedAndCommentedOn() throws Exception {
        Mp3Activity player = playRow(Mp3XImaDetailByCategoryActivity.class, screen(Mp3XImaDetailByCategoryActivity.class, "parentMId", "mc2"), 0, 2);
        // The collect button only shows once the player knows the track's collect state.
        runUntil(() -> player.findViewById(R.id.collectIv).getVisibility() == View.VISIBLE);
        player.findViewById(R.id.collectIv).performClick();
        // The backend's collect list now holds track h3, the first track of category mc2.
        runUntil(() -> backend.store().getAsJsonArray("collects").toString().contains("\"collectId\":\"h3\""));
        assertEquals(View.VISIBLE, player.findViewById(R.id.collectIvEd).getVisibility());
        player.findViewById(R.id.collectIvEd).performClick();
        // The second tap on the collected icon removes h3 from the list again.
        runUntil(() -> !backend.store().getAsJsonArray("collects").toString().contains("h3"));

        player.findViewById(R.id.shareIv).performClick();
        // the share sheet opens over the player
        runUntil(() -> player.findViewById(R.id.ic_weixin) != null);

        player.findViewById(R.id.songCommentTv).performClick();
        Intent comments = nextStarted();
        assertEquals(SuperDetailActivity.class.getName(), comments.getComponent().getClassName());
        // The comment screen is opened with fun 4 and the track's id.
        assertEquals(4, comments.getIntExtra("fun", 0));
        assertEquals("h3", comments.getStringExtra("mId"));
    }

    @Test
    public void aTrackGoesIntoANewSongSheetWhichListsItAndCanBeDeleted() throws Exception {
        // Row 1 of the four hymns, track h2.
        Mp3Activity player = playRow(Mp3XImaDetailActivity.class, screen(Mp3XImaDetailActivity.class, "title", "赞美诗"), 1, 4);
        player.findViewById(R.id.songMore).performClick();
        tapText(player, "添加到歌单");
        // The add button in the player's folder popup opens the form for a new sheet.
        player.folderPopup.findViewById(R.id.add_tag).performClick();
        AddFolderActivity create = open(AddFolderActivity.class, nextStarted());
        ((TextView) create.findViewById(R.id.publish_circle_edit)).setText("早晨诗歌");
        create.findViewById(R.id.submit).performClick();
        // Submitting starts the loading screen for a result; opening it runs the create request.
        Intent loading = shadowOf(create).getNextStartedActivityForResult().intent;
        open(AddFolderLoadingActivity.class, loading);
        runUntil(() -> backend.store().getAsJsonArray("folders").size() == 1);
        // The waits below read sheet itself, so they depend on the backend updating this stored
        // object in place.
        JsonObject sheet = backend.store().getAsJsonArray("folders").get(0).getAsJsonObject();
        assertEquals("早晨诗歌", sheet.get("name").getAsString());

        player.findViewById(R.id.songMore).performClick();
        tapText(player, "添加到歌单");
        // Opening the popup again lists the new sheet; it is selected and confirmed with success.
        RecyclerView sheets = player.folderPopup.findViewById(R.id.recyclerView);
        runUntil(() -> sheets.getAdapter().getItemCount() == 1);
        tapRow(sheets, 0, R.id.parent);
        player.folderPopup.findViewById(R.id.success).performClick();
        runUntil(() -> sheet.getAsJsonArray("items").size() == 1);
        // The sheet's items hold track ids, here h2.
        assertEquals("h2", sheet.getAsJsonArray("items").get(0).getAsString());

        String mId = sheet.get("mId").getAsString();
        SongSheetDetailActivity items = open(SongSheetDetailActivity.class,
                screen(SongSheetDetailActivity.class, "folder_mId", mId));
        RecyclerView rows = items.findViewById(R.id.musiclist_recyclerview);
        // The sheet's own screen lists the one track.
        runUntil(() -> rows.getAdapter().getItemCount() == 1);

        AddFolderActivity edit = open(AddFolderActivity.class,
                screen(AddFolderActivity.class, "albumMId", mId).putExtra("fun", 4));
        runUntil(() -> "早晨诗歌".equals(((TextView) edit.findViewById(R.id.publish_circle_edit)).getText().toString()));
        ((TextView) edit.findViewById(R.id.publish_circle_edit)).setText("晚间诗歌");
        edit.findViewById(R.id.submit_button).performClick();
        // As with create, the rename is only sent once the loading screen started for a result
        // runs.
        open(AddFolderLoadingActivity.class, shadowOf(edit).getNextStartedActivityForResult().intent);
        runUntil(() -> "晚间诗歌".equals(sheet.get("name").getAsString()));
        edit.findViewById(R.id.del_button).performClick();
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        runUntil(() -> backend.store().getAsJsonArray("folders").size() == 0);
    }

    @Test
    public void aTrackResumesAtItsSavedPosition() throws Exception {
        History row = new History();
        // A saved position of 5000 ms for h1, stored as a string, the first hymn tapped below.
        row.setmId("h1");
        row.setHistoryTime("5000");
        AppApplication.historyDb.save(row);
        Activity list = open(Mp3XImaDetailActivity.class, screen(Mp3XImaDetailActivity.class, "title", "赞美诗"));
        RecyclerView tracks = list.findViewById(R.id.musiclist_recyclerview);
        runUntil(() -> tracks.getAdapter().getItemCount() == 4);
        tapRow(tracks, 0, R.id.parent);
        started();
        // The start command seeks to the saved position before playback moves it.
        assertEquals(5000, startPosition);
    }

    @Test
    public void theLastTrackOfTheLastPageHasNoNext() throws Exception {
        // Category mc1 has two tracks and row 1 is the last, so the service asks for another page.
        Mp3Activity player = playRow(Mp3XImaDetailByCategoryActivity.class, screen(Mp3XImaDetailByCategoryActivity.class, "parentMId", "mc1"), 1, 2);
        MusicService music = service.get();
        // At least two list requests: the first page and the one for the page after it.
        runUntil(() -> backend.hits("getMp3ListByCategory") >= 2);
        // until the service has the empty last page's answer a tap on next does nothing
        runUntil(() -> {
            player.findViewById(R.id.next_btn).performClick();
            // Idling lets the click's toast post before it is checked.
            shadowOf(Looper.getMainLooper()).idle();
            return "没有下一首了".equals(ShadowToast.getTextOfLatestToast());
        });
        // The empty page changes nothing: the index stays 1 and the playlist keeps its two tracks.
        assertEquals(1, music.getCurrentIndex());
        assertEquals("没有下一首了", ShadowToast.getTextOfLatestToast());
        assertEquals(2, music.playlist.size());
    }

    @Test
    public void theServiceSwitchesTrackAfterThePlayerScreenIsClosed() throws Exception {
        Activity list = open(Mp3XImaDetailActivity.class, screen(Mp3XImaDetailActivity.class, "title", "赞美诗"));
        RecyclerView tracks = list.findViewById(R.id.musiclist_recyclerview);
        runUntil(() -> tracks.getAdapter().getItemCount() == 4);
        tapRow(tracks, 0, R.id.parent);
        MusicService music = started();
        // Built through its controller so the player screen can be taken through pause, stop and
        // destroy.
        ActivityController<Mp3Activity> player = Robolectric.buildActivity(Mp3Activity.class, nextStarted()).setup().visible();
        runUntil(() -> music.player.getCurrentPosition() > 0);
        player.pause().stop().destroy();
        // the music plays on; next comes from outside the closed player (the notification, another screen)
        music.playNext();
        // The position check only passes once the service has started the next track.
        runUntil(() -> music.player.getCurrentPosition() > 0);
        // Next from the first hymn, h1, is h2.
        assertEquals("h2", music.getCurrentMp3().getmId());
    }
}
