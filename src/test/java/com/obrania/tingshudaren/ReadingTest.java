/*
 * Walks the reading features: the Bible's book, chapter and verse screens, and reading typed text
 * aloud through the playlist of per-character segments the app builds. Also covers saving texts to
 * the history database and listing them on a home tab, recognising text in a picked photo, and the
 * read-aloud setting. The history table is emptied before each test, so counts start at zero.
 * Screens are chained with next(), which waits for the app's next started activity and builds it.
 * Lists built on WrapRecyclerView are counted through its originalAdapter.
 */
package com.obrania.tingshudaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.AppApplication;
import com.example.threelibrary.ReadSettingActivity;
import com.example.threelibrary.database.history.History;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.TextCleaner;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.obrania.backend.BackendStandIn;
import com.obrania.tingshudaren.camera.ReadBookPictureActivity;
import com.obrania.tingshudaren.readshengjing.JieActivity;
import com.obrania.tingshudaren.readshengjing.MuluActivity;
import com.obrania.tingshudaren.readshengjing.SelectReadActivity;
import com.obrania.tingshudaren.readshengjing.ZhangActivity;
import com.obrania.tingshudaren.videoCategoryV.CateGoryListDetailListActivity;

import app.jalmerio.HistoryFragment;
import cache.CacheEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The Bible, read-aloud of typed text, saved texts, OCR of a page, the read-aloud mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReadingTest {
    /**
     * Shared by all tests; read for hit counts and the stored settings.
     */
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestBackend.get();
    }

    @Before
    public void consented() throws Exception {
        AppApplication.httpHelper.save(new CacheEntry("friendsMessage", "ok"));
        // Deletes every History row, so saved() starts empty in each test.
        AppApplication.historyDb.delete(History.class);
    }

    /** The activity the app started last, built and shown. */
    private static <T extends Activity> T next(Class<T> cls) throws InterruptedException {
        Intent started;
        // Polls for up to 10 s, 10 ms real sleep and 50 ms of looper time a round; fails on the
        // assertEquals if another screen started, and with a NullPointerException if none did.
        long deadline = System.currentTimeMillis() + 10_000;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));   // runs delayed posts too
        }
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().visible().get();
    }

    private static RecyclerView.Adapter<?> rows(View list) {
        // The cast requires a WrapRecyclerView; counts come from its originalAdapter field, not
        // from getAdapter().
        return ((WrapRecyclerView) list).originalAdapter;
    }

    private static void clickRow(RecyclerView list, int position) {
        // Idles first so the rows are laid out; findViewHolderForAdapterPosition gives null for a
        // row that is not.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static ForFrameActivity readScreen(HomeActivity home) throws InterruptedException {
        // The img_bc view from the browser module's resources opens the read screen.
        home.findViewById(com.example.browser.R.id.img_bc).performClick();
        return next(ForFrameActivity.class);
    }

    private static List<History> saved() throws Exception {
        List<History> all = AppApplication.historyDb.findAll(History.class);
        // A null result from findAll becomes an empty list.
        return all == null ? Collections.<History>emptyList() : all;
    }

    @Test
    public void bibleBookAndChapterShowItsVerses() throws Exception {
        BibleActivity bible = Robolectric.buildActivity(BibleActivity.class).setup().get();
        bible.findViewById(R.id.read_bible).performClick();
        next(SelectReadActivity.class).findViewById(R.id.old_shengjing).performClick();
        MuluActivity books = next(MuluActivity.class);
        RecyclerView bookList = books.findViewById(R.id.recyclerView);
        TestBackend.waitFor(() -> rows(bookList).getItemCount() > 0);
        // Two books; row 1, the second, opens the chapter list whose title is checked next.
        assertEquals(2, rows(bookList).getItemCount());
        clickRow(bookList, 1);
        ZhangActivity chapters = next(ZhangActivity.class);
        assertEquals("诗篇", chapters.title_text.getText().toString());
        RecyclerView chapterList = chapters.findViewById(R.id.recyclerView);
        // Chapter row 1 opens the verse screen titled as asserted below.
        clickRow(chapterList, 1);
        JieActivity verses = next(JieActivity.class);
        assertEquals("第23章", verses.title_text.getText().toString());
        RecyclerView verseList = verses.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        // Six verse rows; the first starts with its number "1. ".
        assertEquals(6, verseList.getAdapter().getItemCount());
        TextView first = verseList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remen_title);
        assertEquals("1. 耶和华是我的牧者，我必不致缺乏。", first.getText().toString());
        TestBackend.screenshot(verses, "bible-verses");
    }

    @Test
    public void typedTextIsReadAloudThroughTheLocalServerAndSaved() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        ForFrameActivity read = readScreen(home);
        ((EditText) read.findViewById(R.id.edit_text)).setText("神爱 世人");
        read.findViewById(R.id.bofang).performClick();
        TestBackend.waitFor(() -> home.mPlayer != null);
        assertEquals(4, home.mPlayer.getMediaItemCount());
        int calls = backend.hits("getZiData");
        for (int i = 0; i < 4; i++) {
            String url = home.mPlayer.getMediaItemAt(i).localConfiguration.uri.toString();
            // The segment sits between /getData/, 9 characters long and hence +9, and _.ts;
            // decoding it gives the i-th character.
            String segment = url.substring(url.indexOf("/getData/") + 9, url.indexOf("_.ts"));
            assertEquals("神爱世人".substring(i, i + 1), Uri.decode(segment));
            try (InputStream in = new URL(url).openStream()) {
                // Each segment is fetched and must start with the RIFF header of a WAV file.
                assertEquals("RIFF", new String(in.readNBytes(4), "US-ASCII"));
            }
        }
        // At least one getZiData call per character since the count was taken.
        assertTrue(backend.hits("getZiData") >= calls + 4);
        // saved() can throw, so an exception counts as not yet saved.
        TestBackend.waitFor(() -> {
            try {
                return saved().size() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        // The saved summary is the text without the space.
        assertEquals("神爱世人", saved().get(0).getSummary());
    }

    @Test
    public void emptyTextIsRefused() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        ForFrameActivity read = readScreen(home);
        ((EditText) read.findViewById(R.id.edit_text)).setText("  ");
        // Both play and save are tried on blank text; only one toast is checked, and neither a
        // player nor a history row appears.
        read.findViewById(R.id.bofang).performClick();
        read.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请再上方输入框输入文字或者粘贴文字", ShadowToast.getTextOfLatestToast());
        assertNull(home.mPlayer);
        assertTrue(saved().isEmpty());
    }

    @Test
    public void savedTextShowsInTheSecondTabAndIsDeleted() throws Exception {
        // Clicking the first video of episode list va1 adds a history row, so the tab below must
        // show only the saved text.
        Activity episodes = Robolectric.buildActivity(CateGoryListDetailListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CateGoryListDetailListActivity.class).putExtra("parentMId", "va1")).setup().visible().get();
        RecyclerView videos = episodes.findViewById(R.id.recyclerView);
        TestBackend.waitFor(() -> videos.getAdapter().getItemCount() == 2);
        videos.measure(0, 0);
        // Measured and laid out by hand at 1080x4000 px so the first row's view holder exists.
        videos.layout(0, 0, 1080, 4000);
        videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.parent).performClick(); // a watched video: a history row
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        ForFrameActivity read = readScreen(home);
        ((EditText) read.findViewById(R.id.edit_text)).setText("太初有道");
        read.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("收藏成功"));
        // A new home screen reads the saved texts from the database again.
        home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get(); // the app started again
        ((android.view.ViewGroup) home.findViewById(R.id.tabmain_indicator)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View tab = null;
        // The last HistoryFragment among the fragments gives the tab's view.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HistoryFragment) {
                tab = f.getView();
            }
        }
        RecyclerView list = tab.findViewById(com.example.browser.R.id.recyclerView);
        // One row: the saved text and not the video's history row.
        assertEquals(1, rows(list).getItemCount());
        TextView summary = list.findViewHolderForAdapterPosition(0).itemView.findViewById(com.example.browser.R.id.summary);
        assertEquals("太初有道", summary.getText().toString());
        TestBackend.screenshot(home, "saved-texts");
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.del).performClick();
        // 300 ms of looper time for the delete to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(list).getItemCount());
        assertEquals("第一讲 八福", saved().get(0).getTitle()); // only the video's row is left
        assertEquals(1, saved().size());
    }

    @Test
    public void pickedPagePhotoIsRecognisedAndSentToTheReadScreen() throws Exception {
        // A 1000x300 white bitmap with black 100 px text drawn at x 40, baseline 190, saved as a
        // PNG to be recognised.
        Bitmap page = Bitmap.createBitmap(1000, 300, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);
        ink.setTextSize(100);
        ink.setColor(Color.BLACK);
        new Canvas(page).drawText("HELLO READER", 40, 190, ink);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((MyApplication) RuntimeEnvironment.getApplication()).initSdk();   // start-up after consent: loads the OCR engine
        assertTrue(MyApplication.predictor.isLoaded());
        ReadBookPictureActivity picture = Robolectric.buildActivity(ReadBookPictureActivity.class).setup().get();
        picture.findViewById(R.id.from_album).performClick();
        // The album button starts the picker; its intent is answered with the photo as the picked
        // media.
        Intent picker = shadowOf(picture).getNextStartedActivity();
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        media.setRealPath(photo.getPath());
        shadowOf(picture).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        // The recognition screen opens first, then the read screen carrying the text.
        next(OrcScreenActivity.class);
        ForFrameActivity read = next(ForFrameActivity.class);
        String text = ((EditText) read.findViewById(R.id.edit_text)).getText().toString();
        assertTrue(text, text.contains("HELLO READER"));
        // One recognised text box, given by four corner points.
        assertEquals(1, MyApplication.predictor.getOutResults().size());
        assertEquals(4, MyApplication.predictor.getOutResults().get(0).getPoints().size());
    }

    @Test
    public void readAloudModeIsKept() throws Exception {
        ReadSettingActivity settings = Robolectric.buildActivity(ReadSettingActivity.class).setup().get();
        // read_no is selected by default; clicking read_direct stores 3001 under
        // CacheKey_Read_Type locally and in the backend's readSettings.
        assertTrue(settings.findSuperTextView(R.id.read_no).isSelected());
        settings.findSuperTextView(R.id.read_direct).performClick();
        assertEquals("3001", TrStatic.getCacheValue("CacheKey_Read_Type"));
        TestBackend.waitFor(() -> backend.store().has("readSettings"));
        // The value is read from the first entry of readSettings, whatever its key.
        assertEquals("3001", backend.store().getAsJsonObject("readSettings").entrySet().iterator().next().getValue().getAsString());
        // A fresh screen reads the kept mode back.
        ReadSettingActivity again = Robolectric.buildActivity(ReadSettingActivity.class).setup().get();
        assertTrue(again.findSuperTextView(R.id.read_direct).isSelected());
        assertFalse(again.findSuperTextView(R.id.read_no).isSelected());
    }

    @Test
    public void ocrLinesLoseTheirNumberPrefixOnTheReadScreen() throws Exception {
        Bundle bundle = new Bundle();
        // Lines split on \r\n; each drops what comes before its first colon and loses a bare \n,
        // and a line without a colon is kept. So 2:神创造:天\n地 becomes 神创造:天地, and 无冒号 stays.
        bundle.putString("wenziResult", "1:起初\r\n2:神创造:天\n地\r\n无冒号");
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Page 2034 opens the read screen with this bundle; a HomeActivity is built first.
        AppNavigator.openPage(2034, bundle);
        ForFrameActivity read = next(ForFrameActivity.class);
        assertEquals("起初\r\n神创造:天地\r\n无冒号", ((EditText) read.findViewById(R.id.edit_text)).getText().toString());
    }

    @Test
    public void playlistHasOneSegmentPerCharacterAndSkipsMarkupAndSpaces() {
        // Tags, the ideographic space, &nbsp; and the newline are stripped; the surrogate pair
        // stays whole.
        String text = TextCleaner.clean("<p>神\u3000爱&nbsp;\n世人\uD840\uDC00</p>");
        assertEquals("神爱世人\uD840\uDC00", text);
        String m3u8 = TrStatic.buildM3u8Content(text);
        List<String> urls = TrStatic.getCacheList("urlList12", String.class);
        // Five URLs: four characters plus the surrogate pair counted as one, which is encoded
        // whole in the last URL.
        assertEquals(5, urls.size());
        assertTrue(urls.get(4).endsWith("/getData/" + Uri.encode("\uD840\uDC00") + "_.ts"));
        // Splitting on #EXTINF gives one more piece than there are tags, hence minus one.
        assertEquals(5, m3u8.split("#EXTINF").length - 1);
        assertTrue(m3u8.startsWith("#EXTM3U") && m3u8.endsWith("#EXT-X-ENDLIST\n"));
    }
}
