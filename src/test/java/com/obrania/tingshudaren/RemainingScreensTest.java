/*
 * Robolectric tests that open a set of secondary screens the way the app reaches them, mostly by
 * building a home activity, handing a push payload to PushLauncher and building whatever activity
 * it starts. Each test then drives the screen's views and checks lists, toasts, started intents,
 * results and the records kept by a shared backend. The backend is fetched once for the whole
 * class, and several tests add records to its JSON store and take them out again in finally
 * blocks, so later tests see the store as before. Helpers sign a user in through saved prefs,
 * force RecyclerView layout so rows can be read by position, and find popups as the last child of
 * the content frame. Location, camera and media playback go through Robolectric shadows, including
 * a nested one that captures the location listener so a test can deliver a fix itself.
 */
package com.obrania.tingshudaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.cast.dlna.dmc.DLNACastManager;
import com.example.DLNADemoActivity;
import com.example.threelibrary.video.BigVideoActivity;
import com.example.threelibrary.addnews.SelectMusicActivity;
import com.example.threelibrary.collect.CollectActivity;
import com.example.threelibrary.collect.folder.CollectImgActivity;
import com.example.threelibrary.collect.folder.CollectVideoActivity;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.downList.DownCategoryActivity;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.JsonPrefs;
import com.google.gson.JsonObject;
import com.obrania.backend.BackendStandIn;
import com.obrania.tingshudaren.jiaotang.AddJiaohuiActivity;
import com.obrania.tingshudaren.jiaotang.JiaoHuiActivity;
import com.obrania.tingshudaren.jiaotang.SearchableActivity;
import com.obrania.tingshudaren.jiaotang.SelectAreaActivity;
import com.obrania.tingshudaren.jiaotang.cun.NearByCunActivity;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.songSheet.SongSheetActivity;
import com.example.threelibrary.songSheet.SongSheetDetailActivity;
import com.example.threelibrary.util.MessageBean;
import com.otaliastudios.cameraview.CameraView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.history.HistoryTabsFragment;
import app.push.PushLauncher;
import cn.pedant.SweetAlert.SweetAlertDialog;

import org.fourthline.cling.model.meta.Device;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The remaining screens, each opened the way the code opens it (a push or banner payload, or its caller). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RemainingScreensTest {
    /**
     * Shared by every test in the class; its store() is live JSON that tests both read and mutate,
     * so anything a test adds must be removed before the test ends.
     */
    private static BackendStandIn backend;

    /**
     * Runs once before any test, so every test talks to the same backend instance and sees
     * requests counted by earlier tests in hits().
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestBackend.get();
    }

    /**
     * Every caller goes through the same push route with a fixed title bundle; the assertion makes
     * a launch that went to the wrong screen, or none at all, fail here instead of inside
     * buildActivity.
     */
    private static Intent pushed(Class<? extends Activity> screen) {
        Intent started = pushedFromHome(screen, "{\"title\":\"附近教会\"}");
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The device's location service: the client the app makes keeps its listener; the test hands it the fix it would report. */
    @Implements(AMapLocationClient.class)
    public static class ShadowLocationClient {
        /**
         * The last listener the app registered, or null until setLocationListener runs; tests call
         * it directly to deliver a location fix.
         */
        AMapLocationListener listener;

        /**
         * An empty constructor body keeps the real client from initialising, so creating it in a
         * test needs no location service.
         */
        @Implementation
        protected void __constructor__(Context context) {
        }

        @Implementation
        protected void setLocationListener(AMapLocationListener listener) {
            this.listener = listener;
        }

        /**
         * Options are ignored; nothing in this shadow reads them.
         */
        @Implementation
        protected void setLocationOption(AMapLocationClientOption option) {
        }

        /**
         * No request is made, so the only fix the app ever receives is the one a test passes to
         * the listener.
         */
        @Implementation
        protected void startLocation() {
        }

        /**
         * Also a no-op, so stopping during the activity's teardown has nothing to release.
         */
        @Implementation
        protected void stopLocation() {
        }
    }

    /**
     * instrumentedPackages is what lets Robolectric apply the shadow to a class outside the
     * Android framework; without it the real location client would run.
     */
    @Test
    @Config(shadows = ShadowLocationClient.class, instrumentedPackages = "com.amap.api.location")
    public void nearbyChurchesListTheNearestToTheLocationFixAndAddingOneAsksForAnArea() throws Exception {
        // Permissions are granted before the activity is built, so any permission check made
        // during setup passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        JiaoHuiActivity nearby = Robolectric.buildActivity(JiaoHuiActivity.class, pushed(JiaoHuiActivity.class))
                .setup().visible().get();
        // The fix is built by hand and handed to the captured listener on the next line, as the
        // device would report it.
        AMapLocation fix = new AMapLocation(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.301);
        fix.setLongitude(120.101);
        ((ShadowLocationClient) Shadow.extract(nearby.locationClient)).listener.onLocationChanged(fix);
        ((SmartRefreshLayout) nearby.findViewById(R.id.refreshLayout)).autoLoadMore();
        // The list only fills after the fix is delivered and a load-more is forced.
        RecyclerView list = nearby.findViewById(R.id.recyclerView);
        // Both counts are awaited, because the adapter can already hold 2 items before
        // RecyclerView has bound 2 child views, and getChildAt below needs bound views.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("以马内利堂  西湖区古墩路8号", ((TextView) list.getChildAt(0).findViewById(R.id.remen_title)).getText());
        // A count above zero shows the list came from a request to the backend and not from a
        // local cache.
        assertTrue(backend.hits("nearbyJiaotang") > 0);

        // The add button starts the add screen as a plain start, which is why
        // getNextStartedActivity finds it.
        nearby.findViewById(R.id.add_jiaotang).performClick();
        Intent next = shadowOf(nearby).getNextStartedActivity();
        AddJiaohuiActivity add = Robolectric.buildActivity(AddJiaohuiActivity.class, next).setup().visible().get();
        add.findViewById(R.id.jiaotang_area_tv).performClick();
        // The area picker is started for a result, so its intent comes from the for-result queue,
        // not the plain one.
        Intent forArea = shadowOf(add).getNextStartedActivityForResult().intent;
        SelectAreaActivity area = Robolectric.buildActivity(SelectAreaActivity.class, forArea).setup().visible().get();
        // Leaving with the back button in the title bar before any area is chosen must not close
        // the picker.
        area.findViewById(R.id.title_left).performClick();
        // Idling runs the posted work, so the toast shows before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
        assertFalse(area.isFinishing());
    }

    /**
     * Walks the same path as the previous test, but keeps each controller so the three screens can
     * be torn down afterwards.
     */
    @Test
    @Config(shadows = ShadowLocationClient.class, instrumentedPackages = "com.amap.api.location")
    public void theAreaPickersSearchBarOpensThePlaceSearchWithItsPosition() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // No fix is delivered in this test, so whatever TrStatic holds is what the picker passes
        // on.
        ActivityController<JiaoHuiActivity> nearby = Robolectric.buildActivity(JiaoHuiActivity.class, pushed(JiaoHuiActivity.class))
                .setup().visible();
        nearby.get().findViewById(R.id.add_jiaotang).performClick();
        ActivityController<AddJiaohuiActivity> add = Robolectric.buildActivity(AddJiaohuiActivity.class,
                shadowOf(nearby.get()).getNextStartedActivity()).setup().visible();
        add.get().findViewById(R.id.jiaotang_area_tv).performClick();
        ActivityController<SelectAreaActivity> area = Robolectric.buildActivity(SelectAreaActivity.class,
                shadowOf(add.get()).getNextStartedActivityForResult().intent).setup().visible();
        // The finally block destroys the screens in the reverse order they were created, and it
        // runs even when an assertion fails, so later tests do not inherit live screens.
        try {
            View search = area.get().findViewById(R.id.search);
            assertTrue(search.isShown());
            search.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(area.get()).getNextStartedActivityForResult();
            assertEquals(SearchableActivity.class.getName(), started.intent.getComponent().getClassName());
            // The test expects the search to be started with request code 10.
            assertEquals(10, started.requestCode);
            // The delta of 0 demands exact equality with the shared static coordinates; a missing
            // extra reads as NaN and so fails against any real coordinate.
            assertEquals(TrStatic.latitude, started.intent.getDoubleExtra("lat", Double.NaN), 0);
            assertEquals(TrStatic.longitude, started.intent.getDoubleExtra("lng", Double.NaN), 0);
        } finally {
            area.pause().stop().destroy();
            add.pause().stop().destroy();
            nearby.pause().stop().destroy();
        }
    }

    @Test
    public void theCameraScreenOpensTheCamera() throws Exception {
        // the device's part: a back camera with its video profile, and the user's leave to use it and the microphone
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Registers camera id 0 as a back-facing camera, so the camera view finds a camera to
        // open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // A video profile for camera 0 at low quality; the numbers only need to be accepted by the
        // camera code.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW,
                ShadowCamcorderProfile.createProfile(10, 0, 2, 2, 192000, 15, 176, 144, 3, 12200, 8000, 1));
        // Camera and microphone permissions were granted first, so the screen can open the camera
        // straight away.
        CameraActivity screen = Robolectric.buildActivity(CameraActivity.class, pushed(CameraActivity.class)).setup().visible().get();
        CameraView camera = screen.findViewById(R.id.camera);
        // Opening is awaited because the camera view opens in the background; the next line checks
        // it actually opened.
        TestBackend.waitFor(camera::isOpened);
        assertTrue(camera.isOpened());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.capturePicture).getVisibility());
    }

    @Test
    public void myWorksListsTheUsersWorksAndDeletesADraft() throws Exception {
        // The user record is saved under "userinfo", the same setup signIn performs, so requests
        // carry uuid u1.
        UserInfo user = new UserInfo();
        user.setUuid("u1");
        JsonPrefs.putObject(RuntimeEnvironment.getApplication(), "userinfo", user);
        MyListActivity works = Robolectric.buildActivity(MyListActivity.class, pushed(MyListActivity.class))
                .setup().visible().get();
        RecyclerView list = works.findViewById(R.id.recyclerView);
        // As above, both the item count and the bound child count are awaited before rows are
        // read.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("未完的诗", ((TextView) list.getChildAt(0).findViewById(R.id.remen_title)).getText());
        // Only the first work shows a delete control; the test expects the second one's to be
        // GONE.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.del).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.del).getVisibility());

        // Deleting asks for confirmation in a SweetAlertDialog, so the confirm button of the
        // latest dialog is clicked.
        list.getChildAt(0).findViewById(R.id.del).performClick();
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // After the delete succeeds only one row remains, and that row has no delete control.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.del).getVisibility());
        // Checks on the backend itself that its second works record now has status 1.
        assertEquals(1, backend.store().getAsJsonArray("works").get(1).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void musicPickerReturnsTheTrackTapped() throws Exception {
        // Every data source reports a duration of 1000 ms and no preparation delay, so the preview
        // player can prepare any track URL; without a provider the shadow has no media info for
        // the source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SelectMusicActivity picker = Robolectric.buildActivity(SelectMusicActivity.class, pushed(SelectMusicActivity.class))
                .setup().visible().get();
        ListView list = picker.findViewById(R.id.music_listview);
        TestBackend.waitFor(() -> list.getChildCount() == 2);
        // Taps the second track, which should mark that row checked.
        list.getChildAt(1).findViewById(R.id.item_music_lay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.music_check).getVisibility());

        // Done returns the checked track as the activity result, carrying both its name and its
        // URL on the backend.
        picker.findViewById(R.id.music_done).performClick();
        assertTrue(picker.isFinishing());
        Intent track = shadowOf(picker).getResultIntent();
        assertEquals("安静的河边", track.getStringExtra("bgmName"));
        assertEquals(backend.baseUrl() + "/audio/bgm2.wav", track.getStringExtra("bgmUrl"));
    }

    @Test
    public void castHandsTheVideoToADeviceFoundBySearch() {
        DLNADemoActivity cast = Robolectric.buildActivity(DLNADemoActivity.class, pushed(DLNADemoActivity.class))
                .setup().visible().get();
        // Casting before any search gives the "device is null" toast and casts nothing.
        cast.findViewById(R.id.start_cast).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("device为空", ShadowToast.getTextOfLatestToast());

        // A search is started, then a device is added to the manager singleton by hand; the next
        // cast sends it the video URL, which the device keeps.
        cast.findViewById(R.id.start_search).performClick();
        Device tv = new Device("客厅电视");
        DLNACastManager.getInstance().addDevice(tv);
        cast.findViewById(R.id.start_cast).performClick();
        assertEquals(backend.baseUrl() + "/media/sermon.mp4", tv.getCastUrl());
    }

    @Test
    public void webDemoLoadsTheServersPage() {
        // Built without visible(); loading the URL needs only the setup lifecycle.
        WebDemoActivity demo = Robolectric.buildActivity(WebDemoActivity.class, pushed(WebDemoActivity.class)).setup().get();
        // The screen loads the backend's base URL, read back through the WebView shadow.
        assertEquals(backend.baseUrl(), shadowOf((WebView) demo.webView).getLastLoadedUrl());
    }

    @Test
    public void dWebViewLoadsTheAddressItIsGiven() {
        // The address is passed only through the "webUrl" extra.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DWebViewActivity.class).putExtra("webUrl", backend.baseUrl() + "/article/a1");
        DWebViewActivity page = Robolectric.buildActivity(DWebViewActivity.class, open).setup().get();
        assertEquals(backend.baseUrl() + "/article/a1", shadowOf((WebView) page.findViewById(R.id.d_webview)).getLastLoadedUrl());
    }

    /**
     * Saves a user with uuid u1 under "userinfo", which the collect records made by collected()
     * also carry.
     */
    private static void signIn() {
        UserInfo user = new UserInfo();
        user.setUuid("u1");
        JsonPrefs.putObject(RuntimeEnvironment.getApplication(), "userinfo", user);
    }

    /**
     * Returns the row view at a position, forcing measure and layout first so the ViewHolder is
     * bound even when the list has not been laid out.
     */
    private static View row(RecyclerView list, int position) {
        // measure(0, 0) passes UNSPECIFIED specs, and the fixed 1080 by 4000 layout then gives
        // room for many rows; a position whose row falls below 4000 px has no holder and yields
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens 我的收藏 and taps the chip of that title. */
    private static <T extends Activity> T chip(String title, Class<T> screen) throws InterruptedException {
        // 我的收藏 is opened with no intent; its category chips come from the backend.
        CollectActivity all = Robolectric.buildActivity(CollectActivity.class).setup().visible().get();
        RecyclerView chips = all.findViewById(R.id.categoryRecyclerView);
        // More than one chip is awaited so the list holds more than a single entry before the
        // titles are searched.
        TestBackend.waitFor(() -> chips.getAdapter().getItemCount() > 1);
        // Every chip whose title matches is clicked; if none matches, no activity is started and
        // the assertion below fails on a null intent.
        for (int i = 0; i < chips.getAdapter().getItemCount(); i++) {
            if (title.equals(((TextView) row(chips, i).findViewById(R.id.remen_title)).getText().toString())) {
                row(chips, i).findViewById(R.id.parent).performClick();
            }
        }
        Intent next = shadowOf(all).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().visible().get();
    }

    @Test
    public void theVideoChipListsACollectedVideoAndPlaysIt() throws Exception {
        signIn();
        // collected() returns the very object stored in the backend, so adding vIndex here also
        // changes the stored record.
        JsonObject video = collected("va1", "1", "第二讲 盐和光");
        video.addProperty("vIndex", 1);
        try {
            CollectVideoActivity videos = chip("视频", CollectVideoActivity.class);
            RecyclerView list = videos.findViewById(R.id.recyclerView);
            TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1);
            assertEquals("第二讲 盐和光", ((TextView) row(list, 0).findViewById(R.id.remen_title)).getText().toString());
            row(list, 0).findViewById(R.id.parent).performClick();
            // A one-element array lets the lambda store the intent it polled.
            Intent[] play = new Intent[1];
            // Each poll consumes one started intent from the application; the wait ends at the
            // first one for BigVideoActivity, and any other intent is dropped on the way.
            TestBackend.waitFor(() -> (play[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                    && BigVideoActivity.class.getName().equals(play[0].getComponent().getClassName()));
                        assertEquals(backend.baseUrl() + "/media/sermon.mp4", play[0].getStringExtra("videoUrl"));
        } finally {
            // Removes the same object again, so later tests see the collects array as it was.
            backend.store().getAsJsonArray("collects").remove(video);
        }
    }

    /**
     * Builds a collect record for user u1 whose collectId and parentMId are both the given id, and
     * appends it to the backend's collects array.
     */
    private static JsonObject collected(String id, String type, String title) {
        JsonObject c = new JsonObject();
        for (String[] kv : new String[][]{{"uuid", "u1"}, {"collectId", id}, {"collectType", type}, {"title", title}, {"parentMId", id}}) {
            c.addProperty(kv[0], kv[1]);
        }
        // The array is created on first use, so the first test to add a collect still has
        // somewhere to put it.
        if (!backend.store().has("collects")) {
            backend.store().add("collects", new com.google.gson.JsonArray());
        }
        backend.store().getAsJsonArray("collects").add(c);
        return c;
    }

    /**
     * Returns whatever view was added last to the activity's content frame; tests call it right
     * after the tap that shows a popup.
     */
    private static View lastPopup(Activity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void theImageChipListsACollectedPhotoAndItsViewerUncollectsIt() throws Exception {
        signIn();
        JsonObject photo = collected("p9", "26", "复活节合影");
        try {
            CollectImgActivity images = chip("图片", CollectImgActivity.class);
            RecyclerView list = images.findViewById(R.id.recyclerView);
            TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1);
            assertEquals("复活节合影", ((TextView) row(list, 0).findViewById(R.id.remen_title)).getText().toString());
            row(list, 0).findViewById(R.id.parent).performClick();
            // The more button opens a second popup, so lastPopup is called again to reach the
            // newer action list.
            lastPopup(images).findViewById(R.id.more_fun).performClick();
            RecyclerView actions = lastPopup(images).findViewById(R.id.recyclerView);
            assertEquals("取消收藏", ((TextView) row(actions, 0).findViewById(R.id.remen_title)).getText().toString());
            row(actions, 0).findViewById(R.id.parent).performClick();
            // Uncollecting must both empty the screen's list and drop the record from the backend
            // store.
            TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 0 && !backend.store().getAsJsonArray("collects").contains(photo));
            assertEquals(0, list.getAdapter().getItemCount());
            assertFalse(backend.store().getAsJsonArray("collects").contains(photo));
        } finally {
            backend.store().getAsJsonArray("collects").remove(photo);
        }
    }

    /**
     * findViewsWithText matches any view whose text contains the given text, ignoring case, and
     * the last match is clicked; no match throws on the empty list.
     */
    private static void tapInPopup(Activity screen, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        lastPopup(screen).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
        // Idling runs the posted work of the click before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDownloadListShowsASavedImageAndALongPressDeletesIt() throws Exception {
        // A real temp file is used so the deletion can be proven with exists().
        java.io.File image = java.io.File.createTempFile("down", ".jpg");
        // Downloaded images are listed from this cache key, so the saved path becomes the list's
        // only row.
        TrStatic.saveCacheObject("mydonwImgList", new java.util.ArrayList<>(java.util.Collections.singletonList(image.getPath())));
        DownCategoryActivity downs = Robolectric.buildActivity(DownCategoryActivity.class, pushed(DownCategoryActivity.class))
                .setup().visible().get();
        // The list view is looked up only after it exists, since it appears some time after setup.
        TestBackend.waitFor(() -> downs.findViewById(R.id.recyclerView) != null);
        RecyclerView list = downs.findViewById(R.id.recyclerView);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("下载的第1个图片", ((TextView) row(list, 0).findViewById(R.id.remen_title)).getText().toString());
        assertTrue(backend.hits("getDownCategory") > 0);

        // A long press asks for confirmation in a popup, and the 确定 tap confirms it; the row, the
        // file and the cached path must all be gone afterwards.
        row(list, 0).findViewById(R.id.parent).performLongClick();
        tapInPopup(downs, "确定");
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(image.exists());
        assertTrue(TrStatic.getCacheList("mydonwImgList", String.class).isEmpty());
    }

    @Test
    public void browseHistoryListsAnOpenedPostAndReopensIt() throws Exception {
        signIn();
        // The post is opened with its id, mId and fun extras; opening it should make the backend
        // record a view of s3.
        Intent post = new Intent(RuntimeEnvironment.getApplication(), SuperDetailActivity.class)
                .putExtra("id", 3).putExtra("mId", "s3").putExtra("fun", 2);
        // The controller is not kept; only the view it records in the backend store matters.
        Robolectric.buildActivity(SuperDetailActivity.class, post).setup().visible();
        TestBackend.waitFor(() -> backend.store().has("squareViews") && backend.store().getAsJsonArray("squareViews").toString().contains("s3"));

        // A plain BaseActivity hosts the history fragment; commitNow adds it synchronously, before
        // the list is looked up.
        com.example.threelibrary.BaseActivity host = Robolectric.buildActivity(com.example.threelibrary.BaseActivity.class).setup().visible().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HistoryTabsFragment()).commitNow();
        TestBackend.waitFor(() -> host.findViewById(R.id.historyRecyclerView) != null);
        RecyclerView list = host.findViewById(R.id.historyRecyclerView);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The first history row is the post opened above, and tapping it reopens the detail screen
        // with the same mId.
        assertEquals("分享一首诗歌：奇异恩典", ((TextView) row(list, 0).findViewById(R.id.simple_title)).getText().toString());
        row(list, 0).findViewById(R.id.parent).performClick();
        Intent again = shadowOf(host).getNextStartedActivity();
        assertEquals(SuperDetailActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("s3", again.getStringExtra("mId"));
    }

    /** A push payload handed on by the home screen (HomeActivity passes itself to PushLauncher). */
    private static Intent pushedFromHome(Class<? extends Activity> screen, String bundle) {
        // Plays the home screen's part: the payload names the target class in data.activity and
        // splices the bundle text in as raw JSON, so the bundle must be a valid JSON object; the
        // returned intent is null if nothing was started.
        Activity home = Robolectric.buildActivity(com.example.threelibrary.BaseActivity.class).setup().get();
        PushLauncher.launch(home, "{\"typeCode\":1,\"data\":{\"activity\":\"" + screen.getName() + "\",\"bundle\":" + bundle + "}}");
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * An EventBus subscriber that keeps the last MessageBean posted while it is registered.
     */
    public static class Posted {
        /**
         * Null until a message arrives.
         */
        MessageBean last;

        /**
         * With EventBus's default posting thread mode, a message posted during the click is
         * delivered before performClick returns.
         */
        @Subscribe
        public void on(MessageBean message) {
            last = message;
        }
    }

    @Test
    public void nearbyVillagesListTheNewestAndATapPostsTheChoice() throws Exception {
        // Opened with its own push payload title instead of the fixed one pushed() uses.
        NearByCunActivity nearby = Robolectric.buildActivity(NearByCunActivity.class,
                pushedFromHome(NearByCunActivity.class, "{\"title\":\"附近的村庄\"}"))
                .setup().visible().get();
        RecyclerView list = nearby.findViewById(R.id.categoryRecyclerView);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Finds the village with the largest id in the backend store; for ids 3, 7 and 5 it keeps
        // 7, and on a tie the first one stays.
        JsonObject newest = null;
        for (com.google.gson.JsonElement e : backend.store().getAsJsonArray("cuns")) {
            newest = newest == null || e.getAsJsonObject().get("id").getAsInt() > newest.get("id").getAsInt() ? e.getAsJsonObject() : newest;
        }
        assertEquals(newest.get("name").getAsString(), ((TextView) row(list, 0).findViewById(R.id.item_title)).getText().toString());
        Posted posted = new Posted();
        // Registering only around the click, and unregistering in finally, keeps this subscriber
        // off the default bus for later tests.
        EventBus.getDefault().register(posted);
        try {
            row(list, 0).findViewById(R.id.parent).performClick();
        } finally {
            EventBus.getDefault().unregister(posted);
        }
        // The test expects the choice to be posted with code 10012 and the newest village's mId,
        // and the screen to close.
        assertEquals(10012, (int) posted.last.getCode());
        assertEquals(newest.get("mId").getAsString(), ((SuperBean) posted.last.getData()).getmId());
        assertTrue(nearby.isFinishing());
    }

    @Test
    public void theSongSheetsTabListsMySheetsAndOpensOne() throws Exception {
        signIn();
        // The sheet belongs to u1 and has fun "4", the same value the push bundle passes below as
        // fun_int.
        JsonObject sheet = new com.google.gson.Gson().fromJson(
                "{\"id\":901,\"mId\":\"fs901\",\"uuid\":\"u1\",\"fun\":\"4\",\"name\":\"晨祷诗歌\",\"items\":[]}", JsonObject.class);
        // This relies on the store already holding a folders array; the sheet is removed again in
        // finally.
        backend.store().getAsJsonArray("folders").add(sheet);
        try {
            SongSheetActivity sheets = Robolectric.buildActivity(SongSheetActivity.class,
                    pushedFromHome(SongSheetActivity.class, "{\"fun_int\":\"4\"}")).setup().visible().get();
            TestBackend.waitFor(() -> sheets.findViewById(R.id.recyclerView) != null);
            RecyclerView list = sheets.findViewById(R.id.recyclerView);
            TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1);
            // Idling runs any pending posts so the row's views hold their text before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("晨祷诗歌", ((TextView) row(list, 0).findViewById(R.id.simple_title)).getText().toString());
            row(list, 0).findViewById(R.id.parent).performClick();
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(SongSheetDetailActivity.class.getName(), open.getComponent().getClassName());
            // The detail screen receives the sheet's mId through the "folder_mId" extra.
            assertEquals("fs901", open.getStringExtra("folder_mId"));
        } finally {
            backend.store().getAsJsonArray("folders").remove(sheet);
        }
    }
}
