/*
 * Drives the detail screen under Robolectric against the shared test backend, checking both what
 * the screen shows and the JSON the backend keeps in store(). The article and prayer cases reach
 * SuperDetailActivity by tapping through the home screen. The reply and delete cases open it
 * directly with fun, mId and webUrl extras. Every test runs after signedIn, so comments it posts
 * carry uuid u1. Intents are taken one at a time from Robolectric's started-activity queue, and
 * comment counts come from the list's original adapter through comments().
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
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.AppApplication;
import com.example.threelibrary.R;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.CommentBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.JsonPrefs;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obrania.backend.BackendStandIn;

import app.detail.WebPageView;
import cache.CacheEntry;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Open an article or a prayer from the home tab, read its comments, comment and reply. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DetailPageTest {
    /**
     * Fetched once for the whole class; tests read its store() and hit counters to see what the
     * app sent.
     */
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestBackend.get();
    }

    @Before
    public void signedIn() {
        // Runs before each test so every case starts with this cache entry and a stored user whose
        // uuid u1 is what the comment assertions expect as the author.
        AppApplication.httpHelper.save(new CacheEntry("friendsMessage", "ok"));
        UserInfo user = new UserInfo();
        user.setUuid("u1");
        JsonPrefs.putObject(RuntimeEnvironment.getApplication(), "userinfo", user);
    }

    /**
     * Each call pops one intent from the application's started-activity queue, so a call made only
     * to clear the queue changes what the next call returns.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static SuperDetailActivity openDetail(Intent intent) {
        // Fails early if the tap opened some other screen, before building an activity from the
        // intent.
        assertEquals(SuperDetailActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, and visible() attaches the window so clicks and
        // layout behave as on a device.
        return Robolectric.buildActivity(SuperDetailActivity.class, intent).setup().visible().get();
    }

    private static RecyclerView.Adapter<?> comments(SuperDetailActivity detail) {
        // Reads the WrapRecyclerView's originalAdapter field instead of getAdapter(), so item
        // counts come from that adapter.
        return ((com.example.threelibrary.zujian.WrapRecyclerView) detail.findViewById(R.id.recyclerView)).originalAdapter;
    }

    /** Whether the comment list's footer shows that no more comments follow (the app has handled a page's answer). */
    private static boolean listEnded(SuperDetailActivity detail) {
        // The footer text is looked up by resource name at run time; if no such string existed,
        // getIdentifier would return 0 and getString would throw.
        String nothing = detail.getString(detail.getResources().getIdentifier("srl_footer_nothing", "string", detail.getPackageName()));
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole refresh layout, so the footer matches wherever it sits in that tree.
        detail.findViewById(R.id.refreshLayout).findViewsWithText(found, nothing, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /**
     * The adapter is cast to a generic type it cannot be checked against at run time, hence the
     * suppression.
     */
    @SuppressWarnings("unchecked")
    private static boolean replyShown(SuperDetailActivity detail, int replies) {
        // True only when the comment with id cm1 is in the adapter's data and its reply list holds
        // exactly the given number of entries.
        return ((recycler.BaseRecyclerAdapter<CommentBean>) comments(detail)).getData().stream()
                .anyMatch(c -> "cm1".equals(c.getmId()) && c.getSecontList().size() == replies);
    }

    private static void send(SuperDetailActivity detail, String text) {
        ((TextView) detail.findViewById(R.id.msg_edit_text)).setText(text);
        // Posting goes through the submit button's click handler, the same path as a user tap.
        detail.findViewById(R.id.submit).performClick();
    }

    @Test
    public void articleFromHomeShowsItsPageAndCommentsAndTakesANewComment() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        RecyclerView articles = home.findViewById(com.example.browser.R.id.recyclerView);
        // Position 4, the fifth article, is tapped below, so at least five items must be loaded
        // first.
        TestBackend.waitFor(() -> articles.getAdapter() != null && articles.getAdapter().getItemCount() >= 5);
        // Without a measure and layout pass the list binds no view holders and
        // findViewHolderForAdapterPosition returns null; 4000 px tall leaves room for the fifth
        // row.
        articles.measure(0, 0);
        articles.layout(0, 0, 1080, 4000);
        // Drops an intent queued while home was set up, so the call after the tap returns the
        // detail intent.
        nextStarted();
        articles.findViewHolderForAdapterPosition(4).itemView.findViewById(com.lxj.xpopup.R.id.parent).performClick();
        SuperDetailActivity detail = openDetail(nextStarted());

        WebView page = ((WebPageView) detail.header).webView;
        // The fifth article on the home list is a5, and its page is loaded from the backend's own
        // base URL.
        assertEquals(backend.baseUrl() + "/article/a5", shadowOf(page).getLastLoadedUrl());
        // a link on the page to the app's site stays in the page; one to another site opens outside it
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, backend.baseUrl() + "/article/a4"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/page"));
        // The external link from the previous check is handed on as an ACTION_VIEW intent started
        // by the detail screen.
        assertEquals(Intent.ACTION_VIEW, shadowOf(detail).getNextStartedActivity().getAction());
        // the first page of comments has come back before a new one is sent
        TestBackend.waitFor(() -> listEnded(detail));
        assertTrue(listEnded(detail));
        assertEquals(0, comments(detail).getItemCount());
        // Taken after the first page has loaded, so the count below is compared with what the
        // backend already held.
        int before = backend.store().getAsJsonArray("comments").size();

        send(detail, "今天读到这里很感动");
        TestBackend.waitFor(() -> comments(detail).getItemCount() == 1);
        JsonArray stored = backend.store().getAsJsonArray("comments");
        // Exactly one new record means a single post reached the backend.
        assertEquals(before + 1, stored.size());
        JsonObject mine = stored.get(stored.size() - 1).getAsJsonObject();
        assertEquals("a5", mine.get("activityMId").getAsString());
        assertEquals("u1", mine.get("uuid").getAsString());
        // The comment total shown in the bar follows the list, going from 0 to 1.
        assertEquals("1", ((com.allen.library.SuperTextView) detail.findViewById(R.id.comment_sum)).getCenterTextView().getText().toString());

        detail.findViewById(R.id.ic_comment_collect).performClick();
        // The collects array only exists in store() once something has been collected, hence the
        // has() check before reading its size.
        TestBackend.waitFor(() -> backend.store().has("collects") && backend.store().getAsJsonArray("collects").size() > 0);
        assertEquals("a5", backend.store().getAsJsonArray("collects").get(0).getAsJsonObject().get("collectId").getAsString());
        // The collected icon is shown once the collect call has gone through.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ic_comment_collected).getVisibility());
        TestBackend.screenshot(detail, "detail-article-comments");
    }

    @Test
    public void morningPrayerListOpensAPrayerPage() throws Exception {
        // Each test builds its own home screen; the intent queued during its setup is dropped at
        // the next line.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        nextStarted();
        home.findViewById(R.id.ic_morning).performClick();
        Intent listIntent = nextStarted();
        assertEquals(PrayListActivity.class.getName(), listIntent.getComponent().getClassName());
        PrayListActivity list = Robolectric.buildActivity(PrayListActivity.class, listIntent).setup().visible().get();
        RecyclerView prayers = list.findViewById(R.id.recyclerView);
        TestBackend.waitFor(() -> prayers.getAdapter() != null && prayers.getAdapter().getItemCount() > 0);
        // The morning list holds exactly one prayer, the one tapped below.
        assertEquals(1, prayers.getAdapter().getItemCount());
        prayers.measure(0, 0);
        prayers.layout(0, 0, 1080, 2000);
        prayers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.parent).performClick();
        SuperDetailActivity prayer = openDetail(nextStarted());
        assertEquals("早晨的祷告", ((androidx.appcompat.widget.Toolbar) prayer.findViewById(R.id.toolbar)).getTitle().toString());
        // Only the path suffix is checked here, not the full backend URL.
        assertTrue(shadowOf(((WebPageView) prayer.header).webView).getLastLoadedUrl().endsWith("/article/a1"));
    }

    @Test
    public void replyGoesUnderTheTappedCommentAndEmptyTextIsRefused() throws Exception {
        // Opening the screen directly with a blank web page keeps the test on the comment list;
        // fun selects the kind of detail screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuperDetailActivity.class)
                .putExtra("fun", 3).putExtra("mId", "a3").putExtra("webUrl", "about:blank");
        SuperDetailActivity detail = openDetail(intent);
        TestBackend.waitFor(() -> comments(detail).getItemCount() >= 1);
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // Counting backend calls before and after a send shows whether a post was made at all.
        int posts = backend.hits("postSquareCommit");
        send(detail, "   ");
        // Running the main looper drains anything the click queued, so a delayed post would be
        // counted before the compare.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(posts, backend.hits("postSquareCommit"));

        View row = null;
        // Stops at the first visible row whose reply list is shown, that is, a comment that
        // already has replies.
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            View replies = list.getChildAt(i).findViewById(R.id.commentlist);
            if (replies != null && replies.getVisibility() == View.VISIBLE) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull(row);
        // Tapping the comment body makes the next send a reply to it instead of a new comment.
        row.findViewById(R.id.parent).performClick();
        // The test expects the first stored comment to be the one whose reply list is shown.
        JsonObject parent = backend.store().getAsJsonArray("comments").get(0).getAsJsonObject();
        int replies = parent.getAsJsonArray("secontList").size();
        send(detail, "同感");
        TestBackend.waitFor(() -> parent.getAsJsonArray("secontList").size() == replies + 1);
        // The new reply is at index replies, the old size; for example, with 2 earlier replies it
        // is at index 2.
        assertEquals("同感", parent.getAsJsonArray("secontList").get(replies).getAsJsonObject().get("content").getAsString());
        // Also checks that the on-screen list has taken in the reply, under comment cm1.
        TestBackend.waitFor(() -> replyShown(detail, replies + 1));
        assertTrue(replyShown(detail, replies + 1));
    }

    @Test
    public void myCommentCanBeDeletedFromTheCommentThreadList() throws Exception {
        // Another detail kind, fun 28, with its own article a7; its screen shows the up_layout
        // bar.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuperDetailActivity.class)
                .putExtra("fun", 28).putExtra("mId", "a7").putExtra("webUrl", "about:blank");
        SuperDetailActivity detail = openDetail(intent);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.up_layout).getVisibility());
        // the first page of comments has come back before a new one is sent
        TestBackend.waitFor(() -> listEnded(detail));
        send(detail, "删掉这条");
        TestBackend.waitFor(() -> comments(detail).getItemCount() == 1);
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // Taken once the user's comment is stored, so deleting it should bring the count back down
        // by one.
        int stored = backend.store().getAsJsonArray("comments").size();

        // The user's new comment is the only row, so it is also the last child of the laid-out
        // list.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.more_fun).performClick();
        // The more button opens a dialog; its content holds a container whose second child is the
        // delete row.
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.ViewGroup rows = (android.view.ViewGroup) ((android.view.ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("删除", ((TextView) rows.getChildAt(1)).getText().toString());
        rows.getChildAt(1).performClick();
        TestBackend.waitFor(() -> comments(detail).getItemCount() == 0);
        // The delete reaches the backend as well as the list: one stored comment fewer.
        assertEquals(stored - 1, backend.store().getAsJsonArray("comments").size());
    }
}
