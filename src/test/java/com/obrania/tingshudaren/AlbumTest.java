/*
 * Drives the app's album, photo, file-picking, upload and embedded web-page screens end to end
 * under Robolectric, against one backend object shared by every test in the class. Screens are
 * reached the way the app opens them: a helper waits for the next started activity, builds it from
 * its launching intent and records its controller in SCREENS, so later steps can resume it and
 * closeScreens can destroy it. Taps, lookups and waits all pump the main looper, so work the
 * screens post back from background threads runs between steps. Assertions read the backend's
 * in-memory JSON store while holding a lock on the backend object, and several tests seed albums
 * and photos by calling backend endpoints directly instead of going through the UI. logIn runs
 * before each test to store user "u1" and grant storage permissions.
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.UniWebViewActivity;
import com.example.threelibrary.AppApplication;
import com.example.threelibrary.filepicker.FilePickerActivity;
import com.example.threelibrary.filepicker.FileUploadActivity;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.photo.AddAlbumActivity;
import com.example.threelibrary.photo.AddAlbumLoadingActivity;
import com.example.threelibrary.photo.addPhoto.AddPhotoActivity;
import com.example.threelibrary.photo.addPhoto.AddPhotoLoadingActivity;
import com.example.threelibrary.photo.addPhoto.SearchAlbumActivity;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.JsonPrefs;
import com.example.threelibrary.util.TrStatic;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obrania.backend.BackendStandIn;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import cache.CacheEntry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Photo albums, picking and uploading files, the built-in web pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlbumTest {
    /**
     * Obtained once for the whole class; tests read its store, base URL and upload directory, and
     * every read or edit of the store in this class holds a lock on this object.
     */
    private static BackendStandIn backend;
    /**
     * Maps each activity built by next to its controller, so backTo can resume it and closeScreens
     * can destroy it; the map is static, so logIn empties it before each test.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> SCREENS = new HashMap<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestBackend.get();
    }

    @Before
    public void logIn() {
        SCREENS.clear(); // screens of earlier tests, gone with their application
        AppApplication.httpHelper.save(new CacheEntry("friendsMessage", "ok"));
        UserInfo user = new UserInfo();
        user.setUuid("u1");
        // The signed-in user is the JSON stored under "userinfo" with uuid "u1"; the album owner
        // check, the getUuid bridge answer and the album list query all rely on this value.
        JsonPrefs.putObject(RuntimeEnvironment.getApplication(), "userinfo", user);
        // The storage permissions are granted up front, so the screens that read picked files or
        // save pictures find them already in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void createAnAlbumWithACoverAndFindItInTheList() throws Exception {
        ForFrameActivity albums = openAlbumList();
        tap(albums.findViewById(R.id.add_album));
        AddAlbumActivity add = next(AddAlbumActivity.class);
        File cover = image(Color.GREEN);
        // Request code 3 is the code the add screen must use when it starts the image picker; pick
        // asserts it.
        pick(add, 3, cover);
        ((EditText) add.findViewById(R.id.publish_circle_edit)).setText("主日学");
        // submit returns the last album in the store, which is the one just created, because new
        // albums are appended at the end.
        JsonObject album = submit(add, R.id.submit, AddAlbumLoadingActivity.class);
        assertEquals("u1", album.get("uuid").getAsString());
        // The cover URL stored for the album serves the very bytes of the picked file.
        assertArrayEquals(Files.readAllBytes(cover.toPath()), fetch(album.get("coverImg").getAsString()));
        assertTrue(add.isFinishing());
        // The list is paused and resumed as it would be when the add screen above it closes, which
        // lets it show the new album.
        backTo(albums);
        // the album's cell in the list shows its cover
        ImageView cell = ((View) find(content(albums), "主日学").getParent()).findViewById(R.id.remen_img);
        waitFor(() -> cell.getDrawable() != null);
        assertNotNull(cell.getDrawable());
    }

    @Test
    public void addTwoPhotosAndSeeThemUnderToday() throws Exception {
        String mId = seedAlbum("圣诞节");
        ForFrameActivity album = openAlbum("圣诞节");
        tap(album.findViewById(R.id.write));
        AddPhotoActivity add = next(AddPhotoActivity.class);
        // The add-photo screen is already set to the album it was opened from.
        assertEquals("圣诞节", ((TextView) add.findViewById(R.id.tag_type_title)).getText().toString());
        File red = image(Color.RED);
        File blue = image(Color.BLUE);
        pick(add, 3, red, blue);
        submit(add, R.id.submit, AddPhotoLoadingActivity.class);
        assertTrue(add.isFinishing());

        // Photos are grouped under a header holding the day in yyyy-MM-dd form; both new photos
        // fall under today's header.
        View day = find(content(album), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        RecyclerView grid = ((View) day.getParent()).findViewById(R.id.itemRecyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(2, photosOf(mId).size());
        // After the upload the album's cover becomes the URL of its first photo.
        assertEquals(photosOf(mId).get(0).get("imgUrl"), album(mId).get("coverImg"));
        // the uploaded files are served at the photos' addresses, and the grid shows them
        assertArrayEquals(Files.readAllBytes(red.toPath()), fetch(photosOf(mId).get(0).get("imgUrl").getAsString()));
        assertArrayEquals(Files.readAllBytes(blue.toPath()), fetch(photosOf(mId).get(1).get("imgUrl").getAsString()));
        ImageView cell = grid.getChildAt(0).findViewById(R.id.image);
        waitFor(() -> cell.getDrawable() != null);
        assertNotNull(cell.getDrawable());
    }

    @Test
    public void deleteTheSwipedToPhotoFromTheViewer() throws Exception {
        String mId = seedAlbum("复活节");
        // Keys are joined by commas, so this adds two photos, k/one first and k/two second.
        addPhotos(mId, "k/one,k/two");
        // The album and the open screens are removed even when an assertion fails, so that neither
        // is left behind for later tests on the shared backend.
        try {
            ForFrameActivity album = openAlbum("复活节");
            RecyclerView grid = album.findViewById(R.id.recyclerView);
            waitFor(() -> grid.getChildCount() == 1);
            RecyclerView day = grid.getChildAt(0).findViewById(R.id.itemRecyclerView);
            tap(day.getChildAt(0).findViewById(R.id.image)); // photo 0, k/two (newest first)
            shown(content(album), ViewPager.class).setCurrentItem(1); // where a swipe to photo 1 ends
            // The pager caption reads position 2 of 2 once the second page is current.
            find(content(album), "2/2");
            tap(album.findViewById(R.id.more_fun));
            tap(find(content(album), "删除"));
            waitFor(() -> photosOf(mId).size() == 1);
            // Only k/two is left, so the delete removed the page the pager was showing (photo 1,
            // k/one) and not the one that was tapped.
            assertEquals(backend.baseUrl() + "/file/k/two", photosOf(mId).get(0).get("imgUrl").getAsString());
            waitFor(() -> day.getAdapter().getItemCount() == 1);
            assertEquals(1, day.getAdapter().getItemCount());
            // the viewer rebinds its pager and source cell 200 ms after the delete
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        } finally {
            // Destroying the screens lets them unregister before the next test starts.
            closeScreens();
            TestBackend.call("delAlbum?fun=302&albumMId=" + mId);
        }
    }

    @Test
    public void downloadAPhotoFromTheViewer() throws Exception {
        String mId = seedAlbum("感恩节");
        File photo = image(Color.YELLOW);
        // The key places the file under u1/photo with its temp-file name, so it is unique for each
        // run.
        String key = "u1/photo/" + photo.getName();
        new File(backend.uploadDir, "u1/photo").mkdirs();
        // The file is copied into the upload directory so the backend serves it at the photo's
        // URL.
        Files.copy(photo.toPath(), new File(backend.uploadDir, key).toPath());
        addPhotos(mId, key);
        // the device's picture store, which takes the first saved picture as item 1
        ByteArrayOutputStream pictures = new ByteArrayOutputStream();
        // The download writes into this buffer when the app saves its first picture, which the
        // media store numbers as item 1.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), pictures);
        ForFrameActivity album = openAlbum("感恩节");
        RecyclerView grid = album.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getChildCount() == 1);
        tap(((RecyclerView) grid.getChildAt(0).findViewById(R.id.itemRecyclerView)).getChildAt(0));
        tap(album.findViewById(R.id.more_fun));
        tap(find(content(album), "下载"));
        // The wait ends only when bytes have arrived and a toast has been shown, whichever comes
        // last.
        waitFor(() -> pictures.size() > 0 && ShadowToast.getTextOfLatestToast() != null);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), pictures.toByteArray());
        assertEquals("相册内容长度为1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteTheAlbumFromItsEditScreen() throws Exception {
        String mId = seedAlbum("夏令营");
        addPhotos(mId, "k/three");
        ForFrameActivity album = openAlbum("夏令营");
        tap(album.findViewById(R.id.alter_album));
        AddAlbumActivity edit = next(AddAlbumActivity.class);
        // The edit screen fills in the album name once the album has loaded; deleting before that
        // point would act on an empty form.
        waitFor(() -> "夏令营".equals(((EditText) edit.findViewById(R.id.publish_circle_edit)).getText().toString()));
        tap(edit.findViewById(R.id.del_button));
        // The delete button only opens a confirmation dialog; the album is removed when its option
        // is tapped.
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
        waitFor(edit::isFinishing);
        // Deleting the album closes the album page below as well as the edit screen.
        assertTrue(album.isFinishing());
        assertNull(album(mId));
        // The album's photos are removed together with the album.
        assertEquals(0, photosOf(mId).size());
    }

    @Test
    public void pickTwoAudioFilesAndUploadThemFromTheEditor() throws Exception {
        File first = audio("first.mp3");
        File second = audio("second.mp3");
        // AudioStore is registered under the media store's authority, so the picker's audio
        // queries are answered from the files audio() made.
        Robolectric.buildContentProvider(AudioStore.class).create(MediaStore.AUTHORITY);
        UniWebViewActivity editor = openWebPage("#/pages/editor/editIndex");
        WebView page = webView(editor);
        // The page's own script is checked for the bridge call that the test then makes itself,
        // because the WebView does not run the script here.
        assertTrue(pageScript("/pages/editor/editIndex").contains("APP.getAudioFileManager()"));
        bridge(page, "getAudioFileManager");
        FilePickerActivity picker = next(FilePickerActivity.class);
        tap(picker.findViewById(R.id.btn_all));
        tap(find(content(picker), "first.mp3"));
        tap(picker.findViewById(R.id.btn_common));
        tap(find(content(picker), "second.mp3"));
        // After the second pick the picker has closed itself and handed the two files on to the
        // upload screen.
        assertTrue(picker.isFinishing());
        FileUploadActivity upload = next(FileUploadActivity.class);
        waitFor(upload::isFinishing);

        // The app reports back to the page by loading a javascript: URL; the wait holds until that
        // call appears.
        waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:getApp().doSendMsgToWeb"));
        List<String> keys = keysIn(shadowOf(page).getLastLoadedUrl());
        assertEquals(2, keys.size());
        // Keys come back in pick order; each key's stored file has the same length as the audio
        // file that was picked.
        assertEquals(first.length(), new File(backend.uploadDir, keys.get(0)).length());
        assertEquals(second.length(), new File(backend.uploadDir, keys.get(1)).length());
    }

    @Test
    public void myArticlesPageCallsTheBridgeAndTheAppAnswers() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        // The fourth tab of the home indicator holds the user's page with the articles entry.
        tap(((ViewGroup) home.findViewById(R.id.tabmain_indicator)).getChildAt(3));
        // Activities started by the home screen itself are drained here, so that next() below sees
        // only the one opened by the tap.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the home screen's own start-up
        }
        tap(home.findViewById(R.id.mine_article));
        UniWebViewActivity page = next(UniWebViewActivity.class);
        WebView web = webView(page);
        assertEquals(AppApplication.h5Url + "#/pages/editor/myArticle", shadowOf(web).getLastLoadedUrl());
        // The page is opened with its native toolbar hidden; the title set through the bridge
        // still goes to that toolbar.
        assertEquals(View.GONE, page.findViewById(R.id.toolbar).getVisibility());
        String script = pageScript("/pages/editor/myArticle");
        assertTrue(script.contains("APP.setTitle('我的文章')") && script.contains("APP.getUuid()"));
        bridge(web, "setTitle", "我的文章");
        // The bridge answers getUuid with the signed-in user's uuid stored by logIn.
        assertEquals("u1", bridge(web, "getUuid"));
        waitFor(() -> "我的文章".contentEquals(((Toolbar) page.findViewById(R.id.toolbar)).getTitle()));
        assertEquals("我的文章", ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void photosAreGroupedByDayNewestFirst() throws Exception {
        String mId = seedAlbum("主日");
        addPhotos(mId, "k/old");
        // The old photo is backdated by 86,400,000 ms, which is one day, and the lock keeps this
        // edit from racing other access to the store.
        synchronized (backend) {
            photosOf(mId).get(0).addProperty("createTime", System.currentTimeMillis() - 86_400_000L);
        }
        // The two newer photos keep today's time, so the album has 2 photos today and 1 yesterday.
        addPhotos(mId, "k/new1,k/new2");
        ForFrameActivity album = openAlbum("主日");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        View today = find(content(album), day.format(new Date()));
        View yesterday = find(content(album), day.format(new Date(System.currentTimeMillis() - 86_400_000L)));
        assertEquals(2, ((RecyclerView) ((View) today.getParent()).findViewById(R.id.itemRecyclerView)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) ((View) yesterday.getParent()).findViewById(R.id.itemRecyclerView)).getAdapter().getItemCount());
        int[] a = new int[2];
        int[] b = new int[2];
        today.getLocationOnScreen(a);
        yesterday.getLocationOnScreen(b);
        // Index 1 is the y coordinate, so a smaller value means today's header is drawn above
        // yesterday's one.
        assertTrue(a[1] < b[1]);
    }

    @Test
    public void uploadProgressReachesFullWhenEveryFileIsUp() throws Exception {
        // Two real PNG paths are passed joined by a comma, as the screen expects its list.
        FileUploadActivity upload = uploadScreen(image(Color.RED).getPath() + "," + image(Color.BLUE).getPath());
        waitFor(upload::isFinishing);
        // The progress text reaches 100% only once both files are up.
        find(content(upload), "图片上传中 100%");
    }

    @Test
    public void aFailedUploadEndsWithoutResult() throws Exception {
        // The path names a file that was never written, so the upload cannot read it.
        FileUploadActivity upload = uploadScreen(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png").getPath());
        waitFor(upload::isFinishing);
        assertEquals(2003, shadowOf(upload).getResultCode());
        // The default of true passed to getBooleanExtra makes this check fail when the extra is
        // missing, so the test needs an explicit false.
        assertFalse(shadowOf(upload).getResultIntent().getBooleanExtra("result", true));
    }

    @Test
    public void theAlbumPickerShowsTheNextPageOfAlbums() throws Exception {
        // The loop runs from 0 to PAGE_SIZE inclusive, which creates one album more than a page;
        // with a PAGE_SIZE of 10 that makes 11 albums.
        for (int i = 0; i <= BackendStandIn.PAGE_SIZE; i++) {
            seedAlbum("分页" + i);
        }
        // The last seeded album is opened; the picker started from its add-photo screen lists all
        // the user's albums.
        ForFrameActivity album = openAlbum("分页" + BackendStandIn.PAGE_SIZE);
        tap(album.findViewById(R.id.write));
        tap(next(AddPhotoActivity.class).findViewById(R.id.publish_tag_layout));
        SearchAlbumActivity picker = next(SearchAlbumActivity.class);
        RecyclerView albums = picker.findViewById(R.id.categoryRecyclerView);
        // The first page has loaded once at least PAGE_SIZE albums are listed.
        waitFor(() -> albums.getAdapter().getItemCount() >= BackendStandIn.PAGE_SIZE);
        int firstPage = albums.getAdapter().getItemCount();
        ((SmartRefreshLayout) picker.findViewById(R.id.refreshLayout)).autoLoadMore();
        waitFor(() -> albums.getAdapter().getItemCount() > firstPage);
        assertTrue(albums.getAdapter().getItemCount() > firstPage);
    }

    @Test
    public void theDefaultAlbumCannotBeDeleted() throws Exception {
        // The default album's id is asked of the backend, since no test creates it.
        String mId = TestBackend.call("getDefaultAlbum?fun=302").getAsJsonObject("data").get("mId").getAsString();
        // The edit screen is opened straight from an intent carrying the album id, the same way
        // the album page opens it.
        AddAlbumActivity edit = Robolectric.buildActivity(AddAlbumActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddAlbumActivity.class)
                .putExtra("fun", 302).putExtra("albumMId", mId)).setup().visible().get();
        waitFor(() -> "默认相册".equals(((EditText) edit.findViewById(R.id.publish_circle_edit)).getText().toString()));
        tap(edit.findViewById(R.id.del_button));
        // For the default album the delete button shows a toast and no dialog, and the album stays
        // in the store.
        assertEquals("默认相册不能删除", ShadowToast.getTextOfLatestToast());
        assertNotNull(album(mId));
    }

    @Test
    public void deleteOnTheNewAlbumScreenAsksFirst() throws Exception {
        try {
            ForFrameActivity albums = openAlbumList();
            tap(albums.findViewById(R.id.add_album));
            AddAlbumActivity add = next(AddAlbumActivity.class);
            // This title appears only when no album id was passed, which is the create mode.
            find(content(add), "创建相册"); // create mode: no album behind the screen
            tap(add.findViewById(R.id.del_button));
            // Even with nothing to delete, the button asks for confirmation first.
            find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定要删除");
        } finally {
            closeScreens();
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The upload screen as the editor page starts it for picked images (UniWebViewActivity.startFileUpload). */
    private static FileUploadActivity uploadScreen(String paths) {
        // Paths are passed as one comma-separated string under "publish_pic_list", together with
        // the same event code and mode the editor page uses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileUploadActivity.class)
                .putExtra("EventCode", 10030).putExtra("publish_circle_mode", 2).putExtra("publish_pic_list", paths);
        return Robolectric.buildActivity(FileUploadActivity.class, intent).setup().visible().get();
    }

    /** The device's audio as MediaStore lists it: the files audio() made, newest first. */
    public static class AudioStore extends ContentProvider {
        /**
         * Holds files in the order audio() created them; the list is static and grows across
         * tests.
         */
        static final List<File> FILES = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(columns);
            // The list is walked backwards so the newest file comes first, while _ID stays i + 1
            // and DATE_ADDED stays i; for two files the rows are (2, second) and then (1, first).
            for (int i = FILES.size() - 1; i >= 0; i--) {
                File f = FILES.get(i);
                Map<String, Object> row = new HashMap<>();
                row.put(MediaStore.Audio.Media._ID, i + 1);
                row.put(MediaStore.Audio.Media.DATA, f.getPath());
                row.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
                row.put(MediaStore.Audio.Media.SIZE, String.valueOf(f.length()));
                row.put(MediaStore.Audio.Media.DATE_ADDED, i);
                row.put(MediaStore.Audio.Media.TITLE, f.getName());
                MatrixCursor.RowBuilder b = rows.newRow();
                // Only the columns the caller asked for are filled, in its order; a column this
                // map lacks gets null.
                for (String c : columns) {
                    b.add(row.get(c));
                }
            }
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** An audio file on the device's storage, listed by the media store. */
    private static File audio(String name) throws Exception {
        // External storage is marked as mounted so that its directory can be written and is listed
        // as the device's storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File f = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The content is a short ID3-prefixed text, not playable audio; the test compares only
            // file lengths.
            out.write(("ID3 " + name).getBytes(StandardCharsets.UTF_8));
        }
        AudioStore.FILES.add(f);
        return f;
    }

    /** An H5 page of the app opened as its callers do (TrStatic.openWebPage, toolbar hidden). */
    private static UniWebViewActivity openWebPage(String route) throws InterruptedException {
        Bundle bundle = new Bundle();
        // The route is appended to the app's H5 base URL, so "#/pages/editor/editIndex" opens that
        // page inside the single H5 document.
        bundle.putString("webUrl", AppApplication.h5Url + route);
        bundle.putString("title", "0");
        TrStatic.openWebPage(bundle);
        return next(UniWebViewActivity.class);
    }

    /**
     * A depth-first search that returns the first WebView found under root, or null when there is
     * none.
     */
    private static WebView webView(View root) {
        if (root instanceof WebView) {
            return (WebView) root;
        }
        // The instanceof check in the loop condition ends the loop at once for views that have no
        // children.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static WebView webView(Activity screen) {
        return webView(content(screen));
    }

    /** The script of one route of the app's H5 page (src/main/assets/h5/index.html). */
    private static String pageScript(String route) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("h5/index.html")) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The route is looked up in single quotes, as the route table writes it, and the slice
            // ends at the next line that starts with two spaces and a quote, which is the next
            // route's entry.
            int start = html.indexOf("'" + route + "'");
            return html.substring(start, html.indexOf("\n  '", start + 1));
        }
    }

    /** What the page's script does: call a method of the app's bridge object APP. */
    private static Object bridge(WebView page, String method, String... args) throws Exception {
        Object app = shadowOf(page).getJavascriptInterface("APP");
        // Every parameter is typed as String, so a method is found by its name and the number of
        // arguments given.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = app.getClass().getMethod(method, types);
        // setAccessible lets the reflective call succeed even when the bridge class itself is not
        // public.
        m.setAccessible(true);
        Object answer = m.invoke(app, (Object[]) args);
        // The looper is drained so that UI work the bridge method posts, such as setting the
        // title, has run before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    /** The upload keys in the app's message to the page ({..., "data": [keys]}). */
    private static List<String> keysIn(String message) {
        // The slice keeps everything from the first '{' to the last '}', dropping the javascript:
        // call wrapped around the JSON, e.g. "...doSendMsgToWeb({...})" gives "{...}".
        JsonObject msg = JsonParser.parseString(message.substring(message.indexOf('{'), message.lastIndexOf('}') + 1)).getAsJsonObject();
        List<String> keys = new ArrayList<>();
        msg.getAsJsonArray("data").forEach(k -> keys.add(k.getAsString()));
        return keys;
    }

    /** An album of the signed-in user made through the stand-in (its making is the first test's job). */
    private static String seedAlbum(String name) throws Exception {
        // The name is URL-encoded because album names here are non-ASCII; the answer's data.mId is
        // the new album's id.
        return TestBackend.call("createAlbum?fun=302&name=" + URLEncoder.encode(name, "UTF-8")).getAsJsonObject("data").get("mId").getAsString();
    }

    private static void addPhotos(String albumMId, String keys) throws Exception {
        // Keys are passed as one comma-separated query value without encoding, so they must be
        // URL-safe.
        TestBackend.call("addPhotos?fun=302&albumMId=" + albumMId + "&sImages=" + keys);
    }

    private static byte[] fetch(String url) throws Exception {
        // Reads the whole response, so the bytes can be compared with the file that was uploaded.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * A linear scan of the store's albums; null means no album has that id, which the delete test
     * relies on.
     */
    private static JsonObject album(String mId) {
        synchronized (backend) {
            for (JsonElement e : backend.store().getAsJsonArray("albums")) {
                if (e.getAsJsonObject().get("mId").getAsString().equals(mId)) {
                    return e.getAsJsonObject();
                }
            }
            return null;
        }
    }

    /**
     * Photos are returned in store order, so index 0 is the photo added first.
     */
    private static List<JsonObject> photosOf(String albumMId) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (backend) {
            for (JsonElement e : backend.store().getAsJsonArray("photos")) {
                if (e.getAsJsonObject().get("albumMId").getAsString().equals(albumMId)) {
                    out.add(e.getAsJsonObject());
                }
            }
        }
        return out;
    }

    /** An album's page as a tap on it in the album list opens it (2010). */
    private static ForFrameActivity openAlbum(String name) throws InterruptedException {
        ForFrameActivity albums = openAlbumList();
        // in the album list (the recent photos tab beside it links to the album too)
        tap(find((View) albums.findViewById(R.id.add_album_wrap).getParent(), name));
        ForFrameActivity album = next(ForFrameActivity.class);
        // The album page fills in its title once the album has loaded, so waiting for it means the
        // page is ready.
        waitFor(() -> name.contentEquals(((TextView) album.findViewById(R.id.title)).getText()));
        return album;
    }

    /** The user's photo page (2009, kind 302) switched to its albums tab. */
    private static ForFrameActivity openAlbumList() throws InterruptedException {
        Bundle bundle = new Bundle();
        bundle.putInt("fun", 302);
        bundle.putString("queryUuid", "u1");
        // The page opens through the app's navigator, so next() picks it up as a started activity.
        AppNavigator.openPage(2009, bundle);
        ForFrameActivity page = next(ForFrameActivity.class);
        // The page opens on another tab; tapping this label switches to its albums.
        tap(find(content(page), "相册"));
        return page;
    }

    /** Taps the grid's add cell, chooses images and hands the picker's result back. */
    private static void pick(Activity screen, int requestCode, File... files) throws Exception {
        // the picker ignores a second open within 800 ms of its last one, by a clock that other tests ran on
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        // The field is static, so set() ignores its target and null is passed.
        last.setAccessible(true);
        last.setLong(null, 0L);
        GridView grid = screen.findViewById(R.id.publish_circle_grid);
        // The add cell is the last cell of the grid, after any pictures already chosen.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.notice_pic_grid_item_pic).performClick();
        // The tap posts the opening of a chooser dialog; 100 ms of looper time lets it appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "图片"));
        // Starts made without a request code are skipped, so this is the picker opened by the
        // image option.
        ShadowActivity.IntentForResult picker = nextForResult(screen);
        assertEquals(requestCode, picker.requestCode);
        ArrayList<LocalMedia> media = new ArrayList<>();
        for (File f : files) {
            LocalMedia m = new LocalMedia();
            m.setPath(f.getPath());
            m.setRealPath(f.getPath());
            m.setMimeType("image/png");
            m.setSize(f.length());
            media.add(m);
        }
        // The chosen files are handed back as if the picker had returned RESULT_OK with them.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(media));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps submit, runs the upload screen it starts and hands its result back; returns the newest album. */
    private static JsonObject submit(Activity screen, int button, Class<? extends Activity> loadingScreen) throws InterruptedException {
        screen.findViewById(button).performClick();
        ShadowActivity.IntentForResult upload = nextForResult(screen);
        // The class check makes the test fail at once if submit started some other screen.
        assertEquals(loadingScreen.getName(), upload.intent.getComponent().getClassName());
        // The loading screen is built from the same intent, so it gets the extras the form put
        // there; it is set up but never made visible.
        Activity loading = Robolectric.buildActivity(loadingScreen, upload.intent).setup().get();
        waitFor(loading::isFinishing);
        // The loading screen's result code and intent are delivered to the form, as the system
        // would do when the loading screen finishes.
        shadowOf(screen).receiveResult(upload.intent, shadowOf(loading).getResultCode(), shadowOf(loading).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The newest album is always returned, even after a photo submit, where callers ignore it.
        return last("albums");
    }

    private static JsonObject last(String key) {
        synchronized (backend) {
            JsonElement rows = backend.store().get(key);
            // Reads the last element of the array stored under key, which is the newest row.
            return rows.getAsJsonArray().get(rows.getAsJsonArray().size() - 1).getAsJsonObject();
        }
    }

    private static File image(int color) throws Exception {
        // An 8x8 bitmap of a single colour, saved as a PNG in a unique temp file, so that each
        // call yields different file bytes for each colour.
        Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 s of real time, sleeping 10 ms and then advancing the main looper by
        // 50 ms on each pass, so a 200 ms delayed post runs within about four passes; on timeout
        // it returns quietly and the caller's assertion reports the failure.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Waits for the next screen the app starts, checks its class and builds it. */
    private static <T extends Activity> T next(Class<T> screen) throws InterruptedException {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it took, since
        // getNextStartedActivity removes it from the queue.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull("no screen opened", started[0]);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        // The screen is taken through create, start and resume and then made visible, so isShown()
        // holds for its views.
        ActivityController<T> built = Robolectric.buildActivity(screen, started[0]).setup().visible();
        SCREENS.put(built.get(), built);
        return built.get();
    }

    /** The next screen started for a result (the app's own relaunches have no request code). */
    private static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        ShadowActivity.IntentForResult next;
        do {
            // The loop keeps reading until it finds a start with a real request code, or until the
            // queue is empty and null is returned.
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next != null && next.requestCode == -1);
        return next;
    }

    /** The shown view with exactly this text, once it appears under root. */
    private static View find(View root, String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        waitFor(() -> {
            found.clear();
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            // findViewsWithText matches substrings regardless of case, so only views whose whole
            // text is equal and which are shown are kept; every match is assumed to be a TextView.
            found.removeIf(v -> !text.equals(((TextView) v).getText().toString()) || !v.isShown());
            return !found.isEmpty();
        });
        // The message names the text that never appeared within the wait.
        assertFalse("not shown: " + text, found.isEmpty());
        return found.get(0);
    }

    /** The shown view of this class under root (e.g. the photo viewer's pager). */
    private static <T extends View> T shown(View root, Class<T> type) {
        // A depth-first search that returns the first view of the given type that is shown, or
        // null when there is none.
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = shown(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Closes the screens this test opened, as the system destroys them (they leave EventBus). */
    private static void closeScreens() {
        for (ActivityController<? extends Activity> c : SCREENS.values()) {
            // Screens already destroyed, such as ones the app finished, are skipped, so each
            // controller is destroyed at most once.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // Draining the looper lets the tasks posted during destroy run before the next test
        // begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view, or the nearest parent that takes taps. */
    private static void tap(View target) {
        // A view that is not on screen fails here at once, instead of receiving a tap no user
        // could make.
        assertTrue("not shown", target.isShown());
        // The walk climbs from a text view to the cell or button that owns the click listener.
        while (!target.hasOnClickListeners()) {
            target = (View) target.getParent();
        }
        target.performClick();
        // Idling runs whatever the click posted, including the starting of new screens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen shown again when the one above it closes. */
    private static void backTo(Activity screen) {
        // Pausing and resuming calls the same lifecycle methods the screen gets when the one above
        // it closes.
        SCREENS.get(screen).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View content(Activity activity) {
        // Searches start at the decor view, so they also cover the toolbar and views the activity
        // adds to its window.
        return activity.getWindow().getDecorView();
    }
}
