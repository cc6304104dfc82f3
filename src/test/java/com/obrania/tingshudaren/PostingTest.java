/*
 * Exercises posting to the square end to end: the compose screen PublichCircleActivity, the media
 * picker's result, the upload screen PublichLoadingActivity, and the post that lands in the
 * backend's stored squares array. Each test logs in as user u1 with storage permissions granted
 * and opens the compose screen. It feeds the compose screen a LocalMedia list as the picker's
 * result, then submits and checks the stored JSON and any uploaded files byte for byte. Video
 * tests make real clips with an ffmpeg process and register their size, duration and a frame with
 * Robolectric's metadata retriever shadow. Also covers topic picking, article forwarding, an empty
 * post and a failed upload.
 */
package com.obrania.tingshudaren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.AppApplication;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.video.BigVideoActivity;
import com.example.threelibrary.circle.PublichCircleActivity;
import com.example.threelibrary.circle.PublichForwardArticleActivity;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.circle.PublichLoadingActivity;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.JsonPrefs;
import com.example.threelibrary.util.TrStatic;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jgl.baselibrary.model.ShareInfo;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obrania.backend.BackendStandIn;

import cache.CacheEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** Post to the square (text + photos, video), pick its circle, forward an article. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PostingTest {
    /**
     * Shared by all tests; set once in startBackend and read through squares() and uploaded().
     */
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestBackend.get();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void logIn() {
        // Same cache entry the other test classes save before any screen opens.
        AppApplication.httpHelper.save(new CacheEntry("friendsMessage", "ok"));
        // A stored userinfo with uuid u1; the posts below are checked to carry uid u1.
        UserInfo user = new UserInfo();
        user.setUuid("u1");
        JsonPrefs.putObject(app(), "userinfo", user);
        // Both storage permissions are granted before any picker is opened in pick().
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The compose screen as the circle page's write button opens it (CategoryFragment). */
    private static PublichCircleActivity openCompose() {
        // mId k1 and its title set the circle, so tag_type_title shows it and the post stores it
        // as secondCategoryName.
        Intent intent = new Intent(app(), PublichCircleActivity.class)
                .putExtra("mId", "k1").putExtra("title", "灵修分享").putExtra("needSelectTag", true);
        return Robolectric.buildActivity(PublichCircleActivity.class, intent).setup().visible().get();
    }

    /** Taps the add cell, chooses the media kind and hands the picker's result back. */
    private static void pick(PublichCircleActivity compose, String kind, int requestCode, LocalMedia... media) throws Exception {
        // the picker ignores a second open within 800 ms of its last one, by a clock that other tests ran on
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Reflection on the static field; 0 makes any current time far more than 800 ms after the
        // last open.
        last.setLong(null, 0L);
        GridView grid = compose.findViewById(R.id.publish_circle_grid);
        // The last grid cell is the add cell; its picture view takes the click that opens the
        // media-kind dialog.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.notice_pic_grid_item_pic).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // kind is the text of an entry in that dialog; clickText climbs to the entry's clickable
        // parent.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), kind);
        ShadowActivity.IntentForResult picker = nextForResult(compose);
        // The callers expect request code 3 for photos and 4 for video.
        assertEquals(requestCode, picker.requestCode);
        // Wraps the media in the picker library's own result intent and delivers it as RESULT_OK
        // to the compose screen, as a return from the picker would.
        shadowOf(compose).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(media))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Path and real path both point at the file; size is the real file length, which the video
     * tests compare with the compression threshold.
     */
    private static LocalMedia media(File file, String mime, long durationMs) {
        LocalMedia m = new LocalMedia();
        m.setPath(file.getPath());
        m.setRealPath(file.getPath());
        m.setMimeType(mime);
        m.setDuration(durationMs);
        m.setSize(file.length());
        return m;
    }

    /** Submits the draft and runs the upload screen it starts; returns the newest stored post. */
    private static JsonObject submit(PublichCircleActivity compose, String text) throws Exception {
        // Counts posts before submitting so the new one can be found at that index afterwards.
        int before = squares().size();
        ((EditText) compose.findViewById(R.id.publish_circle_edit)).setText(text);
        compose.findViewById(R.id.submit).performClick();
        // The submit click starts the upload screen for a result instead of posting directly.
        ShadowActivity.IntentForResult upload = nextForResult(compose);
        assertEquals(PublichLoadingActivity.class.getName(), upload.intent.getComponent().getClassName());
        // Built without visible(); the upload runs until the screen finishes itself.
        PublichLoadingActivity loading = Robolectric.buildActivity(PublichLoadingActivity.class, upload.intent).setup().get();
        TestBackend.waitFor(loading::isFinishing);
        // Hands the upload screen's result code and intent back to the compose screen, as Android
        // would on its return.
        shadowOf(compose).receiveResult(upload.intent, shadowOf(loading).getResultCode(), shadowOf(loading).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one new post must exist; being appended, it sits at the old size as index.
        assertEquals(before + 1, squares().size());
        return squares().get(before).getAsJsonObject();
    }

    private static JsonArray squares() {
        JsonObject store = backend.store();
        // The store has a squares array only once something was posted; before that an empty array
        // gives size 0.
        return store.has("squares") ? store.getAsJsonArray("squares") : new JsonArray();
    }

    private static File uploaded(String key) {
        // Files the backend received, named by the key the post stores.
        return new File(backend.uploadDir, key);
    }

    @Test
    public void textWithTwoPhotosIsUploadedAndPosted() throws Exception {
        PublichCircleActivity compose = openCompose();
        // The title from the intent shows as the chosen circle.
        assertEquals("灵修分享", ((TextView) compose.findViewById(R.id.tag_type_title)).getText().toString());
        // Two 8x8 solid PNGs of different colours, so each upload can be matched to its source
        // byte for byte.
        File a = image(Color.RED);
        File b = image(Color.BLUE);
        pick(compose, "图片", 3, media(a, "image/png", 0), media(b, "image/png", 0));
        // Two photos plus the add cell make three grid items.
        assertEquals(3, ((GridView) compose.findViewById(R.id.publish_circle_grid)).getAdapter().getCount());

        JsonObject post = submit(compose, "今天的灵修分享");
        assertEquals("发布完毕", ShadowToast.getTextOfLatestToast());
        assertTrue(compose.isFinishing());
        assertEquals("今天的灵修分享", post.get("summary").getAsString());
        assertEquals("u1", post.get("uid").getAsString());
        // stype 3 for a post with photos; the tests below expect 1 for a video, 2 for text only
        // and 5 for a forwarded article.
        assertEquals(3, post.get("stype").getAsInt());
        assertEquals("灵修分享", post.get("secondCategoryName").getAsString());
        JsonArray keys = post.getAsJsonArray("sImages");
        assertEquals(2, keys.size());
        // Keys follow pick order: the first uploaded file equals a, the second b.
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(uploaded(keys.get(0).getAsString()).toPath()));
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(uploaded(keys.get(1).getAsString()).toPath()));
    }

    @Test
    public void largeVideoIsCompressedWithFfmpegThenPosted() throws Exception {
        // Made by an ffmpeg process, so this test needs ffmpeg on the PATH.
        File video = largeClip();
        // the platform's retriever knows nothing of files ffmpeg writes, so each new output is described
        File[] seen = {null};
        long end = System.currentTimeMillis() + 20_000;
        Thread watcher = new Thread(() -> {
            // A busy loop without sleep; it stops at the first .mp4 found or after 20 s.
            while (seen[0] == null && System.currentTimeMillis() < end) {
                File[] out = new File(TrStatic.vcCacheDir).listFiles((d, n) -> n.endsWith(".mp4"));
                if (out != null && out.length > 0) {
                    describeVideo(out[0].getPath());
                    seen[0] = out[0];
                }
            }
        });
        watcher.start();

        PublichCircleActivity compose = openCompose();
        LocalMedia clip = media(video, "video/mp4", 1000);
        // The one-second clip must be at least 105 bytes a millisecond times 1000 ms, that is
        // 105,000 bytes, to be compressed.
        assertTrue("big enough to be compressed", clip.getSize() >= 105 * 1000);
        pick(compose, "视频", 4, clip);
        GridView grid = compose.findViewById(R.id.publish_circle_grid);
        // Compression is over when the grid holds one item, the video, whose delete mark is
        // visible.
        TestBackend.waitFor(() -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1
                && grid.getChildAt(0).findViewById(R.id.notice_pic_grid_item_del).getVisibility() == View.VISIBLE);
        // Up to one second for the watcher to end before its result is read.
        watcher.join(1000);
        assertNotNull(seen[0]);
        // The compressed output must be non-empty and smaller than the source clip.
        assertTrue(seen[0].length() > 0 && seen[0].length() < video.length());

        JsonObject post = submit(compose, "主日短片");
        // stype 1 for a video post.
        assertEquals(1, post.get("stype").getAsInt());

        // the topic's feed shows the post's cover; the post's page hands the player the clip's address
        Bundle bundle = new Bundle();
        bundle.putString("mId", "k1");
        // Page 2005 with mId k1 is the topic feed; AppNavigator starts it as a ForFrameActivity,
        // which nextStarted picks up.
        AppNavigator.openPage(2005, bundle);
        ActivityController<ForFrameActivity> topic = Robolectric.buildActivity(ForFrameActivity.class, nextStarted(ForFrameActivity.class)).setup().visible();
        ActivityController<SuperDetailActivity> page = null;
        try {
            // Finds the feed row of the new post by its summary text.
            View row = TestBackend.feedRow(topic.get(), "主日短片");
            ImageView cover = row.findViewById(R.id.video);
            TestBackend.waitFor(() -> cover.getDrawable() != null);
            assertNotNull(cover.getDrawable());
            row.performClick();
            page = Robolectric.buildActivity(SuperDetailActivity.class, nextStarted(SuperDetailActivity.class)).setup().visible();
            View play = page.get().header.detailView.findViewById(R.id.zuopin_wrap);
            // Waits until the play area is on screen before clicking it.
            TestBackend.waitFor(play::isShown);
            play.performClick();
            Intent started = nextStarted(BigVideoActivity.class);
            // Downloads from the address handed to the player and compares it with the compressed
            // file, so the compressed clip is what was uploaded.
            try (InputStream in = new URL(started.getStringExtra("videoUrl")).openStream()) {
                assertArrayEquals(Files.readAllBytes(seen[0].toPath()), in.readAllBytes());
            }
            // a posted clip has no video id to download it by, so its player offers no download
            ActivityController<BigVideoActivity> player = Robolectric.buildActivity(BigVideoActivity.class, started).setup();
            assertNull(player.get().findViewById(R.id.downloadIv));
            player.destroy();
        } finally {
            topic.pause().stop().destroy();
            if (page != null) {
                page.pause().stop().destroy();
            }
        }
    }

    @Test
    public void aVideoWhoseUploadWasLeftIsTakenOutWithItsCover() throws Exception {
        // 1000 bytes of zeros, well under the 105,000 bytes a one-second clip needs for
        // compression, so it is added as it is.
        File video = File.createTempFile("clip", ".mp4", app().getCacheDir());
        Files.write(video.toPath(), new byte[1000]);
        describeVideo(video.getPath());
        PublichCircleActivity compose = openCompose();
        pick(compose, "视频", 4, media(video, "video/mp4", 1000));
        ((EditText) compose.findViewById(R.id.publish_circle_edit)).setText("主日短片");
        compose.findViewById(R.id.submit).performClick();
        // The upload screen is started but never run here.
        ShadowActivity.IntentForResult upload = nextForResult(compose);
        // With RESULT_CANCELED and no data the post is not made and the video stays in the grid.
        shadowOf(compose).receiveResult(upload.intent, Activity.RESULT_CANCELED, null); // the user backs out of the upload

        GridView grid = compose.findViewById(R.id.publish_circle_grid);
        // getView builds the first cell afresh from the adapter, so the check reads the adapter's
        // state rather than a laid-out child.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.notice_pic_grid_item_del).performClick();
        // After deletion the first cell is the add cell again, with no delete mark.
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.notice_pic_grid_item_del).getVisibility());
    }

    @Test
    public void aCompressionCancelledWithBackAddsNoVideo() throws Exception {
        File video = largeClip();
        PublichCircleActivity compose = openCompose();
        pick(compose, "视频", 4, media(video, "video/mp4", 1000));
        // Back pressed while compression runs; the view with the cancel text is then clicked
        // below.
        compose.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> texts = new ArrayList<>();
        compose.getWindow().getDecorView().findViewsWithText(texts, "取消上传", View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText also matches text that only contains the string, ignoring case, so the
        // exact text is filtered here.
        texts.stream().filter(v -> "取消上传".contentEquals(((TextView) v).getText())).findFirst().get().performClick();
        // the compression runs to its end all the same (its last log line), then has no effect
        TestBackend.waitFor(() -> ShadowLog.getLogsForTag("excuteFFmpeg").stream().anyMatch(l -> l.msg.contains("output文件bitrate")));
        // Half a second more, then the main looper runs whatever the finished compression posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = compose.findViewById(R.id.publish_circle_grid);
        // Still the add cell: no video was added.
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.notice_pic_grid_item_del).getVisibility());
    }

    @Test
    public void aClipThatCannotBeCompressedClosesThePopupAndSaysSo() throws Exception {
        File video = new File(app().getCacheDir(), "broken.mp4"); // no video inside
        // 200,000 bytes of zeros is above the 105,000-byte threshold for a one-second clip, so
        // compression is tried on it.
        Files.write(video.toPath(), new byte[200_000]);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        // Only width and height are registered, with no duration or frame.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        PublichCircleActivity compose = openCompose();
        pick(compose, "视频", 4, media(video, "video/mp4", 1000));
        TestBackend.waitFor(() -> "视频转换失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("视频转换失败", ShadowToast.getTextOfLatestToast());
        // The loading popup is closed after the failure.
        assertFalse(compose.loadingView.isShow());
    }

    @Test
    public void topicPickedInThePickerIsTheOnePostedTo() throws Exception {
        // as the church page's write button opens it before a church is joined (square.SquareFragment)
        Intent intent = new Intent(app(), PublichCircleActivity.class).putExtra("needSelectTag", true);
        PublichCircleActivity compose = Robolectric.buildActivity(PublichCircleActivity.class, intent).setup().visible().get();
        // Submitting with no circle shows the toast and starts SearchCategoryActivity.
        compose.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择要发布的圈子", ShadowToast.getTextOfLatestToast());
        Intent next = nextStarted(SearchCategoryActivity.class);
        assertNotNull(next);
        SearchCategoryActivity picker = Robolectric.buildActivity(SearchCategoryActivity.class, next).setup().visible().get();
        RecyclerView recommended = picker.findViewById(R.id.categoryRecyclerView);
        // The recommended list must hold its two categories before one is clicked.
        TestBackend.waitFor(() -> recommended.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        clickText(recommended, "诗歌赞美");
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing a category finishes the picker and the compose screen shows it as its circle.
        assertTrue(picker.isFinishing());
        assertEquals("诗歌赞美", ((TextView) compose.findViewById(R.id.tag_type_title)).getText().toString());

        JsonObject post = submit(compose, "一首新歌");
        // The picked category's id is k2; stype 2 for a text-only post.
        assertEquals("k2", post.get("secondCategoryMId").getAsString());
        assertEquals(2, post.get("stype").getAsInt());
        // Rebuilt from the same intent: the circle just posted to now shows in the recent list.
        SearchCategoryActivity again = Robolectric.buildActivity(SearchCategoryActivity.class, next).setup().visible().get();
        RecyclerView recent = again.findViewById(R.id.joinRecyclerView);
        TestBackend.waitFor(() -> recent.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, again.findViewById(R.id.recentLayout).getVisibility());
    }

    @Test
    public void articleIsForwardedFromTheShareSheet() throws Exception {
        // the article's detail page fetches its share info; its share button opens the share sheet
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SuperDetailActivity.class)
                .putExtra("fun", 3).putExtra("mId", "a3").putExtra("webUrl", TrStatic.webRootUrl + "/article/a3");
        SuperDetailActivity host = Robolectric.buildActivity(SuperDetailActivity.class, open).setup().visible().get();
        // shareInfo is set once the page's share info has loaded; the share button is clicked only
        // after that.
        TestBackend.waitFor(() -> host.shareInfo != null);
        host.findViewById(R.id.lo_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The share sheet is looked up under the activity's content view.
        ViewGroup content = host.findViewById(android.R.id.content);
        content.findViewById(R.id.share_to_quanzi).performClick();

        Intent next = nextStarted(PublichForwardArticleActivity.class);
        assertNotNull(next);
        // The forward screen loads the article's title from the backend.
        PublichForwardArticleActivity forward = Robolectric.buildActivity(PublichForwardArticleActivity.class, next).setup().visible().get();
        TextView title = forward.findViewById(R.id.remen_title);
        TestBackend.waitFor(() -> title.getText().length() > 0);
        assertEquals("登山宝训读经笔记", title.getText().toString());
        int before = squares().size();
        ((EditText) forward.findViewById(R.id.publish_circle_edit)).setText("推荐大家读");
        forward.findViewById(R.id.submit).performClick();
        // The forward screen posts without the upload screen and finishes itself.
        TestBackend.waitFor(forward::isFinishing);
        JsonObject post = squares().get(before).getAsJsonObject();
        assertEquals(5, post.get("stype").getAsInt());
        assertEquals("a3", post.get("articleMId").getAsString());
        assertEquals("登山宝训读经笔记", post.get("article_title").getAsString());
        assertEquals("推荐大家读", post.get("summary").getAsString());
        // The article's id and title are copied into the post along with the typed summary.
        assertEquals("", post.get("secondCategoryMId").getAsString()); // sent without a topic, it belongs to none
    }

    @Test
    public void emptyPostIsRefusedOnTheScreen() {
        PublichCircleActivity compose = openCompose();
        ((EditText) compose.findViewById(R.id.publish_circle_edit)).setText("   ");
        compose.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // No upload screen was started.
        assertEquals(null, nextForResult(compose));
    }

    @Test
    public void failedUploadKeepsTheDraftForAnotherTry() throws Exception {
        PublichCircleActivity compose = openCompose();
        File gone = image(Color.GREEN);
        pick(compose, "图片", 3, media(gone, "image/png", 0));
        // The photo is deleted after picking, so its upload fails.
        assertTrue(gone.delete());
        int before = squares().size();
        ((EditText) compose.findViewById(R.id.publish_circle_edit)).setText("草稿");
        compose.findViewById(R.id.submit).performClick();
        ShadowActivity.IntentForResult upload = nextForResult(compose);
        PublichLoadingActivity loading = Robolectric.buildActivity(PublichLoadingActivity.class, upload.intent).setup().get();
        TestBackend.waitFor(loading::isFinishing);
        shadowOf(compose).receiveResult(upload.intent, shadowOf(loading).getResultCode(), shadowOf(loading).getResultIntent());
        // The failed upload's result goes back to the compose screen as in submit().
        shadowOf(Looper.getMainLooper()).idle();
        // The toast names the failure.
        assertEquals("发布失败fail_02", ShadowToast.getTextOfLatestToast());
        // The compose screen stays open with its text, and no post is stored.
        assertFalse(compose.isFinishing());
        assertEquals("草稿", ((EditText) compose.findViewById(R.id.publish_circle_edit)).getText().toString());
        assertEquals(before, squares().size());
    }

    /** The next screen started for a result (the app's own relaunches have no request code). */
    private static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        // Skips intents started with request code -1, those from plain startActivity; returns null
        // once none is left.
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next != null && next.requestCode == -1);
        return next;
    }

    private static Intent nextStarted(Class<?> screen) {
        // Drains the started-activity queue up to the first intent for screen; earlier ones are
        // dropped, and null means none matched.
        Intent next;
        do {
            next = shadowOf(app()).getNextStartedActivity();
        } while (next != null && !screen.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /** A one-second clip big enough to be compressed (105 bytes a millisecond or more), described to the retriever. */
    private static File largeClip() throws Exception {
        File video = new File(app().getCacheDir(), "clip.mp4");
        // lavfi input of 320x240 at 25 fps with random luma per pixel, one second long, mpeg4 at
        // quality 2; noise compresses poorly, which keeps the file large. -y overwrites clip.mp4
        // from an earlier test.
        Process make = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "nullsrc=s=320x240:r=25,geq=random(1)*255:128:128", "-t", "1", "-c:v", "mpeg4", "-q:v", "2",
                video.getPath()).inheritIO().start();
        // A nonzero ffmpeg exit fails the test.
        assertEquals(0, make.waitFor());
        describeVideo(video.getPath());
        return video;
    }

    private static void describeVideo(String path) {
        // Registers 320x240, rotation 0, a 1000 ms duration and a grey frame at 500,000 µs, half a
        // second in, for this path.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ShadowMediaMetadataRetriever.addFrame(path, 500_000, frame);
    }

    private static File image(int color) throws Exception {
        // An 8x8 bitmap filled with one colour, saved as a lossless PNG in a new temp file in the
        // cache dir.
        Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        File file = File.createTempFile("photo", ".png", app().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void clickText(View root, String text) {
        List<View> found = new ArrayList<>();
        // Matches views whose text contains the string, ignoring case; the first match is used.
        root.findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no view with text " + text, found.isEmpty());
        View v = found.get(0);
        // Climbs from the matching view to the nearest ancestor with a click listener, since the
        // label itself may not be clickable; clicks the topmost view if none has one.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}
