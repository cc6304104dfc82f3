/*
 * Runs a tabbed in-app browser whose open tabs are the pages in webComponents, with currentIndex
 * marking the shown one. onCreate loads the saved history and bookmarks, wires the address bar and
 * lists, lets setupToolbar set the buttons, and then opens a first blank tab. showTab makes one
 * page visible, refreshes the address bar and clears the read-aloud flags; closeTab shifts
 * currentIndex so the same page stays shown, and it opens a blank tab when the last one closes.
 * Each tab's PageClient updates the address bar only for the shown tab, but it records history for
 * every tab, and each change to history or bookmarks rewrites the whole list as JSON.
 */
package com.example.browser.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.browser.R;
import com.example.browser.view.EnhancedWebView;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.ResponseBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.detail.DetailBase;
import app.detail.WebPageView;
import app.list.BookmarkAdapter;
import app.list.BookmarkItem;
import app.list.HistoryAdapter;
import app.list.HistoryItem;
import app.list.QuickAdapter;
import app.list.QuickItem;
import app.list.SuggestAdapter;
import app.list.SuggestItem;
import app.list.WebPageAdapter;
import app.list.WebPageItem;

/**
 * The in-app web browser (layout activity_browser): an address bar with back, tool and menu
 * buttons, the pages of the open tabs, and a read-aloud strip (start_play, pause_play, readText)
 * that the subclass wires in setupToolbar. Each tab is an EnhancedWebView driven by a WebPageView
 * (its web bridge); webComponents holds them and currentIndex is the one shown. The menu opens a
 * new tab, lists the tabs, adds a bookmark, and lists bookmarks and history; bookmarks and history
 * are kept as JSON in the browser's "MEIWEI" preferences. A new tab shows the server's quick links;
 * typed address-bar text lists the server's search suggestions.
 *
 * Read-aloud: the page's WebPageView.requestPageHtml makes the page hand its HTML to the bridge,
 * which stores it in the cache and reports code 110023 with the cache key; the HTML is then passed
 * to onPlaybackStateChanged on the main thread.
 */
@SuppressLint("Registered")
public class BrowserBaseActivity extends DarkModeActivity {

    /** Page of a new tab; the tab list shows it as "输入搜索内容". */
    private static final String BLANK_PAGE = "about:blank";
    /**
     * Address-bar text that is neither a URL nor a host name is searched for at this path of the
     * app's own server (TrStatic.webRootUrl, from the one server setting in AppConfig2), so the
     * browser never sends typed text to an outside search engine.
     */
    private static final String SEARCH_PATH = "/search?wd=";
    private static final String PREFS = "MEIWEI";
    private static final String KEY_HISTORY = "browser_history";
    private static final String KEY_BOOKMARKS = "browser_bookmarks";
    /**
     * addHistory drops entries from the oldest end once the list passes this size, so a 201st
     * visit removes the oldest row.
     */
    private static final int MAX_HISTORY = 200;
    /** Code WebPageView's bridge reports when the page HTML has been cached (message = key). */
    private static final int CODE_PAGE_HTML = 110023;

    /**
     * Public so that a subclass's setupToolbar can wire them; onCreate assigns all three before it
     * calls setupToolbar.
     */
    public ImageView backButton;
    public ImageView toolButton;
    public ImageView menuButton;
    /**
     * List order is tab order; the tab-list dialog and closeTab use these positions as tab
     * indexes.
     */
    public List<EnhancedWebView> webComponents = new ArrayList<>();
    /**
     * Can point past the end of webComponents for a moment, which is why currentPage checks the
     * range and returns null.
     */
    public int currentIndex = 0;
    /** The read-aloud player is playing (events 100045 / 100046, 100042 at the end). */
    public boolean playbackActive = false;
    /** Page text was handed over for reading and the player has not started on it yet. */
    public boolean playbackPending = false;

    private EditText addressEdit;
    private FrameLayout pageContainer;
    private RecyclerView quickList;
    private RecyclerView suggestList;
    /**
     * Backing lists handed to QuickAdapter and SuggestAdapter in onCreate; they are changed in
     * place and then followed by notifyDataSetChanged, never replaced.
     */
    private final List<QuickItem> quickItems = new ArrayList<>();
    private final List<SuggestItem> suggestItems = new ArrayList<>();
    private SharedPreferences browserPrefs;
    private final Gson gson = new Gson();
    /**
     * history is newest first, because addHistory inserts at 0; bookmarks keep the order they were
     * added in.
     */
    private List<PageRecord> history = new ArrayList<>();
    private List<PageRecord> bookmarks = new ArrayList<>();

    /** One history or bookmark row as stored in the preferences. */
    private static class PageRecord {
        /**
         * Not final, because editBookmark renames a record in place; Gson writes these field names
         * as the JSON keys, so renaming a field would make records saved earlier load without that
         * value.
         */
        String title;
        String url;
        /**
         * Milliseconds since the epoch; fillHistoryItems formats it in the device's time zone.
         */
        long time;

        PageRecord(String title, String url, long time) {
            this.title = title;
            this.url = url;
            this.time = time;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        initFunActivity(this);
        // The preferences and both lists must be ready before the first tab opens, since its first
        // onPageFinished calls addHistory, which saves to browserPrefs.
        browserPrefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        history = loadRecords(KEY_HISTORY);
        bookmarks = loadRecords(KEY_BOOKMARKS);

        backButton = findViewById(R.id.browser_back);
        toolButton = findViewById(R.id.browser_tool);
        menuButton = findViewById(R.id.browser_menu);
        addressEdit = findViewById(R.id.browser_address);
        pageContainer = findViewById(R.id.browser_pages);
        quickList = findViewById(R.id.browser_quick);
        // Quick links are laid out four per row.
        quickList.setLayoutManager(new GridLayoutManager(this, 4));
        quickList.setAdapter(new QuickAdapter(quickItems));
        suggestList = findViewById(R.id.browser_suggest);
        suggestList.setLayoutManager(new LinearLayoutManager(this));
        suggestList.setAdapter(new SuggestAdapter(suggestItems));
        // Sends the request only; quickItems stays empty until the response arrives, and a failed
        // request leaves it empty.
        loadQuickLinks();

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        addressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's Go or Search action, or a hardware Enter key-down; true
                // is returned even for empty input, so the key is consumed without loading
                // anything.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String input = addressEdit.getText().toString().trim();
                    if (!input.isEmpty()) {
                        loadInCurrentTab(toUrl(input));
                        // Clearing focus here also stops afterTextChanged from asking for
                        // suggestions when the page load later writes its URL into the field.
                        hideKeyboard();
                    }
                    return true;
                }
                return false;
            }
        });
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only typed text is looked up, not the address of a loaded page.
                if (addressEdit.hasFocus()) {
                    requestSuggestions(s.toString().trim());
                }
            }
        });
        // The toolbar is set up before the first tab exists, so a subclass override cannot rely on
        // currentPage() being non-null at this point.
        setupToolbar();
        // openTab ends in showTab, which shows the quick links for the blank page and clears the
        // read-aloud flags.
        openTab(BLANK_PAGE);
    }

    /**
     * Sets up the address-bar buttons. This default makes back leave the page history (goback)
     * and hides the tool button; subclasses replace it.
     */
    public void setupToolbar() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goback(v);
            }
        });
        toolButton.setVisibility(View.GONE);
    }

    /** Clears the read-aloud state; called when another tab or page is shown. */
    public void resetPlaybackFlags() {
        playbackActive = false;
        playbackPending = false;
    }

    /**
     * Receives the HTML of the shown page after a read-aloud request. Subclasses extract the text;
     * here the text counts as handed over until the player starts.
     */
    public void onPlaybackStateChanged(String playbackState) {
        playbackPending = true;
    }

    @Override
    public void onEvent(MessageBean messageBean) {
        // 100045 means the player started, which also ends the pending hand-over; 100046 or 100042
        // only clears playbackActive, and every message still reaches the superclass.
        if (messageBean.getCode() == 100045) {
            playbackActive = true;
            playbackPending = false;
        }
        if (messageBean.getCode() == 100046 || messageBean.getCode() == 100042) {
            playbackActive = false;
        }
        super.onEvent(messageBean);
    }

    /** Back goes back in the shown page's history first and leaves the browser after that. */
    @Override
    public void goback(View view) {
        // Same rule as onBackPressed, so the toolbar button and the system back key behave alike.
        EnhancedWebView page = currentPage();
        if (page != null && page.canGoBack()) {
            page.goBack();
        } else {
            super.goback(view);
        }
    }

    @Override
    public void onBackPressed() {
        EnhancedWebView page = currentPage();
        if (page != null && page.canGoBack()) {
            page.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Each tab's web bridge is torn down before the list is dropped; a tab without one is
        // skipped.
        for (EnhancedWebView page : webComponents) {
            if (page.getWebFun() != null) {
                page.getWebFun().destroyWebView();
            }
        }
        webComponents.clear();
        super.onDestroy();
    }

    // ---- tabs -------------------------------------------------------------------------------

    private EnhancedWebView currentPage() {
        // Null when there are no tabs yet (during onCreate before openTab) or when the index is
        // stale.
        if (currentIndex < 0 || currentIndex >= webComponents.size()) {
            return null;
        }
        return webComponents.get(currentIndex);
    }

    /** Opens url in a new tab and shows it. */
    private void openTab(String url) {
        // The page fills the container; tabs are stacked there and showTab hides all of them
        // except one.
        EnhancedWebView page = new EnhancedWebView(this);
        pageContainer.addView(page, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebPageView webFun = new WebPageView(this, null);
        webFun.fullHeight = true;
        // PageClient keeps this page so its callbacks can tell whether the page that loaded is the
        // tab being shown.
        webFun.webViewClient = new PageClient(page);
        webFun.setWebView(page);
        webFun.setUrl(url);
        webFun.setListener(new DetailBase.DataListener() {
            @Override
            public void onData(final ResponseBean responseBean) {
                // The code is checked for null first because it is compared unboxed; every code
                // other than 110023 is ignored.
                if (responseBean.getCode() == null || responseBean.getCode() != CODE_PAGE_HTML) {
                    return;
                }
                // The bridge calls in on its own thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String key = responseBean.getMessage();
                        // The cache entry is read and then removed at once, so each page's HTML is
                        // handed over only one time.
                        String html = TrStatic.getCacheValue(key);
                        TrStatic.removeCache(key);
                        onPlaybackStateChanged(html);
                    }
                });
            }
        });
        page.setWebFun(webFun);
        webFun.initViews();
        webComponents.add(page);
        // The new tab is the last one in the list and becomes the shown one.
        showTab(webComponents.size() - 1);
    }

    private void showTab(int index) {
        // index must be a valid position, since webComponents.get(index) below would throw
        // otherwise.
        currentIndex = index;
        for (int i = 0; i < webComponents.size(); i++) {
            webComponents.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
        showAddress(webComponents.get(index).getUrl());
        // Switching tabs abandons any read-aloud state of the tab that was shown before.
        resetPlaybackFlags();
    }

    private void closeTab(int index) {
        // The page is removed and its bridge destroyed before the index is adjusted; its view is
        // not removed from pageContainer here.
        EnhancedWebView page = webComponents.remove(index);
        if (page.getWebFun() != null) {
            page.getWebFun().destroyWebView();
        }
        // At least one tab always exists: closing the only tab opens a fresh blank one, which
        // becomes the shown tab.
        if (webComponents.isEmpty()) {
            openTab(BLANK_PAGE);
            return;
        }
        // Keeps the same page shown where possible: with tabs 0..3 and current 2, closing 1 moves
        // current to 1, the same page. With 3 tabs and current 2, closing 2 leaves size 2, so
        // current becomes 1, the new last tab. Math.max only keeps the result at 0 or above.
        if (currentIndex > index || currentIndex >= webComponents.size()) {
            currentIndex--;
        }
        showTab(Math.max(0, currentIndex));
    }

    private void loadInCurrentTab(String url) {
        EnhancedWebView page = currentPage();
        // No tab to load into (currentPage returned null), so a new tab is opened for the URL
        // instead.
        if (page == null) {
            openTab(url);
        } else {
            page.loadUrl(url);
        }
    }

    private void showAddress(String url) {
        // The quick links show only for a blank tab or a page with no URL; any real page hides
        // them.
        quickList.setVisibility(url == null || BLANK_PAGE.equals(url) ? View.VISIBLE : View.GONE);
        if (url == null || BLANK_PAGE.equals(url)) {
            addressEdit.setText("");
        } else {
            addressEdit.setText(url);
        }
    }

    /**
     * Address-bar text to a URL: text with a scheme is used as it is, a host name without spaces
     * gets "https://", anything else is searched for.
     */
    private String toUrl(String input) {
        if (input.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
            return input;
        }
        if (!input.contains(" ") && input.matches("^[^/]+\\.[a-zA-Z]{2,}(:\\d+)?(/.*)?$")) {
            return "https://" + input;
        }
        String searchUrl = TrStatic.webRootUrl + SEARCH_PATH;
        try {
            // The text is percent-encoded so spaces and non-ASCII characters survive in the query,
            // for example "a b" becomes "a+b"; UTF-8 is always supported by Java, so the fallback
            // below does not run in practice.
            return searchUrl + URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return searchUrl + input;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(addressEdit.getWindowToken(), 0);
        }
        // Clearing focus turns off suggestion lookups until the user types again, and the
        // suggestion list is hidden with the keyboard.
        addressEdit.clearFocus();
        suggestList.setVisibility(View.GONE);
    }

    /** The server's quick links (title, path on the site root) for the new-tab page. */
    private void loadQuickLinks() {
        TrStatic.requestGet(TrStatic.buildRequestParams("/webQuick"), new ListCallback() {
            @Override
            public void onSuccess(String result, int what) {
                quickItems.clear();
                for (QuickItem link : ResultParser.parseBeanList(result, QuickItem.class).getDataList()) {
                    // The server sends paths; each one is made absolute against the site root, and
                    // the click listener captures that final URL.
                    final String url = TrStatic.webRootUrl + link.getUrl();
                    link.setUrl(url);
                    link.setClickListener(v -> loadInCurrentTab(url));
                    quickItems.add(link);
                }
                // The list is rebuilt as a whole; a second successful response replaces the first
                // one rather than adding to it.
                quickList.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /** The server's suggestions for typed text; tapping one searches for it. */
    private void requestSuggestions(final String input) {
        // Old suggestions are cleared and hidden right away, so a list for earlier text never
        // stays on screen; empty text sends no request.
        suggestItems.clear();
        suggestList.getAdapter().notifyDataSetChanged();
        suggestList.setVisibility(View.GONE);
        if (input.isEmpty()) {
            return;
        }
        RequestParams params = TrStatic.buildRequestParams("/webSuggest");
        params.addQueryStringParameter("wd", input);
        TrStatic.requestGet(params, new ListCallback() {
            @Override
            public void onSuccess(String result, int what) {
                // Responses can return out of order. A reply for "a" that arrives after the field
                // reads "ab", or after the field has lost focus, is dropped.
                if (!input.equals(addressEdit.getText().toString().trim()) || !addressEdit.hasFocus()) {
                    return;
                }
                suggestItems.clear();
                for (final String text : ResultParser.parseBeanList(result, String.class).getDataList()) {
                    SuggestItem item = new SuggestItem();
                    item.setText(text);
                    // A tapped suggestion goes through toUrl, so a suggestion that looks like a
                    // host name opens directly instead of being searched.
                    item.setClickListener(v -> {
                        loadInCurrentTab(toUrl(text));
                        hideKeyboard();
                    });
                    suggestItems.add(item);
                }
                suggestList.getAdapter().notifyDataSetChanged();
                suggestList.setVisibility(suggestItems.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
    }

    /** A list request whose failures leave the list as it is. */
    private abstract static class ListCallback implements TrStatic.RequestCallback {
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }

    /** Keeps the address bar and history in step with one tab's page loads. */
    private class PageClient extends WebViewClient {
        private final EnhancedWebView page;

        PageClient(EnhancedWebView page) {
            this.page = page;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every link itself, inside this same tab.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A tab loading in the background does not touch the address bar or the read-aloud
            // flags of the shown tab.
            if (page == currentPage()) {
                showAddress(url);
                resetPlaybackFlags();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (page == currentPage()) {
                showAddress(url);
            }
            // History is recorded for every tab, shown or hidden, using the title the page has
            // when it finishes loading.
            addHistory(view.getTitle(), url);
        }
    }

    // ---- menu, tab list, bookmarks, history ------------------------------------------------

    private void showMenu() {
        PopupMenu popup = new PopupMenu(this, menuButton);
        popup.getMenu().add(0, 1, 1, "新建标签页");
        // The tab count is taken when the menu opens; item ids 1 to 6 must match the cases of the
        // switch below.
        popup.getMenu().add(0, 2, 2, "标签页 (" + webComponents.size() + ")");
        popup.getMenu().add(0, 3, 3, "添加书签");
        popup.getMenu().add(0, 4, 4, "书签");
        popup.getMenu().add(0, 5, 5, "历史记录");
        popup.getMenu().add(0, 6, 6, "刷新");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1:
                        openTab(BLANK_PAGE);
                        break;
                    case 2:
                        showTabList();
                        break;
                    case 3:
                        addBookmark();
                        break;
                    case 4:
                        showBookmarks();
                        break;
                    case 5:
                        showHistory();
                        break;
                    case 6:
                        if (currentPage() != null) {
                            currentPage().reload();
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
        popup.show();
    }

    private RecyclerView newList() {
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        return list;
    }

    private void showTabList() {
        final List<WebPageItem> items = new ArrayList<>();
        final RecyclerView list = newList();
        // The dialog is built before the rows are filled, because each row's listener needs it in
        // order to dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("标签页")
                .setView(list)
                .setNegativeButton("关闭", null)
                .create();
        final WebPageAdapter adapter = new WebPageAdapter(items);
        list.setAdapter(adapter);
        fillTabItems(items, adapter, dialog);
        dialog.show();
    }

    private void fillTabItems(final List<WebPageItem> items, final WebPageAdapter adapter, final AlertDialog dialog) {
        items.clear();
        for (int i = 0; i < webComponents.size(); i++) {
            // Each row captures its position at fill time; closeTab shifts later tabs down, so the
            // list is rebuilt after each close to keep these indexes matching the tabs.
            final int index = i;
            EnhancedWebView page = webComponents.get(i);
            // A tab with no URL yet is listed as the blank page, and a tab without a title is
            // listed by its URL.
            String url = page.getUrl() == null ? BLANK_PAGE : page.getUrl();
            String title = page.getTitle();
            WebPageItem item = new WebPageItem();
            item.setId(i);
            item.setUrl(url);
            item.setTitle(title == null || title.isEmpty() ? url : title);
            item.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                    dialog.dismiss();
                }
            });
            item.setDeleteClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeTab(index);
                    // If this closed the only tab, closeTab has already opened a blank one, so the
                    // rebuilt list shows that tab.
                    fillTabItems(items, adapter, dialog);
                }
            });
            items.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    private void addBookmark() {
        EnhancedWebView page = currentPage();
        String url = page == null ? null : page.getUrl();
        // Blank tabs cannot be bookmarked, and a URL is a duplicate only if it matches an existing
        // bookmark's URL exactly.
        if (url == null || BLANK_PAGE.equals(url)) {
            TrStatic.showToast("当前页面不能加入书签");
            return;
        }
        for (PageRecord record : bookmarks) {
            if (url.equals(record.url)) {
                TrStatic.showToast("已在书签中");
                return;
            }
        }
        String title = page.getTitle();
        bookmarks.add(new PageRecord(title == null || title.isEmpty() ? url : title, url, System.currentTimeMillis()));
        saveRecords(KEY_BOOKMARKS, bookmarks);
        TrStatic.showToast("已加入书签");
    }

    private void showBookmarks() {
        final List<BookmarkItem> items = new ArrayList<>();
        final RecyclerView list = newList();
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("书签")
                .setView(list)
                .setNegativeButton("关闭", null)
                .create();
        final BookmarkAdapter adapter = new BookmarkAdapter(items);
        list.setAdapter(adapter);
        fillBookmarkItems(items, adapter, dialog);
        dialog.show();
    }

    private void fillBookmarkItems(final List<BookmarkItem> items, final BookmarkAdapter adapter, final AlertDialog dialog) {
        items.clear();
        for (final PageRecord record : bookmarks) {
            BookmarkItem item = new BookmarkItem();
            item.setTitle(record.title);
            item.setUrl(record.url);
            item.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadInCurrentTab(record.url);
                    dialog.dismiss();
                }
            });
            item.setEditClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editBookmark(record, items, adapter, dialog);
                }
            });
            items.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    /** Renames or deletes one bookmark. */
    private void editBookmark(final PageRecord record, final List<BookmarkItem> items,
                              final BookmarkAdapter adapter, final AlertDialog listDialog) {
        final EditText titleEdit = new EditText(this);
        titleEdit.setSingleLine(true);
        titleEdit.setText(record.title);
        new AlertDialog.Builder(this)
                .setTitle("编辑书签")
                .setView(titleEdit)
                .setPositiveButton("保存", (d, which) -> {
                    String title = titleEdit.getText().toString().trim();
                    // A blank title leaves the bookmark unchanged, and the dialog still closes.
                    if (!title.isEmpty()) {
                        record.title = title;
                        saveRecords(KEY_BOOKMARKS, bookmarks);
                        fillBookmarkItems(items, adapter, listDialog);
                    }
                })
                .setNeutralButton("删除", (d, which) -> {
                    // PageRecord has no equals method, so remove matches this exact object, not
                    // another record with the same URL.
                    bookmarks.remove(record);
                    saveRecords(KEY_BOOKMARKS, bookmarks);
                    fillBookmarkItems(items, adapter, listDialog);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void addHistory(String title, String url) {
        if (url == null || BLANK_PAGE.equals(url)) {
            return;
        }
        // Scans backwards so removals do not skip entries; every earlier visit to the URL is
        // dropped, so revisiting B in [A, B] gives [B, A].
        for (int i = history.size() - 1; i >= 0; i--) {
            if (url.equals(history.get(i).url)) {
                history.remove(i);
            }
        }
        history.add(0, new PageRecord(title == null || title.isEmpty() ? url : title, url, System.currentTimeMillis()));
        while (history.size() > MAX_HISTORY) {
            history.remove(history.size() - 1);
        }
        // The whole history is written on every finished page load.
        saveRecords(KEY_HISTORY, history);
    }

    private void showHistory() {
        final List<HistoryItem> items = new ArrayList<>();
        final RecyclerView list = newList();
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("历史记录")
                .setView(list)
                .setNegativeButton("关闭", null)
                .create();
        final HistoryAdapter adapter = new HistoryAdapter(items);
        list.setAdapter(adapter);
        fillHistoryItems(items, adapter, dialog);
        dialog.show();
    }

    private void fillHistoryItems(final List<HistoryItem> items, final HistoryAdapter adapter, final AlertDialog dialog) {
        // One formatter is created per rebuild and uses the device's default time zone for the
        // stored milliseconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        items.clear();
        for (final PageRecord record : history) {
            HistoryItem item = new HistoryItem();
            item.setTitle(record.title);
            item.setSite(record.url);
            item.setTime(format.format(new Date(record.time)));
            item.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadInCurrentTab(record.url);
                    dialog.dismiss();
                }
            });
            item.setDeleteClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes this exact record by identity, then rebuilds the rows from what is
                    // left in history.
                    history.remove(record);
                    saveRecords(KEY_HISTORY, history);
                    fillHistoryItems(items, adapter, dialog);
                }
            });
            items.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    private List<PageRecord> loadRecords(String key) {
        // A missing key gives an empty list, the same result as damaged JSON.
        String json = browserPrefs.getString(key, null);
        if (json != null) {
            try {
                // The anonymous TypeToken keeps the generic element type, so Gson builds
                // PageRecord objects and not untyped maps.
                List<PageRecord> records = gson.fromJson(json, new TypeToken<List<PageRecord>>() {
                }.getType());
                if (records != null) {
                    return records;
                }
            } catch (RuntimeException e) {
                // A damaged value starts an empty list, which the next save overwrites.
            }
        }
        return new ArrayList<>();
    }

    private void saveRecords(String key, List<PageRecord> records) {
        // apply writes in the background, and each save replaces the stored list for this key as a
        // whole.
        browserPrefs.edit().putString(key, gson.toJson(records)).apply();
    }
}
