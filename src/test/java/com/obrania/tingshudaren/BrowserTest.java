/*
 * Runs the in-app browser end to end under Robolectric against the local test backend. Each test
 * opens the home screen, taps the tile that starts the browser, and builds the browser from the
 * intent it started. It then types addresses, picks menu entries and reads dialog lists, web views
 * and saved preferences. PageEngine stands in for WebView's engine: it fetches pages from the
 * server, reports them to the page's client, takes titles from their HTML and answers the
 * read-aloud script. Helpers idle the main looper after each action so that posted work has run
 * before the assertions.
 */
package com.obrania.tingshudaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.browser.R;
import com.example.threelibrary.AppApplication;
import com.obrania.backend.BackendStandIn;
import com.obrania.tingshudaren.browser.BrowserActivity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cache.CacheEntry;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser opened from the home tab's 网页朗读 tile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = BrowserTest.PageEngine.class)
public class BrowserTest {
    /**
     * Obtained once per class in startBackend and shared by every test; hit counters are read
     * before and after an action because earlier tests add to them too.
     */
    private static BackendStandIn backend;
    /**
     * Set by browserScreen; pageTextIsReadAloud reads its player, so tests must open the browser
     * through that helper rather than building it directly.
     */
    private HomeActivity home;

    /**
     * Robolectric has no web engine: this one fetches each page from the server, reports it loaded to the page's
     * client, takes its title from the HTML and runs the read-aloud script (hands the HTML to the page's APP bridge).
     */
    @Implements(WebView.class)
    public static class PageEngine extends ShadowWebView {
        /**
         * The WebView this shadow belongs to, passed as the view argument to the client callbacks.
         */
        @RealObject
        private WebView real;
        /**
         * Body of the last page loaded; every non-javascript load resets it, and only http urls
         * fill it, so after any other url getTitle gives "" and the bridge gets "".
         */
        private String html = "";

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            // javascript: urls never navigate or enter history; only scripts that mention
            // APP.getHtml do anything, and all others are dropped.
            if (url.startsWith("javascript:")) {
                if (url.contains("APP.getHtml")) {
                    try {
                        // The object the activity registered under the name APP; getHtml is found
                        // and called by reflection, with setAccessible so the call also works when
                        // the bridge's class is not public.
                        Object bridge = getJavascriptInterface("APP");
                        Method getHtml = bridge.getClass().getMethod("getHtml", String.class);
                        getHtml.setAccessible(true);
                        getHtml.invoke(bridge, html);
                    } catch (ReflectiveOperationException e) {
                        // Rethrown unchecked so that a bridge without a matching getHtml(String)
                        // fails the test instead of skipping the read-aloud step.
                        throw new IllegalStateException(e);
                    }
                }
                return;
            }
            super.loadUrl(url, headers);
            // Adds the url to the shadow's back/forward list, as a real load would.
            pushEntryToHistory(url);
            html = "";
            // Read with a blocking call on this thread, so the HTML is in place before the client
            // callbacks run and before getTitle is asked.
            if (url.startsWith("http")) {
                try (InputStream in = new URL(url).openStream()) {
                    html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Both callbacks fire at once, in the order started then finished, with a null
            // favicon; with no client set the load is silent.
            WebViewClient client = getWebViewClient();
            if (client != null) {
                client.onPageStarted(real, url, null);
                client.onPageFinished(real, url);
            }
        }

        @Implementation
        @Override
        protected String getTitle() {
            // The non-greedy group takes the text of the first title element only; a page with
            // none gives "".
            Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(html);
            return title.find() ? title.group(1) : "";
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        // Fetched once for the class; the tests only read its base url and hit counters.
        backend = TestBackend.get();
    }

    @Before
    public void consented() {
        // Saved before every test, before any screen is built, so the screens see it from
        // creation.
        AppApplication.httpHelper.save(new CacheEntry("friendsMessage", "ok"));
    }

    private BrowserActivity openBrowser() {
        return browserScreen().get();
    }

    /** Home → the 网页朗读 tile → the browser, as the app opens it. */
    private ActivityController<BrowserActivity> browserScreen() {
        // setup runs create, start and resume; visible attaches the window so clicks and layout
        // work.
        home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        // Drains every start the home screen queued by itself, so the next started activity read
        // after the click is the browser.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens the home screen opened by itself
        }
        home.findViewById(R.id.DiscussListActivityNum).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails here if the tile started some other screen.
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        // Built from the intent the app sent, so the browser gets the same extras; returning the
        // controller lets the dark mode test send a configuration change.
        return Robolectric.buildActivity(BrowserActivity.class, started).setup().visible();
    }

    private static String page(String mId) {
        // For example page("w1") gives the base url followed by "/web/w1".
        return backend.baseUrl() + "/web/" + mId;
    }

    /** Types into the address bar and presses Go. */
    private static void go(BrowserActivity browser, String text) {
        EditText address = browser.findViewById(R.id.browser_address);
        address.requestFocus();
        address.setText(text);
        // Sends the Go action straight to the field instead of a key event; idling afterwards runs
        // whatever the action posted.
        address.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an entry of the browser's menu. */
    private static void menu(BrowserActivity browser, String title) {
        // Opening the menu makes this popup the one ShadowPopupMenu returns as latest.
        browser.findViewById(R.id.browser_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            // Prefix match, and every matching item is clicked: "书签" matches an item titled 书签 but
            // not 添加书签, while "标签页" does not match 新建标签页.
            if (popup.getMenu().getItem(i).getTitle().toString().startsWith(title)) {
                // The listener is called directly because the popup is never really shown.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list in the dialog shown last (tabs, bookmarks, history). */
    private static RecyclerView dialogList() {
        // Dialog windows get no layout pass here, so the list is measured and laid out by hand at
        // 720 by 1280 pixels (the configured 360 by 640 dp at xhdpi's 2x) so that view holders
        // exist for its rows.
        RecyclerView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    /**
     * Depth-first in child order; returns the first RecyclerView found, or null when the tree
     * holds none.
     */
    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(RecyclerView list, int position, int id) {
        // Needs a bound view holder at that position, which dialogList's manual layout or an idled
        // screen provides.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static WebView shown(BrowserActivity browser) {
        // The tab on screen is the web view at currentIndex in webComponents.
        return browser.webComponents.get(browser.currentIndex);
    }

    @Test
    public void quickLinkLoadsAServerPageAndTheTabListShowsItsTitle() throws Exception {
        BrowserActivity browser = openBrowser();
        RecyclerView quick = browser.findViewById(R.id.browser_quick);
        // The quick links come from the server; the wait ends once four are in the adapter, and
        // idling then binds the rows read below.
        TestBackend.waitFor(() -> quick.getAdapter().getItemCount() == 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("晨祷", text(quick, 0, R.id.home_quick_title));
        // Counter taken just before the tap, so the check below proves exactly one page fetch came
        // from it.
        int served = backend.hits("web");
        quick.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(served + 1, backend.hits("web"));
        assertEquals(page("w1"), ((EditText) browser.findViewById(R.id.browser_address)).getText().toString());
        // The quick link grid hides once a page is showing.
        assertEquals(View.GONE, quick.getVisibility());
        menu(browser, "标签页");
        assertEquals("晨祷", text(dialogList(), 0, R.id.web_page_title_text));
        TestBackend.screenshot(browser, "browser-page");
    }

    @Test
    public void typedWordsSuggestPagesAndSearchTheServer() throws Exception {
        BrowserActivity browser = openBrowser();
        EditText address = browser.findViewById(R.id.browser_address);
        address.requestFocus();
        address.setText("祷");
        RecyclerView suggest = browser.findViewById(R.id.browser_suggest);
        // Typing into the focused field asks for suggestions; the wait ends when three rows are in
        // the adapter.
        TestBackend.waitFor(() -> suggest.getAdapter().getItemCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, suggest.getVisibility());
        assertEquals("主祷文", text(suggest, 2, R.id.suggest_text));

        suggest.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, suggest.getVisibility());
        // Picking a suggestion loads the server's search url with the term percent-encoded by
        // Uri.encode.
        assertEquals(backend.baseUrl() + "/search?wd=" + Uri.encode("主祷文"), shown(browser).getUrl());
        assertEquals("搜索：主祷文", shown(browser).getTitle());
    }

    @Test
    public void bookmarkedPageReopensFromBookmarks() throws Exception {
        BrowserActivity browser = openBrowser();
        // Bookmarks w2 and then moves on to w3, so that reopening from the bookmark is a real
        // navigation back to w2.
        go(browser, page("w2"));
        menu(browser, "添加书签");
        go(browser, page("w3"));
        menu(browser, "书签");
        RecyclerView marks = dialogList();
        assertEquals(1, marks.getAdapter().getItemCount());
        assertEquals("晚祷", text(marks, 0, R.id.bookmark_title_text));

        marks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bookmark_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page("w2"), shown(browser).getUrl());
        // Bookmarks persist in the MEIWEI preferences under browser_bookmarks as one string that
        // contains the url.
        assertTrue(browser.getSharedPreferences("MEIWEI", 0).getString("browser_bookmarks", "").contains(page("w2")));
    }

    @Test
    public void historyListsVisitedPagesAndDeletesThem() throws Exception {
        BrowserActivity browser = openBrowser();
        go(browser, page("w1"));
        go(browser, page("w2"));
        menu(browser, "历史记录");
        RecyclerView visited = dialogList();
        // Newest visit first: w2's row (晚祷) sits above w1's (晨祷).
        assertEquals(2, visited.getAdapter().getItemCount());
        assertEquals("晚祷", text(visited, 0, R.id.history_title_text));
        assertEquals("晨祷", text(visited, 1, R.id.history_title_text));

        // Deletes row 0 twice because the remaining row moves up to position 0 after each removal.
        for (int i = 0; i < 2; i++) {
            visited.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.history_delete_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        menu(browser, "历史记录");
        assertEquals(0, dialogList().getAdapter().getItemCount());
        // An emptied history is stored as the string "[]" rather than removed.
        assertEquals("[]", browser.getSharedPreferences("MEIWEI", 0).getString("browser_history", null));
    }

    @Test
    public void secondTabOpensAndTheFirstComesBack() throws Exception {
        BrowserActivity browser = openBrowser();
        go(browser, page("w1"));
        menu(browser, "新建标签页");
        // A new tab adds a second web view and shows the quick links again.
        assertEquals(2, browser.webComponents.size());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.browser_quick).getVisibility());
        go(browser, page("w3"));

        menu(browser, "标签页");
        RecyclerView tabs = dialogList();
        assertEquals("主祷文", text(tabs, 1, R.id.web_page_title_text));
        // No idle follows this tap, so the switch and the visibility changes asserted next happen
        // during the click itself.
        tabs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.web_page_item).performClick();
        assertEquals(0, browser.currentIndex);
        assertEquals(View.VISIBLE, browser.webComponents.get(0).getVisibility());
        assertEquals(View.GONE, browser.webComponents.get(1).getVisibility());
        assertEquals(page("w1"), ((EditText) browser.findViewById(R.id.browser_address)).getText().toString());
    }

    @Test
    public void pageTextIsReadAloud() throws Exception {
        BrowserActivity browser = openBrowser();
        go(browser, page("w1"));
        // Counter taken before play starts; the wait below expects it to grow.
        int calls = backend.hits("getZiData");
        browser.findViewById(R.id.start_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));   // the page text goes to the player after 200 ms
        // Polls until the player built on the home screen holds media items.
        TestBackend.waitFor(() -> home.mPlayer != null && home.mPlayer.getMediaItemCount() > 0);
        StringBuilder read = new StringBuilder();   // one segment of the local server per character
        for (int i = 0; i < home.mPlayer.getMediaItemCount(); i++) {
            String url = home.mPlayer.getMediaItemAt(i).localConfiguration.uri.toString();
            // Each item's url carries one character between "/getData/" and "_.ts"; the offset 9
            // is the length of "/getData/", and the decoded characters joined in order must spell
            // the page title followed by its text.
            read.append(Uri.decode(url.substring(url.indexOf("/getData/") + 9, url.indexOf("_.ts"))));
        }
        assertEquals("晨祷主啊，求你在这新的一天引导我的脚步。", read.toString());
        // Waits for a later getZiData call, then asserts it so a timeout still fails the test.
        TestBackend.waitFor(() -> backend.hits("getZiData") > calls);
        assertTrue(backend.hits("getZiData") > calls);
    }

    @Test
    public void systemDarkModeTurnsTheBrowserDark() throws Exception {
        ActivityController<BrowserActivity> controller = browserScreen();
        BrowserActivity browser = controller.get();
        // Before the change the status bar uses the light primary dark color.
        assertEquals(browser.getColor(R.color.colorPrimaryDark), browser.getWindow().getStatusBarColor());

        // "+night" adds the night qualifier to the current ones instead of replacing them.
        RuntimeEnvironment.setQualifiers("+night");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // The same instance after configurationChange shows the activity was not recreated.
        assertTrue(controller.get() == browser);   // the browser handles the change itself
        assertEquals(browser.getColor(R.color.colorPrimaryDark_dark), browser.getWindow().getStatusBarColor());
        // The switch is also saved as dark_mode in the MEIWEI preferences.
        assertTrue(browser.getSharedPreferences("MEIWEI", 0).getBoolean("dark_mode", false));
    }

    @Test
    public void aRepeatedVisitIsListedOnceAndAnUntitledPageByItsAddress() throws Exception {
        BrowserActivity browser = openBrowser();
        // w4 is visited twice around w1 and then bookmarked twice; history must keep two rows and
        // bookmarks one.
        go(browser, page("w4"));
        go(browser, page("w1"));
        go(browser, page("w4"));
        menu(browser, "添加书签");
        menu(browser, "添加书签");
        menu(browser, "历史记录");
        RecyclerView visited = dialogList();
        assertEquals(2, visited.getAdapter().getItemCount());
        // The row for w4, the newest visit, shows its address as its title text.
        assertEquals(page("w4"), text(visited, 0, R.id.history_title_text));
        menu(browser, "书签");
        RecyclerView marks = dialogList();
        assertEquals(1, marks.getAdapter().getItemCount());
        assertEquals(page("w4"), text(marks, 0, R.id.bookmark_title_text));
    }
}
