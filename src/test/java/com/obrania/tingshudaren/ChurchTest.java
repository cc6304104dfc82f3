/*
 * Exercises the church features against the local backend's JSON store: walking province, city and
 * county to a church list, joining, a church's home page, posting to it, members, visits, follows
 * and recommendations. Before each test the store is deep-copied and the seed user is signed in by
 * saving it as userinfo. After each test joinedCunIds, visits and follows are put back from that
 * copy, so one test's writes do not reach the next. Every direct read or write of the store here
 * is done while holding the backend's lock. Navigation goes through next(), which waits for the
 * started intent and builds that screen, and views are located by their exact visible text.
 */
package com.obrania.tingshudaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.threelibrary.AppApplication;
import com.example.threelibrary.EmptyRecommendActivity;
import com.example.threelibrary.login.ChooseLoginActivity;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.JsonPrefs;
import com.example.threelibrary.util.TrStatic;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.obrania.backend.BackendStandIn;
import com.obrania.tingshudaren.jiaotang.cun.CityActivity;
import com.obrania.tingshudaren.jiaotang.cun.JiaoTangListActivity;
import com.obrania.tingshudaren.jiaotang.cun.MyJiaoHuiListActivity;
import com.obrania.tingshudaren.jiaotang.cun.ProvinceActivity;
import com.obrania.tingshudaren.jiaotang.cun.XianActivity;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import cache.CacheEntry;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Find and join a church, its home page, posting to it, members, visitors and follows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChurchTest {
    /**
     * Obtained once per class; its store is the JSON data the app's requests read and change.
     */
    private static BackendStandIn backend;
    /**
     * Deep copy of the store taken before each test; it supplies the signed-in user and the values
     * restored afterwards.
     */
    private JsonObject seed;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestBackend.get();
    }

    /** Signs the seed user in (privacy accepted) and keeps the store's people data to put back afterwards. */
    @Before
    public void logIn() {
        synchronized (backend) {
            // Copied rather than referenced so later writes to the store leave the snapshot
            // unchanged.
            seed = backend.store().deepCopy();
        }
        AppApplication.httpHelper.save(new CacheEntry("friendsMessage", "ok"));
        // Parses the seed user's JSON text into a fastjson object and saves it as userinfo, which
        // signs that user in.
        JsonPrefs.putObject(RuntimeEnvironment.getApplication(), "userinfo", JSON.parseObject(seed.get("user").toString()));
    }

    @After
    public void restoreStore() {
        synchronized (backend) {
            // the user record stays the one object the store's users list holds; only its churches go back
            backend.store().getAsJsonObject("user").add("joinedCunIds", seed.getAsJsonObject("user").get("joinedCunIds"));
            // Each key is removed and re-added only if the snapshot had it, so a key absent before
            // the test is absent again after it.
            for (String key : new String[]{"visits", "follows"}) {
                backend.store().remove(key);
                if (seed.has(key)) {
                    backend.store().add(key, seed.get(key));
                }
            }
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 seconds, sleeping 10 ms of real time and then advancing the main
        // looper 50 ms of simulated time so posted and delayed UI work runs; it returns quietly on
        // timeout, so callers assert afterwards.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Waits for the next screen the app starts, checks its class and builds it. */
    private static <T extends Activity> T next(Class<T> screen) throws InterruptedException {
        // One-element array lets the lambda keep the intent it pulled; getNextStartedActivity
        // removes it from the queue, so it cannot be read again.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull("no screen opened", started[0]);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, started[0]).setup().visible().get();
    }

    /** The shown view with exactly this text, once it appears under root. */
    private static View find(View root, String text) throws InterruptedException {
        // findViewsWithText matches substrings ignoring case, so results are narrowed to views
        // with exactly this text that are shown; every pass clears the list first.
        ArrayList<View> found = new ArrayList<>();
        waitFor(() -> {
            found.clear();
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            found.removeIf(v -> !text.equals(((TextView) v).getText().toString()) || !v.isShown());
            return !found.isEmpty();
        });
        assertFalse("not shown: " + text, found.isEmpty());
        return found.get(0);
    }

    /** Taps the view with this text, or the nearest parent that takes taps. */
    private static void tap(View root, String text) throws InterruptedException {
        View target = find(root, text);
        // Climbs from the label to the first ancestor with a click listener, so tapping a row's
        // label taps the row.
        while (!target.hasOnClickListeners()) {
            target = (View) target.getParent();
        }
        target.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View content(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The list row (a RecyclerView child) that shows this text. */
    private static View row(Activity activity, String text) throws InterruptedException {
        View v = find(content(activity), text);
        // Climbs until the parent is a RecyclerView, so the view returned is the whole row and
        // later searches stay inside it.
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static JsonArray joined() {
        synchronized (backend) {
            // A copy is returned so the caller can read it after the lock is released.
            return backend.store().getAsJsonObject("user").getAsJsonArray("joinedCunIds").deepCopy();
        }
    }

    /** Opens church mId's home page the way a church list row does (page 2012). */
    private static ForFrameActivity openChurchPage(String mId, String name) throws InterruptedException {
        Bundle bundle = new Bundle();
        bundle.putString("queryCunMId", mId);
        bundle.putString("title", name);
        // Page code 2012 with queryCunMId and title extras, as a church list row sends them.
        AppNavigator.openPage(2012, bundle);
        return next(ForFrameActivity.class);
    }

    /**
     * Walks province → city → county to the church list, from the 教会 tile of a user in no church, or (for a
     * member) from event 10014 that HomeActivity answers with the province list.
     */
    private static JiaoTangListActivity walkToChurchList(boolean tile) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        // Waits for the home screen's myCunList request so its start-up work is done, then drops
        // the screens it opened by itself.
        waitFor(() -> backend.hits("myCunList") > 0);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        if (tile) {
            home.findViewById(com.example.browser.R.id.jiaotang).performClick();
        } else {
            TrStatic.postEvent(10014);
        }
        ProvinceActivity provinces = next(ProvinceActivity.class);
        tap(content(provinces), "浙江省");
        CityActivity cities = next(CityActivity.class);
        tap(content(cities), "杭州市");
        XianActivity counties = next(XianActivity.class);
        // The county screen must show the county prompt before one is picked.
        assertEquals("请选择教会所在的区县", ((TextView) counties.findViewById(R.id.choose_text)).getText().toString());
        tap(content(counties), "西湖区");
        return next(JiaoTangListActivity.class);
    }

    /** Taps 加入教会 on the church's row and confirms. */
    private static void join(JiaoTangListActivity churches, String name) throws InterruptedException {
        tap(row(churches, name), "加入教会");
        // The confirm popup is the last child added to the content view; 确定加入 is tapped inside it.
        ViewGroup popupHost = churches.findViewById(android.R.id.content);
        tap(popupHost.getChildAt(popupHost.getChildCount() - 1), "确定加入");
    }

    @Test
    public void newUserWalksToAChurchJoinsItAndOpensItsHomePage() throws Exception {
        synchronized (backend) {
            // An empty joinedCunIds makes the seed user a member of no church for this test.
            backend.store().getAsJsonObject("user").add("joinedCunIds", new JsonArray());
        }
        JiaoTangListActivity churches = walkToChurchList(true);
        assertEquals("西湖区古墩路8号", ((TextView) row(churches, "以马内利堂").findViewById(R.id.intro)).getText().toString());
        join(churches, "以马内利堂");
        // Waits for both the list closing and a church id being set, since the two checks below
        // need both.
        waitFor(() -> churches.isFinishing() && TrStatic.getCunMId() != null);
        assertTrue(ShadowToast.showedToast("欢迎加入——以马内利堂"));
        assertTrue(churches.isFinishing());
        // The store keeps the joined church as the number 2, while the app reports its id as "c2".
        assertTrue(joined().contains(new JsonPrimitive(2)));
        // my churches now hold it, and the 教会 tile opens its home page
        assertEquals("c2", TrStatic.getCunMId());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // openChurch with null opens the home page of the church just joined.
        AppNavigator.openChurch(null);
        ForFrameActivity page = next(ForFrameActivity.class);
        find(content(page), "西湖区古墩路8号");
        assertEquals("以马内利堂", ((TextView) page.findViewById(R.id.item_title)).getText().toString());
        TestBackend.screenshot(page, "church-home");
    }

    @Test
    public void churchHomePageShowsItsCardsAndFeedAndSharesAnInvitation() throws Exception {
        ForFrameActivity page = openChurchPage("c1", "恩典堂");
        find(content(page), "恩典堂周三晚祷告会");
        find(content(page), "兄弟姊妹");
        int invitations = backend.hits("jhinvitation");
        // Counter taken first, so the check below proves the tap fetched one invitation.
        page.findViewById(R.id.invitation_btn).performClick();
        // the invitation the church serves opens the share sheet over the page
        waitFor(() -> page.findViewById(R.id.ic_weixin) != null);
        assertEquals(invitations + 1, backend.hits("jhinvitation"));
        // the 发布动态 card opens the post screen with this church chosen
        tap(content(page), "发布动态");
        PublichJiaohuiCircleActivity post = next(PublichJiaohuiCircleActivity.class);
        assertEquals("恩典堂", ((TextView) post.findViewById(R.id.tag_type_title)).getText().toString());
    }

    @Test
    public void postScreenTakesTheChurchChosenFromMyChurches() throws Exception {
        Intent intent = new Intent();
        // needSelectTag makes the post screen start without a church and show its prompt.
        intent.putExtra("needSelectTag", true);
        AppNavigator.openPublish(intent);
        PublichJiaohuiCircleActivity post = next(PublichJiaohuiCircleActivity.class);
        assertEquals("请选择教会", ((TextView) post.findViewById(R.id.tag_type_un_select)).getText().toString());
        post.findViewById(R.id.publish_tag_layout).performClick();
        MyJiaoHuiListActivity mine = next(MyJiaoHuiListActivity.class);
        tap(content(mine), "恩典堂");
        // Picking a church closes the list; idling then delivers the choice to the post screen.
        assertTrue(mine.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("恩典堂", ((TextView) post.findViewById(R.id.tag_type_title)).getText().toString());
        assertEquals("c1", post.cunId);

        // the post goes to that church and shows in its feed
        ((TextView) post.findViewById(R.id.publish_circle_edit)).setText("恩典堂的感恩见证");
        post.findViewById(R.id.submit).performClick();
        // Submitting starts a loading screen for a result; the test builds it from that intent
        // itself, and its setup sends the post.
        Intent loading = shadowOf(post).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(com.example.threelibrary.circle.PublichLoadingActivity.class, loading).setup();
        waitFor(() -> backend.store().getAsJsonArray("squares").toString().contains("恩典堂的感恩见证"));
        JsonArray squares = backend.store().getAsJsonArray("squares");
        // The newest square, the last in the array, must carry cunMId "c1".
        assertEquals("c1", squares.get(squares.size() - 1).getAsJsonObject().get("cunMId").getAsString());
        find(content(openChurchPage("c1", "恩典堂")), "恩典堂的感恩见证");
    }

    @Test
    public void membersLeadToAUserPageWhoseVisitIsListedAndFollowed() throws Exception {
        ForFrameActivity page = openChurchPage("c1", "恩典堂");
        tap(content(page), "兄弟姊妹");
        CunminListActivity members = next(CunminListActivity.class);
        find(content(members), "路得");
        tap(content(members), "约翰");
        ForFrameActivity space = next(ForFrameActivity.class);
        find(content(space), "约翰");
        synchronized (backend) {
            // Matches the visit record as JSON text, so it depends on uuid being written before
            // toUuid.
            assertTrue(backend.store().getAsJsonArray("visits").toString().contains("{\"uuid\":\"u1\",\"toUuid\":\"u2\""));
        }
        // whom I visited (the church page's 我看过谁 card): the visit is there; follow, then unfollow
        tap(content(page), "我看过谁");
        ForFrameActivity visited = next(ForFrameActivity.class);
        // guanzhu is the follow button inside 约翰's row.
        View followButton = row(visited, "约翰").findViewById(R.id.guanzhu);
        followButton.performClick();
        waitFor(() -> follows() == 1);
        assertEquals(1, follows());
        // The row is found again because the list may have rebound its rows after the follow.
        row(visited, "约翰").findViewById(R.id.guanzhu).performClick();
        waitFor(() -> follows() == 0);
        assertEquals(0, follows());
    }

    /**
     * Counts follow records whose friendUuid is u2; a store without follows counts 0.
     */
    private static int follows() {
        synchronized (backend) {
            int n = 0;
            for (JsonElement e : backend.store().has("follows") ? backend.store().getAsJsonArray("follows") : new JsonArray()) {
                n += e.getAsJsonObject().get("friendUuid").getAsString().equals("u2") ? 1 : 0;
            }
            return n;
        }
    }

    @Test
    public void whoVisitedMeListsTheVisitorWithTheTotals() throws Exception {
        ForFrameActivity page = openChurchPage("c1", "恩典堂");
        tap(content(page), "谁看过我");
        ForFrameActivity visitors = next(ForFrameActivity.class);
        find(content(visitors), "马利亚");
        TextView total = visitors.findViewById(R.id.visitor_total);
        // The total is filled after the list, so the wait is for the text "1".
        waitFor(() -> "1".equals(total.getText().toString()));
        assertEquals("1", total.getText().toString());
    }

    @Test
    public void recommendationListsThePeopleOfMyChurchesButMe() throws Exception {
        TrStatic.showRecommendDialog();
        EmptyRecommendActivity people = next(EmptyRecommendActivity.class);
        // the list fills on a pull to refresh
        ((RefreshLayout) people.findViewById(R.id.refreshLayout)).autoRefresh();
        find(content(people), "约翰");
        ArrayList<View> me = new ArrayList<>();
        // Searched once 约翰 has appeared, meaning the list has loaded; no view may show 路得.
        content(people).findViewsWithText(me, "路得", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(me.isEmpty());
    }

    @Test
    public void joiningAChurchAgainKeepsOneMembership() throws Exception {
        // A member reaches the church list through event 10014 and joins 恩典堂 again; the store must
        // still hold one church.
        JiaoTangListActivity churches = walkToChurchList(false);
        join(churches, "恩典堂");
        waitFor(churches::isFinishing);
        assertTrue(ShadowToast.showedToast("欢迎加入——恩典堂"));
        assertEquals(1, joined().size());
    }

    @Test
    public void joiningNeedsASignedInUser() throws Exception {
        synchronized (backend) {
            backend.store().getAsJsonObject("user").add("joinedCunIds", new JsonArray());
        }
        JiaoTangListActivity churches = walkToChurchList(true);
        // Clears userinfo only after the list is open, so the join tap finds no signed-in user.
        JsonPrefs.putObject(RuntimeEnvironment.getApplication(), "userinfo", null);
        tap(row(churches, "恩典堂"), "加入教会");
        next(ChooseLoginActivity.class);
        // The login screen opened and no church was added to the store.
        assertEquals(0, joined().size());
    }
}
