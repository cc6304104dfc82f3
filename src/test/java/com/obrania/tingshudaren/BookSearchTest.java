/*
 * Drives the book and search screens end to end under Robolectric against the shared test backend.
 * bookTabs adds the book tabs to a HomeActivity and waits for their three pages. search goes from
 * the tabs' search icon through the search entry screen to the results screen, and results
 * switches tabs and waits until that tab's list fills or shows its empty view. The reading test
 * runs from a tag's book list through book info, the shelf database, the catalogue and the reader,
 * where runReaderPage does what the page script would do, then checks that the shelf resumes at
 * the chapter read. Tests that add books to the backend's store remove them in a finally block so
 * later tests see the original list.
 */
package com.obrania.tingshudaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.AppApplication;
import com.example.threelibrary.book.BookCatalogueActivity;
import com.example.threelibrary.database.shelf.Book;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.BookInfo;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.search.SearchContentActivity;
import com.example.threelibrary.search.SearchParentBaseActivity;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.example.threelibrary.util.JsonPrefs;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obrania.backend.BackendStandIn;
import com.obrania.tingshudaren.read.BookInfoActivity;

import app.book.list.ShelfFragment;
import app.book.list.TagBookListFragment;
import app.detail.WebPageView;
import app.search.BookSearchFragment;
import app.search.SearchListFragment;
import app.search.SuperSearchFragment;
import app.fragments.BookTabsFragment;
import cache.CacheEntry;

import java.io.InputStream;
import java.time.Duration;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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

import recycler.BaseRecyclerAdapter;

/** Books by tag, a book's info, shelf, chapters and the reader; global search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookSearchTest {
    /**
     * Fetched once and shared by all tests, so hit counts and store changes carry over between
     * tests.
     */
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestBackend.get();
    }

    @Before
    public void signedIn() {
        // Seeds the HTTP cache and stores user u1 under the userinfo preference, the same
        // signed-in state the audio tests use.
        AppApplication.httpHelper.save(new CacheEntry("friendsMessage", "ok"));
        UserInfo user = new UserInfo();
        user.setUuid("u1");
        JsonPrefs.putObject(RuntimeEnvironment.getApplication(), "userinfo", user);
    }

    /**
     * Consumes one queued activity intent; returns null when none is left, which the blank-keyword
     * test relies on.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // Fails if the intent targets another screen, then creates, resumes and shows it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /**
     * Returns the first child fragment of that type whose view exists, or null, so callers can
     * wait on it.
     */
    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static RecyclerView list(View root, int id) {
        RecyclerView list = root.findViewById(id);
        // Measures and lays out the list in a 1080 by 4000 box so view holders exist for the rows
        // tested.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** What the reader's page script does in a browser: hand the chapter read to the app's bridge. */
    private static String runReaderPage(SuperDetailActivity reader) throws Exception {
        WebView page = ((WebPageView) reader.header).webView;
        String html;
        // Fetches the page the reader's WebView last loaded, served by the backend.
        try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The prefix saveHistoryFromWeb(' is 20 characters long, so the argument is the text
        // between it and the closing ')</script>.
        String arg = html.substring(html.indexOf("saveHistoryFromWeb('") + 20, html.indexOf("')</script>"));
        // The object the reader registered on its WebView under the name APP.
        Object bridge = shadowOf(page).getJavascriptInterface("APP");
        Method save = bridge.getClass().getMethod("saveHistoryFromWeb", String.class);
        // Called by reflection so the call also works when the bridge class is not public.
        save.setAccessible(true);
        save.invoke(bridge, arg);
        return html;
    }

    /** The book tabs as HomeActivity hosts them (its tab after the four shown ones). */
    private static BookTabsFragment bookTabs(HomeActivity home) throws InterruptedException {
        // Discards the activity HomeActivity starts on launch.
        nextStarted();
        BookTabsFragment tabs = new BookTabsFragment();
        Bundle args = new Bundle();
        // Passes the tab name the tabs fragment reads from its arguments.
        args.putString("intent_String_tabname", "书架");
        tabs.setArguments(args);
        // commitNow attaches the fragment and creates its view before the wait reads it.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();
        // The pager's three pages load from the backend, so this waits for them.
        TestBackend.waitFor(() -> ((androidx.viewpager.widget.ViewPager) tabs.getView().findViewById(R.id.fragment_tabmain_viewPager)).getAdapter().getCount() == 3);
        return tabs;
    }

    /** The search screen from the book tabs' search icon, then the results of a keyword. */
    private static SearchContentActivity search(String keyword) throws Exception {
        BookTabsFragment tabs = bookTabs(Robolectric.buildActivity(HomeActivity.class).setup().visible().get());
        tabs.getView().findViewById(R.id.search).performClick();
        SearchParentBaseActivity entry = open(SearchParentBaseActivity.class, nextStarted());
        // The search entry screen must have loaded its four categories before a search is run.
        TestBackend.waitFor(() -> entry.categories.size() == 4);
        entry.commonTitleBar.getCenterSearchEditText().setText(keyword);
        entry.commonTitleBar.getRightTextView().performClick();
        return open(SearchContentActivity.class, nextStarted());
    }

    /** The rows the results tab of the given fragment type shows once it has loaded. */
    private static RecyclerView.Adapter<?> results(SearchContentActivity results, int tab, Class<? extends Fragment> type) throws Exception {
        // Switches tabs without smooth scrolling; idling lets the tab's fragment be created.
        results.tabIndicator.setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : results.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                WrapRecyclerView list = f.getView().findViewById(R.id.recyclerView);
                // Ends on either outcome, rows or the empty view, so an empty result also returns.
                TestBackend.waitFor(() -> list.originalAdapter != null && list.originalAdapter.getItemCount() > 0
                        || f.getView().findViewById(R.id.no_content).getVisibility() == View.VISIBLE);
                // The adapter the WrapRecyclerView wraps, whose count is the data rows.
                return list.originalAdapter;
            }
        }
        // No fragment of that type had a view after switching to the tab.
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    @Test
    public void bookByTagToShelfThenReadAChapterAndContinueFromTheShelf() throws Exception {
        // The controller is kept so home can be paused and resumed after reading.
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup().visible();
        BookTabsFragment tabs = bookTabs(homeController.get());
        tabs.tabIndicator.setCurrentItem(1, false);
        // Tab 1 holds the tag book list, whose fragment appears only after the switch.
        TestBackend.waitFor(() -> child(tabs, TagBookListFragment.class) != null);
        RecyclerView books = list(child(tabs, TagBookListFragment.class).getView(), R.id.recyclerView);
        TestBackend.waitFor(() -> books.getAdapter().getItemCount() == 2);
        books.findViewHolderForAdapterPosition(0).itemView.performClick();

        BookInfoActivity info = open(BookInfoActivity.class, nextStarted());
        TestBackend.waitFor(() -> info.bookDetail != null);
        assertEquals("约翰", info.tv_author.getText().toString());
        assertEquals("开始阅读", ((TextView) info.findViewById(R.id.fl_open_book_text)).getText().toString());
        // Adding to the bookcase swaps the button and writes one shelf row for book b1.
        info.fl_add_bookcase.performClick();
        assertEquals(View.VISIBLE, info.fl_add_bookcased.getVisibility());
        assertEquals(1, AppApplication.bookDb.selector(Book.class).where("book_mId", "=", "b1").count());

        info.findViewById(R.id.ll_book_detail_catalog).performClick();
        BookCatalogueActivity catalogue = open(BookCatalogueActivity.class, nextStarted());
        TestBackend.waitFor(() -> catalogue.recyclerView.getAdapter().getItemCount() == 3);
        // Opens the second chapter in the catalogue.
        list(catalogue.getWindow().getDecorView(), R.id.recyclerView).findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.parent).performClick();
        SuperDetailActivity reader = open(SuperDetailActivity.class, nextStarted());
        // The chapter page carries the chapter text, and running its script saves the reading
        // history.
        assertTrue(runReaderPage(reader).contains("每一天，我们与主同行。"));

        // Home is cycled through pause and resume before the shelf is read; the shelf then lists
        // the one book.
        homeController.pause().resume();
        tabs.tabIndicator.setCurrentItem(0, false);
        RecyclerView shelf = list(child(tabs, ShelfFragment.class).getView(), R.id.recyclerView);
        assertEquals(1, shelf.getAdapter().getItemCount());
        shelf.findViewHolderForAdapterPosition(0).itemView.performClick();
        BookInfoActivity again = open(BookInfoActivity.class, nextStarted());
        TestBackend.waitFor(() -> again.bookDetail != null);
        // With history saved, the open button offers to continue.
        assertEquals("继续阅读", ((TextView) again.findViewById(R.id.fl_open_book_text)).getText().toString());
        again.fl_open_book.performClick();
        SuperDetailActivity resumed = open(SuperDetailActivity.class, nextStarted());
        // Continuing reopens chapter b1c2, the catalogue row read above.
        assertEquals(backend.baseUrl() + "/chapter/b1c2?bookMId=b1",
                shadowOf(((WebPageView) resumed.header).webView).getLastLoadedUrl());
        TestBackend.screenshot(again, "book-info-continue");
    }

    @Test
    public void keywordFindsAudioBooksAndChurchesInTheirTabs() throws Exception {
        // Read before searching because hit counts carry over from earlier tests.
        int searched = backend.hits("searchContent");
        SearchContentActivity results = search("恩典");
        // Tab 0 holds audio results, tab 1 books and tab 3 churches; tab 2 is not checked.
        assertEquals("奇异恩典", ((XimaMp3) ((BaseRecyclerAdapter<?>) results(results, 0, SearchListFragment.class)).getData().get(0)).getTitle());
        assertEquals(1, results(results, 0, SearchListFragment.class).getItemCount());
        RecyclerView.Adapter<?> books = results(results, 1, BookSearchFragment.class);
        assertEquals(1, books.getItemCount());
        assertEquals("恩典的记号", ((BookInfo) ((BaseRecyclerAdapter<?>) books).getData().get(0)).getTitle());
        RecyclerView.Adapter<?> churches = results(results, 3, SuperSearchFragment.class);
        assertEquals(1, churches.getItemCount());
        assertEquals("恩典堂", ((SuperBean) ((BaseRecyclerAdapter<?>) churches).getData().get(0)).getName());
        // At least one search request per tab visited, three in all.
        assertTrue(backend.hits("searchContent") >= searched + 3);
        TestBackend.screenshot(results, "search-results");
    }

    @Test
    public void keywordWithoutMatchesShowsTheEmptyResult() throws Exception {
        SearchContentActivity results = search("没有这个词");
        assertEquals(0, results(results, 1, BookSearchFragment.class).getItemCount());
        Fragment books = results.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BookSearchFragment).findFirst().get();
        TextView empty = books.getView().findViewById(R.id.no_content);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(empty.getText().toString().startsWith("没有搜索到你要的内容"));
    }

    @Test
    public void resultsComeTwentyAPageAndPullingLoadsTheNext() throws Exception {
        // Adds 25 copies of the second stored book, page0 to page24, so a title search matches
        // more than one page.
        JsonArray stored = backend.store().getAsJsonArray("books");
        for (int i = 0; i < 25; i++) {
            JsonObject book = stored.get(1).getAsJsonObject().deepCopy();
            book.addProperty("mId", "page" + i);
            book.addProperty("title", "分页" + i);
            stored.add(book);
        }
        try {
            SearchContentActivity results = search("分页");
            RecyclerView.Adapter<?> books = results(results, 1, BookSearchFragment.class);
            // The first load brings only BackendStandIn.PAGE_SIZE rows.
            assertEquals(BackendStandIn.PAGE_SIZE, books.getItemCount());
            BookSearchFragment tab = (BookSearchFragment) results.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof BookSearchFragment).findFirst().get();
            // autoRefresh runs the layout's pull, which loads the next page.
            tab.refreshLayout.autoRefresh();
            // Up to 50 rounds of 100 ms of looper time and 20 ms of real sleep for the request
            // thread.
            for (int i = 0; i < 50 && books.getItemCount() < 25; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            assertEquals(25, books.getItemCount());
            // Row 24 is the last copy, so both pages arrived in order.
            assertEquals("分页24", ((BookInfo) ((BaseRecyclerAdapter<?>) books).getData().get(24)).getTitle());
        } finally {
            // Trims the store back to three books, undoing the copies even if an assert failed.
            while (stored.size() > 3) {
                stored.remove(stored.size() - 1);
            }
        }
    }

    @Test
    public void blankKeywordIsRefused() throws Exception {
        BookTabsFragment tabs = bookTabs(Robolectric.buildActivity(HomeActivity.class).setup().visible().get());
        tabs.getView().findViewById(R.id.search).performClick();
        SearchParentBaseActivity entry = open(SearchParentBaseActivity.class, nextStarted());
        TestBackend.waitFor(() -> entry.categories.size() == 4);
        // A keyword of only spaces.
        entry.commonTitleBar.getCenterSearchEditText().setText("   ");
        entry.commonTitleBar.getRightTextView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No results screen was started; a toast asks for a keyword instead.
        assertNull(nextStarted());
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keywordWithASpaceFindsTheBookWithThatTitle() throws Exception {
        JsonArray stored = backend.store().getAsJsonArray("books");
        // A copy of the second book whose title contains a space.
        JsonObject book = stored.get(1).getAsJsonObject().deepCopy();
        book.addProperty("mId", "spaced");
        book.addProperty("title", "荒漠 甘泉");
        stored.add(book);
        try {
            // The keyword includes the space, and exactly the one book matches.
            RecyclerView.Adapter<?> books = results(search("荒漠 甘泉"), 1, BookSearchFragment.class);
            assertEquals(1, books.getItemCount());
            assertEquals("荒漠 甘泉", ((BookInfo) ((BaseRecyclerAdapter<?>) books).getData().get(0)).getTitle());
        } finally {
            // Removes the added book, even on failure.
            stored.remove(book);
        }
    }
}
