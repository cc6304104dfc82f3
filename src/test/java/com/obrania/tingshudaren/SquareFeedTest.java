/*
 * Exercises the topic page's square feed and the follow button in Robolectric, against a backend
 * shared by the whole class whose JSON store the tests both read and edit directly. Each test
 * opens a topic through openTopic, acts on the rendered rows, then polls with waitFor until the
 * store and the views both show the change. Every helper that reads the store locks on the backend
 * object, and test edits to the store are made under the same lock. Tests that add posts, comments
 * or flags undo them in finally blocks, so later tests start from the seeded data. The screen
 * field holds the one topic screen that closeScreen tears down after each test.
 */
package com.obrania.tingshudaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.login.LoginActivity;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.JsonPrefs;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.obrania.backend.BackendStandIn;

import app.comment.SquarePresenter;
import app.square.CategoryFragment;

import java.net.URLEncoder;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The topic page (2005) with its square feed, and following the topic. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SquareFeedTest {
    /**
     * Obtained once per class from TestBackend.get(). Its store holds the seeded users, posts and
     * topics that the assertions compare against.
     */
    private static BackendStandIn backend;
    /**
     * Set only by openTopic. Any other screen a test opens, such as the album page or the login
     * page, is closed by that test.
     */
    private ActivityController<ForFrameActivity> screen;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestBackend.get();
    }

    @Before
    public void logIn() {
        // Before each test, copies the store's user into the "userinfo" preference so the app
        // treats the session as signed in. The Gson object is passed to fastjson through its
        // string form.
        JsonPrefs.putObject(RuntimeEnvironment.getApplication(), "userinfo",
                JSON.parseObject(backend.store().get("user").toString()));
    }

    /** Closes the screen, so the next test's screens start from the application again. */
    @After
    public void closeScreen() {
        if (screen != null) {
            // Stays null in a test that never calls openTopic, so nothing is torn down then.
            screen.pause().stop().destroy();
        }
    }

    /** Opens topic mId the way the app does: router 2005 → ForFrameActivity → CategoryFragment. */
    private CategoryFragment openTopic(String mId) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("mId", mId);
        // The router starts the activity on the application. Robolectric only records that intent,
        // so the intent is read back and the activity is built by hand from it.
        AppNavigator.openPage(2005, bundle);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ForFrameActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs create, start and resume, and visible() attaches the window, so rows get
        // laid out and clicks reach them.
        screen = Robolectric.buildActivity(ForFrameActivity.class, started).setup().visible();
        ForFrameActivity activity = screen.get();
        CategoryFragment fragment = (CategoryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Until the first page has arrived and the follow button exists, the row lookups would
        // return null. waitFor gives up silently after 10 seconds, so a timeout only shows up
        // later as a failed assertion.
        waitFor(() -> fragment.listAdapter.adapter.getItemCount() > 0 && fragment.followButton != null);
        return fragment;
    }

    /**
     * Returns the first element whose mId matches, or null when none does. The object is the live
     * one inside the store, so adding a property to it changes the store.
     */
    private static JsonObject stored(String array, String mId) {
        synchronized (backend) {
            for (JsonElement e : backend.store().getAsJsonArray(array)) {
                if (e.getAsJsonObject().get("mId").getAsString().equals(mId)) {
                    return e.getAsJsonObject();
                }
            }
            return null;
        }
    }

    /** The row of the post with this text as the list shows it. */
    private static View row(CategoryFragment fragment, String summary) {
        RecyclerView list = fragment.listAdapter.recyclerView;
        // Only the attached children are scanned. A row that has not been laid out yet, or was
        // removed, yields null, which is what the deletion waits rely on.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.content);
            if (content != null && summary.equals(content.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Lays the feed's list out tall enough for all its rows. */
    private static RecyclerView showAllRows(SquarePresenter feed) {
        RecyclerView list = feed.recyclerView;
        // A height of 100,000 px with EXACTLY mode makes the list lay out every loaded row as a
        // child, not just the ones a phone-sized screen would show.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100_000);
        return list;
    }

    /** Runs the main looper, clock included (the feed posts delayed work), until done holds. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 10 ms of real time, which gives work running off the main thread time
        // to finish. It then advances the main looper clock by 50 ms so delayed posts run. The
        // loop ends after 10 wall-clock seconds without failing.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Taps the entry (or the row holding it) with exactly this text in the popup on top of the activity. */
    private static void tapInPopup(Activity activity, String text) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ArrayList<View> found = new ArrayList<>();
        // The content view's last child is the view added most recently, which is the popup.
        // findViewsWithText also matches substrings, so the stream keeps only exact matches. get()
        // throws if none is found.
        content.getChildAt(content.getChildCount() - 1).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View target = found.stream().filter(v -> text.equals(((TextView) v).getText().toString())).findFirst().get();
        // The text is often a plain label inside a clickable row, so the loop climbs parents until
        // it reaches a view with a click listener.
        while (!target.hasOnClickListeners()) {
            target = (View) target.getParent();
        }
        target.performClick();
        // Runs the work the click posted, for example showing a confirmation popup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int storedPosts(String topic) {
        synchronized (backend) {
            int n = 0;
            for (JsonElement e : backend.store().getAsJsonArray("squares")) {
                // Counts every stored post whose secondCategoryMId equals the topic, which is the
                // size a fully loaded feed must reach.
                n += topic.equals(e.getAsJsonObject().get("secondCategoryMId").getAsString()) ? 1 : 0;
            }
            return n;
        }
    }

    @Test
    public void feedListsLikesReportsDeletesAndOpensPosts() throws Exception {
        CategoryFragment topic = openTopic("t1");
        SquarePresenter feed = topic.listAdapter;
        // The first request returns exactly one page, and s1 comes first.
        assertEquals(BackendStandIn.PAGE_SIZE, feed.squares.size());
        assertEquals("s1", feed.squares.get(0).getmId());
        TestBackend.screenshot(topic.getActivity(), "square-feed");

        View post = row(topic, stored("squares", "s1").get("summary").getAsString());
        TextView count = post.findViewById(R.id.likes_total);
        int likes = stored("squares", "s1").get("likes_total").getAsInt();
        // Tapping the unliked icon sends a like. The wait is on the store, because the count label
        // may update before the server does. For example, 5 likes becomes 6 here and goes back to
        // 5 below.
        post.findViewById(R.id.unLike).performClick();
        waitFor(() -> stored("squares", "s1").get("likes_total").getAsInt() == likes + 1);
        assertEquals(View.VISIBLE, post.findViewById(R.id.liked).getVisibility());
        assertEquals("" + (likes + 1), count.getText().toString());
        assertTrue(stored("squares", "s1").getAsJsonArray("likedBy").contains(new JsonPrimitive("u1")));
        // Tapping the liked icon reverses the like, which restores the seed count without any
        // cleanup.
        post.findViewById(R.id.liked).performClick();
        waitFor(() -> stored("squares", "s1").get("likes_total").getAsInt() == likes);
        assertEquals(View.VISIBLE, post.findViewById(R.id.unLike).getVisibility());
        assertEquals("" + likes, count.getText().toString());
        assertEquals(likes, stored("squares", "s1").get("likes_total").getAsInt());

        // Opens the report dialog and confirms it. The toast text then signals that the server
        // accepted the report.
        post.findViewById(R.id.report).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray reports = backend.store().getAsJsonArray("reports");
        // The new report is checked as the last entry of the reports array.
        assertEquals("s1", reports.get(reports.size() - 1).getAsJsonObject().get("mId").getAsString());

        String mine = stored("squares", "s2").get("summary").getAsString();
        // s1's row hides the more_fun menu while s2's row, named mine, shows it.
        assertEquals(View.GONE, post.findViewById(R.id.more_fun).getVisibility());
        row(topic, mine).findViewById(R.id.more_fun).performClick();
        // The same text is tapped twice. Each tap goes to the topmost child of the content view,
        // so the second tap reaches whatever popup the first one left on top.
        tapInPopup(topic.getActivity(), "删除");
        tapInPopup(topic.getActivity(), "删除");
        // Both conditions are needed: the store must lose s2, and the feed must also drop its row.
        waitFor(() -> stored("squares", "s2") == null && row(topic, mine) == null);
        assertTrue(feed.squares.stream().noneMatch(s -> s.getmId().equals("s2")));

        // Tapping s1's row must start the detail page with the post's mId and the numeric id 1.
        post.performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SuperDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("s1", detail.getStringExtra("mId"));
        assertEquals(1, detail.getIntExtra("id", 0));
        SuperDetailActivity page = Robolectric.buildActivity(SuperDetailActivity.class, detail).setup().visible().get();
        TextView content = page.header.detailView.findViewById(R.id.content);
        // The detail header fills its text only after its own request, hence the wait.
        waitFor(() -> content.getText().length() > 0);
        assertEquals(stored("squares", "s1").get("summary").getAsString(), content.getText().toString());

        // a comment there raises the count the post's row shows once the feed is pulled again
        String summary = content.getText().toString();
        // The comment count and comments size are recorded first so that the finally block can
        // restore both.
        int discussed = stored("squares", "s1").get("discuss_total").getAsInt();
        JsonArray comments = backend.store().getAsJsonArray("comments");
        int before = comments.size();
        ((TextView) page.findViewById(R.id.msg_edit_text)).setText("阿们");
        page.findViewById(R.id.submit).performClick();
        try {
            waitFor(() -> stored("squares", "s1").get("discuss_total").getAsInt() == discussed + 1);
            // The row keeps the count it was bound with, so the feed is refreshed to pull the new
            // count. For example, 3 becomes 4.
            feed.refreshLayout.autoRefresh();
            waitFor(() -> row(topic, summary) != null && ("" + (discussed + 1)).equals(
                    ((TextView) row(topic, summary).findViewById(R.id.discuss_total)).getText().toString()));
            assertEquals("" + (discussed + 1), ((TextView) row(topic, summary).findViewById(R.id.discuss_total)).getText().toString());
        } finally {
            synchronized (backend) {
                // Deletes from index before onward, which removes exactly the comments this test
                // appended, even if an assertion failed.
                while (comments.size() > before) {
                    comments.remove(before);
                }
                stored("squares", "s1").addProperty("discuss_total", discussed);
            }
        }
    }

    @Test
    public void aPhotoPostShowsItsPhotosAndAnAlbumPostsLinkOpensTheAlbum() throws Exception {
        JsonArray squares = backend.store().getAsJsonArray("squares");
        // Everything appended after this index is deleted in the finally block, whether it came
        // from postSquare or from the hand-made album post.
        int posts = squares.size();
        // The album is created through the backend's own API, and its mId is read from the
        // answer's data object.
        String album = TestBackend.call("createAlbum?fun=302&name=" + URLEncoder.encode("青年团契", "UTF-8")).getAsJsonObject("data").get("mId").getAsString();
        try {
            // A post carrying two image paths, so its row's photo list must hold 2 items.
            TestBackend.call("postSquare?secondCategoryMId=t1&summary=" + URLEncoder.encode("退修会照片", "UTF-8") + "&sImages=17/article/a1,17/article/a2");
            // Copies s3 as a template and overrides the fields of an album post: stype 4 plus the
            // album's name, mId and fun. It gets its own id and mId so it cannot be confused with
            // s3.
            JsonObject albumPost = stored("squares", "s3").deepCopy();
            albumPost.addProperty("id", 900);
            albumPost.addProperty("mId", "s900");
            albumPost.addProperty("summary", "相册里添了新照片");
            albumPost.addProperty("createTime", System.currentTimeMillis());
            albumPost.addProperty("stype", 4);
            albumPost.addProperty("albumMsg", "青年团契");
            albumPost.addProperty("albumMId", album);
            albumPost.addProperty("albumFun", 302);
            synchronized (backend) {
                // The album post is put straight into the store under the lock, bypassing the API.
                squares.add(albumPost);
            }
            CategoryFragment topic = openTopic("t1");
            RecyclerView photos = row(topic, "退修会照片").findViewById(R.id.itemRecyclerView);
            assertTrue(photos.isShown());
            assertEquals(2, photos.getAdapter().getItemCount());
            View link = row(topic, "相册里添了新照片").findViewById(R.id.album_msg);
            assertTrue(link.isShown());
            // The album link opens another ForFrameActivity, whose title fills in with the album
            // name once it has loaded.
            link.performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ForFrameActivity.class.getName(), started.getComponent().getClassName());
            ActivityController<ForFrameActivity> albumScreen = Robolectric.buildActivity(ForFrameActivity.class, started).setup().visible();
            TextView title = albumScreen.get().findViewById(R.id.title);
            waitFor(() -> "青年团契".contentEquals(title.getText()));
            assertEquals("青年团契", title.getText().toString());
            albumScreen.pause().stop().destroy();
        } finally {
            synchronized (backend) {
                while (squares.size() > posts) {
                    squares.remove(posts);
                }
                // JsonArray.remove(JsonElement) drops the first element equal to the album found
                // by mId.
                backend.store().getAsJsonArray("albums").remove(stored("albums", album));
            }
        }
    }

    @Test
    public void followAndUnfollowTheTopic() throws Exception {
        CategoryFragment topic = openTopic("t2");
        TextView title = topic.headerView.findViewById(R.id.item_title);
        assertEquals("诗歌分享", title.getText().toString());
        // Topic t2 starts out not followed by the signed-in user, so the button shows the
        // unfollowed text.
        assertEquals("关注", topic.followButton.getText().toString());

        topic.followButton.performClick();
        // The wait requires the button text and the stored follow together, so neither one can lag
        // behind the other.
        waitFor(() -> "已关注".equals(topic.followButton.getText().toString()) && follows("u1", "t2"));
        assertTrue(follows("u1", "t2"));
        assertEquals("已关注", topic.followButton.getText().toString());

        topic.followButton.performClick();
        waitFor(() -> "关注".equals(topic.followButton.getText().toString()) && !follows("u1", "t2"));
        assertFalse(follows("u1", "t2"));
        assertEquals("关注", topic.followButton.getText().toString());
    }

    /** Whether the store keeps that the user follows the topic. */
    static boolean follows(String uuid, String topic) {
        synchronized (backend) {
            // Matches on the compact JSON text that Gson's toString produces. The follow entry
            // must therefore have exactly uuid then friendUuid, in that order, with no other
            // properties.
            return backend.store().has("follows") && backend.store().getAsJsonArray("follows").toString()
                    .contains("{\"uuid\":\"" + uuid + "\",\"friendUuid\":\"" + topic + "\"}");
        }
    }

    @Test
    public void loadMoreAppendsOlderPostsUntilTheFeedEnds() throws Exception {
        SquarePresenter feed = openTopic("t1").listAdapter;
        // The number of posts the feed must reach once every page has loaded.
        int total = storedPosts("t1");
        showAllRows(feed); // scrolled to the end of the first page
        // autoLoadMore returns true when it starts a load. Loading repeats until the feed sets
        // noMoreData.
        assertTrue(feed.refreshLayout.autoLoadMore());
        waitFor(() -> feed.noMoreData);
        assertEquals(total, feed.squares.size());
        // each row shows its own post, after the topic's header
        RecyclerView list = showAllRows(feed);
        // Headers come before the posts in the adapter, so they are subtracted from the layout
        // position. With 1 header, position 3 shows squares[2].
        int headers = ((WrapRecyclerView) list).wrapperAdapter.headerViews.size();
        for (int i = 0; i < list.getChildCount(); i++) {
            int post = list.getChildLayoutPosition(list.getChildAt(i)) - headers;
            if (post >= 0) {
                assertEquals(feed.squares.get(post).getSummary(), ((TextView) list.getChildAt(i).findViewById(R.id.content)).getText().toString());
            }
        }
        // The distinct mIds add up to the total, so no page was loaded twice.
        assertEquals(total, feed.squares.stream().map(s -> s.getmId()).distinct().count());
        int requests = backend.hits("squareList");
        // With noMoreData set, autoLoadMore refuses to start, and a further second of looper time
        // sends no squareList request.
        assertFalse(feed.refreshLayout.autoLoadMore());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(requests, backend.hits("squareList"));

        // a pull to refresh starts the feed over, and load-more pages through it again
        feed.refreshLayout.autoRefresh();
        // The refresh replaces the list with a single page. Load-more then grows it beyond that
        // page again.
        waitFor(() -> feed.squares.size() == BackendStandIn.PAGE_SIZE);
        assertTrue(feed.refreshLayout.autoLoadMore());
        waitFor(() -> feed.squares.size() > BackendStandIn.PAGE_SIZE);
        assertTrue(feed.squares.size() > BackendStandIn.PAGE_SIZE);
    }

    @Test
    public void superAdminDeletesAnyPostAndChangesAPostersAvatar() throws Exception {
        // The flag is set on the store's user before signing in, so the login answer carries it.
        // The finally block removes it.
        backend.store().getAsJsonObject("user").addProperty("superAdmin", 1);
        try {
            // signed in through the login screen, which keeps the server's answer
            TrStatic.logout();
            ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class).setup().visible();
            LoginActivity login = loginScreen.get();
            ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
            ((TextView) login.findViewById(R.id.tel)).setText("13800000001");
            ((TextView) login.findViewById(R.id.password)).setText("ruth1234");
            login.findViewById(R.id.submit).performClick();
            // The login screen finishes itself once the server has answered.
            waitFor(login::isFinishing);
            loginScreen.pause().stop().destroy(); // as the system closes a finished screen
            CategoryFragment topic = openTopic("t1");
            String summary = stored("squares", "s3").get("summary").getAsString();
            View post = row(topic, summary);
            // Only with the flag does s3's row show both the change-user and the delete controls.
            assertTrue(post.findViewById(R.id.changeUser).isShown() && post.findViewById(R.id.delSquare).isShown());

            post.findViewById(R.id.changeUser).performClick();
            ArrayList<View> offered = new ArrayList<>();
            waitFor(() -> {
                // Each round scans the content view again until the user list has loaded. The list
                // is never cleared, but being non-empty is all the loop needs.
                topic.getActivity().findViewById(android.R.id.content).findViewsWithText(offered, "以斯帖", View.FIND_VIEWS_WITH_TEXT);
                return !offered.isEmpty();
            });
            tapInPopup(topic.getActivity(), "以斯帖");
            // The row's name label and the stored post's nickname must both switch to the chosen
            // user.
            waitFor(() -> "以斯帖".equals(((TextView) row(topic, summary).findViewById(R.id.name)).getText().toString()));
            assertEquals("以斯帖", stored("squares", "s3").get("nickname").getAsString());

            row(topic, summary).findViewById(R.id.delSquare).performClick();
            // Confirms the deletion in the popup that delSquare opened.
            tapInPopup(topic.getActivity(), "确定");
            waitFor(() -> stored("squares", "s3") == null && row(topic, summary) == null);
            assertNull(stored("squares", "s3"));
        } finally {
            backend.store().getAsJsonObject("user").remove("superAdmin");
        }
    }
}
