/*
 * Drives the account screens end to end under Robolectric against a local backend that TestBackend
 * provides once, whose JSON store the tests read and edit directly. Each test starts signed out,
 * with the activity stack cleared and no pending started intents. It then follows the app from
 * screen to screen by reading the next started intent and building that activity with next, which
 * also closes screens that have finished. Data a test adds to the shared store is removed in
 * finally blocks, and toasts and dialogs are read after the main looper is idled.
 */
package com.obrania.tingshudaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.example.JustWebViewActivity;
import com.example.threelibrary.ActivityStackManager;
import com.example.threelibrary.AppApplication;
import com.example.threelibrary.circle.PublichCircleActivity;
import com.example.threelibrary.circle.PublichLoadingActivity;
import com.example.threelibrary.login.BindTelActivity;
import com.example.threelibrary.login.CancelActivity;
import com.example.threelibrary.login.ChooseLoginActivity;
import com.example.threelibrary.login.FogetpasswordActivity;
import com.example.threelibrary.login.InfoActivity;
import com.example.threelibrary.login.LoginActivity;
import com.example.threelibrary.login.RegisterActivity;
import com.example.threelibrary.login.SettingActivity;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.JsonPrefs;
import com.example.threelibrary.util.TrStatic;
import com.allen.library.SuperTextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrania.backend.BackendStandIn;
import com.obrania.tingshudaren.jiaotang.cun.ProvinceActivity;

import app.fragments.MineFragment;
import app.square.CategoryFragment;
import cache.CacheEntry;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, reset the password, edit the profile, manage the account, the Mine tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {
    /**
     * Shared by every test in the class, so users, posts and follows one test changes stay in the
     * store for later tests unless they are removed.
     */
    private static BackendStandIn backend;
    /**
     * Every controller a test builds goes here so closeScreens can destroy what was left open.
     */
    private final List<ActivityController<?>> shown = new ArrayList<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestBackend.get();
    }

    @Before
    public void signedOut() {
        AppApplication.httpHelper.save(new CacheEntry("friendsMessage", "ok"));
        TrStatic.logout();
        if (ActivityStackManager.getInstance().getActivityStack() != null) {
            ActivityStackManager.getInstance().getActivityStack().clear(); // screens of earlier tests' apps
        }
        // Drains the started-activity queue so that next in this test sees only intents this test
        // caused.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // drop what earlier screens started
        }
    }

    @After
    public void closeScreens() {
        // Controllers that next already destroyed while finishing are skipped.
        for (ActivityController<?> c : shown) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Signs in without the login screen by storing a UserInfo that holds only this uuid under
     * "userinfo"; loginStateRules shows TrStatic.getUuid reading it back.
     */
    private static void signIn(String uuid) {
        UserInfo user = new UserInfo();
        user.setUuid(uuid);
        JsonPrefs.putObject(app(), "userinfo", user);
    }

    /** The screen the app started last, built as the system would (finished screens are closed first). */
    private <T extends Activity> T next(Class<T> expected) {
        // If nothing was started, intent is null and the next line throws, so a missing navigation
        // fails right here.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Finishing screens are destroyed before the new one is built; screens still running stay
        // alive beneath it and can be read later.
        for (ActivityController<?> c : shown) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // The started intent is passed on so the new screen sees the extras the app put in it.
        ActivityController<T> c = Robolectric.buildActivity(expected, intent).setup().visible();
        shown.add(c);
        return c.get();
    }

    /** The home screen on its 设置 (Mine) tab. */
    private ActivityController<HomeActivity> mineTab() {
        // The indicator's child at index 3 is clicked below to reach the Mine tab, and the looper
        // is idled so the tab switch completes.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup().visible();
        shown.add(home);
        ((ViewGroup) home.get().findViewById(R.id.tabmain_indicator)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Intents the home screen starts while opening are dropped so the test's own next calls
        // see only what it taps.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // the home screen's own start-up
        }
        return home;
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void agree(Activity a) {
        ((CheckBox) a.findViewById(R.id.checkBox)).setChecked(true);
    }

    /**
     * Depth-first search from v for the first TextView, buttons included, whose whole text equals
     * text; returns null if none matches.
     */
    private static View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tap(Activity a, String text) {
        // A label no view shows gives null here and a NullPointerException on click, so a renamed
        // label fails the test.
        byText(a.getWindow().getDecorView(), text).performClick();
    }

    /** Taps 获取验证码 and reads the code the SMS stand-in made for this phone. */
    private static String smsCode(Activity a, String tel) {
        // The code is read from the newest SMSSDK log entry, which must name this phone and end
        // with the four-digit code.
        type(a, R.id.tel, tel);
        a.findViewById(R.id.btn_djs).performClick();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String msg = logs.get(logs.size() - 1).msg;
        assertTrue(msg.contains(tel));
        return msg.substring(msg.length() - 4);
    }

    private static String toast() {
        // Idling first runs any toast posted to the main looper from another thread before the
        // latest text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String dialogText() {
        // Returns the message text of the newest dialog only while it is showing, else null; the
        // dialog has to contain android.R.id.message, as an AlertDialog does.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? ((TextView) d.findViewById(android.R.id.message)).getText().toString() : null;
    }

    private static JsonObject user(String key, String value) {
        // Linear search of the store's "users" array by string field; the returned object is the
        // one in the store, so later server-side edits show through it, as the nickname and tel
        // checks rely on.
        for (JsonElement e : backend.store().getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.has(key) && u.get(key).getAsString().equals(value)) {
                return u;
            }
        }
        return null;
    }

    private static String fetch(String url) throws Exception {
        // Reads the whole response body as UTF-8, used for uploaded images and web pages the app
        // links to.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The phone login screen, as a login-guarded action opens it (the login chooser → 手机号登录). */
    private LoginActivity loginScreen() {
        // While signed out, checkLogin(true) starts the login chooser, as loginStateRules asserts;
        // the phone option on it leads to LoginActivity.
        TrStatic.checkLogin(true);
        next(ChooseLoginActivity.class).findViewById(R.id.login_tel).performClick();
        return next(LoginActivity.class);
    }

    private LoginActivity logIn(LoginActivity login, String tel, String password) throws Exception {
        // The box is ticked on every attempt, and ShadowDialog is reset so a dialog from an
        // earlier attempt cannot end the wait.
        agree(login);
        type(login, R.id.tel, tel);
        type(login, R.id.password, password);
        ShadowDialog.reset();
        login.findViewById(R.id.submit).performClick();
        // Done when the screen finishes on success or a dialog shows the server's refusal; callers
        // then check which of the two happened.
        TestBackend.waitFor(() -> login.isFinishing() || dialogText() != null);
        return login;
    }

    /**
     * Walks sign-up from the Mine tab's signed-out header. Once registered, the stored password
     * must differ from the typed one and the app must already use the new uuid before the nickname
     * is confirmed; then it logs out and back in with the same password.
     */
    @Test
    public void registerWithTheSmsCodeSetANicknameThenLogIn() throws Exception {
        mineTab().get().findViewById(R.id.unlogin).performClick();
        ChooseLoginActivity choose = next(ChooseLoginActivity.class);
        choose.findViewById(R.id.login_tel).performClick();
        tap(next(LoginActivity.class), "注册");
        RegisterActivity register = next(RegisterActivity.class);
        agree(register);
        type(register, R.id.code, smsCode(register, "13900000011"));
        type(register, R.id.password, "grace123");
        register.findViewById(R.id.registerpost).performClick();
        // nicknameDialog is set only after registration succeeds, so this wait also marks that the
        // account exists.
        TestBackend.waitFor(() -> register.nicknameDialog != null);
        JsonObject made = user("tel", "13900000011");
        assertNotEquals("grace123", made.get("password").getAsString());
        assertEquals(made.get("uuid").getAsString(), TrStatic.getUuid());

        type(register, R.id.characterEditText, "约书亚");
        register.findViewById(R.id.dialog_sure).performClick();
        TestBackend.waitFor(register::isFinishing);
        assertEquals("约书亚", made.get("nickname").getAsString());
        assertEquals("起名成功", toast());

        TrStatic.logout();
        logIn(loginScreen(), "13900000011", "grace123");
        assertEquals("登录成功", toast());
        assertEquals(made.get("uuid").getAsString(), TrStatic.getUuid());
    }

    /**
     * u1's follow of topic t2 is seeded, and u3 follows the same topic through the UI; both
     * follows and the new post are removed afterwards.
     */
    @Test
    public void aSecondAccountSeesOnlyItsOwnChurchesPostsAndFollows() throws Exception {
        // the first account (u1) is in 恩典堂 and follows the topic 诗歌分享
        if (!backend.store().has("follows")) {
            backend.store().add("follows", new JsonArray());
        }
        JsonArray follows = backend.store().getAsJsonArray("follows");
        JsonObject hers = new JsonObject();
        hers.addProperty("uuid", "u1");
        hers.addProperty("friendUuid", "t2");
        // mine is a deep copy taken with u3's uuid, and JsonArray.contains compares by value, so
        // the later check needs the backend to have added an equal follow for u3.
        JsonObject mine = hers.deepCopy();
        mine.addProperty("uuid", "u3");
        follows.add(hers);
        int posts = backend.store().getAsJsonArray("squares").size();
        try {
            signIn("u1"); // her home screen on this device keeps a copy of her churches
            shown.add(Robolectric.buildActivity(HomeActivity.class).setup().visible());
            // The wait makes sure u1's church list is stored on the device before the account is
            // switched.
            TestBackend.waitFor(() -> !TrStatic.getCunList().isEmpty());
            TrStatic.logout();
            logIn(loginScreen(), "13800000003", "priscilla");
            assertEquals("u3", TrStatic.getUuid());
            // The request count is taken before the second home screen opens, so the wait below
            // sees that screen's own request.
            int asked = backend.hits("myCunList");
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup().visible();
            shown.add(home);
            TestBackend.waitFor(() -> backend.hits("myCunList") > asked);
            // The pause and idle let the response reach the main thread and be handled after the
            // counter moves.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            while (shadowOf(app()).getNextStartedActivity() != null) {
                // the home screen's own start-up
            }
            // in no church: the 教会 tile asks to choose one
            home.get().findViewById(com.example.browser.R.id.jiaotang).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            next(ProvinceActivity.class);

            Intent write = new Intent(app(), PublichCircleActivity.class).putExtra("mId", "k1").putExtra("title", "灵修分享");
            PublichCircleActivity compose = Robolectric.buildActivity(PublichCircleActivity.class, write).setup().visible().get();
            type(compose, R.id.publish_circle_edit, "百基拉的见证");
            compose.findViewById(R.id.submit).performClick();
            // Submitting starts PublichLoadingActivity for a result; building it from that intent
            // runs the posting it was handed.
            Robolectric.buildActivity(PublichLoadingActivity.class, shadowOf(compose).getNextStartedActivityForResult().intent).setup();
            TestBackend.waitFor(() -> backend.store().getAsJsonArray("squares").size() > posts);
            // The new post sits at index posts, the first past the earlier count, and must carry
            // u3's uid and stored nickname.
            JsonObject post = backend.store().getAsJsonArray("squares").get(posts).getAsJsonObject();
            assertEquals("u3", post.get("uid").getAsString());
            assertEquals(user("uuid", "u3").get("nickname"), post.get("nickname"));

            Bundle topic = new Bundle();
            topic.putString("mId", "t2");
            // Page 2005 with a topic mId opens CategoryFragment inside ForFrameActivity, as next
            // and the cast require.
            AppNavigator.openPage(2005, topic);
            CategoryFragment page = (CategoryFragment) next(ForFrameActivity.class).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            TestBackend.waitFor(() -> page.followButton != null);
            assertEquals("关注", page.followButton.getText().toString());
            page.followButton.performClick();
            TestBackend.waitFor(() -> "已关注".contentEquals(page.followButton.getText()));
            assertTrue(follows.contains(mine) && follows.contains(hers));
        } finally {
            // Runs even on failure; removing index posts repeatedly shifts later entries down
            // until the array is back to its earlier size.
            follows.remove(hers);
            follows.remove(mine);
            while (backend.store().getAsJsonArray("squares").size() > posts) {
                backend.store().getAsJsonArray("squares").remove(posts);
            }
        }
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        // The error dialog must show the server's message, the screen stays open and the uuid
        // stays at "-1", the signed-out value.
        LoginActivity login = logIn(loginScreen(), "13800000001", "ruth9999");
        assertEquals("密码错误", dialogText());
        assertFalse(login.isFinishing());
        assertEquals("-1", TrStatic.getUuid());
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        tap(loginScreen(), "注册");
        RegisterActivity register = next(RegisterActivity.class);
        agree(register);
        String code = smsCode(register, "13900000012");
        // The real code plus one, wrapped at 10000 and padded to four digits, so it always
        // differs: 9999 becomes 0000 and 0042 becomes 0043.
        type(register, R.id.code, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        type(register, R.id.password, "grace123");
        int calls = backend.hits("userinfo");
        register.findViewById(R.id.registerpost).performClick();
        assertEquals("验证码不正确", toast());
        // The "userinfo" count is unchanged and no user exists for the phone, so a wrong code
        // stops the flow before any account request.
        assertEquals(calls, backend.hits("userinfo"));
        assertNull(user("tel", "13900000012"));
    }

    @Test
    public void resetThePasswordThenOnlyTheNewOneLogsIn() throws Exception {
        tap(loginScreen(), "忘记密码");
        FogetpasswordActivity forget = next(FogetpasswordActivity.class);
        type(forget, R.id.code, smsCode(forget, "13800000002"));
        type(forget, R.id.password, "timothy2");
        forget.findViewById(R.id.submit).performClick();
        TestBackend.waitFor(forget::isFinishing);
        assertEquals("密码修改成功,去登录", toast());

        // After the reset the app opens the login screen itself; the same screen takes both
        // attempts.
        LoginActivity login = next(LoginActivity.class);
        logIn(login, "13800000002", "timothy1");
        assertEquals("密码错误", dialogText());
        // The second attempt can end its wait because logIn resets ShadowDialog, so the first
        // attempt's dialog no longer counts.
        logIn(login, "13800000002", "timothy2");
        assertEquals("u2", TrStatic.getUuid());
    }

    @Test
    public void editTheNicknameAndSeeItOnTheMineTab() throws Exception {
        signIn("u3");
        ActivityController<HomeActivity> home = mineTab();
        TextView nickname = home.get().findViewById(R.id.nickname);
        TestBackend.waitFor(() -> "百基拉".contentEquals(nickname.getText()));
        // The token count is taken before the profile screen opens, so the wait below sees the
        // token that screen fetches.
        int tokens = backend.hits("qiniuToken");
        home.get().findViewById(R.id.avatar).performClick();
        // The home screen is paused while the profile screen is in front; resuming it later lets
        // the Mine tab show the new nickname.
        home.pause();
        InfoActivity info = next(InfoActivity.class);
        assertEquals("百基拉", ((TextView) info.findViewById(R.id.nickname)).getText().toString());
        type(info, R.id.nickname, "百基拉姊妹");
        // a new avatar: the picked picture is uploaded through Qiniu to the stand-in
        // the screen's upload token has come back
        TestBackend.waitFor(() -> backend.hits("qiniuToken") > tokens);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // An 8 by 8 magenta PNG in a temp file is the picture handed to the profile screen.
        java.io.File picture = java.io.File.createTempFile("avatar", ".png");
        android.graphics.Bitmap square = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        square.eraseColor(android.graphics.Color.MAGENTA);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            square.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        com.luck.picture.lib.entity.LocalMedia media = new com.luck.picture.lib.entity.LocalMedia();
        media.setPath(picture.getPath());
        int uploads = backend.hits("");
        // Request code 188 and a PictureSelector result intent deliver the file to the screen; the
        // wait then needs the empty-key count to grow and the loading view to be hidden.
        info.onActivityResult(188, Activity.RESULT_OK,
                com.luck.picture.lib.PictureSelector.putIntentResult(new ArrayList<>(java.util.Collections.singletonList(media))));
        TestBackend.waitFor(() -> backend.hits("") > uploads && !info.loading.isShow());
        info.findViewById(R.id.send).performClick();
        TestBackend.waitFor(info::isFinishing);
        assertEquals("百基拉姊妹", user("uuid", "u3").get("nickname").getAsString());
        assertEquals(1, user("uuid", "u3").get("sex").getAsInt());
        String avatar = user("uuid", "u3").get("avatar").getAsString();
        // The avatar URL must start with the image base URL, the platform id and "/h/", and
        // fetching it must return PNG data.
        assertTrue(avatar.startsWith(TrStatic.imageBaseUrl + TrStatic.platformId + "/h/"));
        assertTrue(fetch(avatar).contains("PNG"));

        home.resume();
        TestBackend.waitFor(() -> "百基拉姊妹".contentEquals(nickname.getText()));
        TestBackend.screenshot(home.get(), "account-mine-tab");

        // a post she makes then shows the new avatar in the topic's feed
        int posts = backend.store().getAsJsonArray("squares").size();
        try {
            Intent write = new Intent(app(), PublichCircleActivity.class).putExtra("mId", "k1").putExtra("title", "灵修分享");
            PublichCircleActivity compose = Robolectric.buildActivity(PublichCircleActivity.class, write).setup().visible().get();
            type(compose, R.id.publish_circle_edit, "换了新头像");
            compose.findViewById(R.id.submit).performClick();
            Robolectric.buildActivity(PublichLoadingActivity.class, shadowOf(compose).getNextStartedActivityForResult().intent).setup();
            TestBackend.waitFor(() -> backend.store().getAsJsonArray("squares").size() > posts);
            while (shadowOf(app()).getNextStartedActivity() != null) {
                // the screens started so far
            }
            Bundle topic = new Bundle();
            topic.putString("mId", "k1");
            AppNavigator.openPage(2005, topic);
            // feedRow finds the new post's row in the topic page; its header image must receive a
            // drawable once the avatar loads.
            ImageView header = TestBackend.feedRow(next(ForFrameActivity.class), "换了新头像").findViewById(R.id.header);
            TestBackend.waitFor(() -> header.getDrawable() != null);
            assertNotNull(header.getDrawable());
        } finally {
            while (backend.store().getAsJsonArray("squares").size() > posts) {
                backend.store().getAsJsonArray("squares").remove(posts);
            }
        }
    }

    @Test
    public void anAccountWithoutAPhoneBindsOne() throws Exception {
        JsonObject made = new JsonObject(); // an account the server holds without a phone
        made.addProperty("uuid", "u7");
        made.addProperty("nickname", "以利亚");
        // An account with no "tel" field; binding must write the phone into this same object,
        // which is removed again in finally.
        backend.store().getAsJsonArray("users").add(made);
        signIn("u7");
        try {
            mineTab().get().findViewById(R.id.mine_app_setting).performClick();
            SettingActivity setting = next(SettingActivity.class);
            setting.findViewById(R.id.no_tel).performClick();
            BindTelActivity bind = next(BindTelActivity.class);
            type(bind, R.id.code, smsCode(bind, "13900000013"));
            bind.findViewById(R.id.registerpost).performClick();
            TestBackend.waitFor(bind::isFinishing);
            assertEquals("13900000013", made.get("tel").getAsString());
            // setting is still alive because next destroys only finishing screens, so its phone
            // text can be read after binding.
            assertEquals("13900000013", ((TextView) setting.findViewById(R.id.tel_content)).getText().toString());
        } finally {
            backend.store().getAsJsonArray("users").remove(made);
        }
    }

    @Test
    public void logOutFromAccountManagement() throws Exception {
        signIn("u1");
        ActivityController<HomeActivity> home = mineTab();
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.login_ed).getVisibility());
        home.get().findViewById(R.id.mine_app_setting).performClick();
        home.pause();
        SettingActivity setting = next(SettingActivity.class);
        setting.findViewById(R.id.login_out).performClick();
        // Checked with no wait, so logging out finishes the settings screen within the click.
        assertTrue(setting.isFinishing());
        assertEquals("-1", TrStatic.getUuid());
        home.resume();
        // After the resume the Mine tab shows the signed-out header and hides the signed-in one.
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.unlogin).getVisibility());
        assertEquals(View.GONE, home.get().findViewById(R.id.login_ed).getVisibility());
    }

    @Test
    public void theMineTabClosedBeforeItsUserInfoArrivesLetsTheAnswerGo() throws Exception {
        signIn("u1");
        ActivityController<HomeActivity> home = mineTab();
        MineFragment mine = null;
        // Keeps the last MineFragment among the home screen's fragments; mine stays null if there
        // is none.
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            mine = f instanceof MineFragment ? (MineFragment) f : mine;
        }
        home.pause().stop().destroy(); // the user leaves while the tab's request (as on its resume) is on its way
        int asked = backend.hits("newMyinfo");
        // loadUserInfo runs on a fragment whose activity is destroyed; the test passes when the
        // answer arrives and is handled without error while the fragment stays detached.
        mine.loadUserInfo();
        TestBackend.waitFor(() -> backend.hits("newMyinfo") > asked);
        // A second of main-thread time lets the response be handled before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(mine.isAdded());
    }

    @Test
    public void deleteTheAccountThenItCannotLogIn() throws Exception {
        signIn("u4");
        mineTab().get().findViewById(R.id.mine_app_setting).performClick();
        next(SettingActivity.class).findViewById(R.id.cancellation).performClick();
        CancelActivity cancel = next(CancelActivity.class);
        type(cancel, R.id.code, smsCode(cancel, "13800000004"));
        cancel.findViewById(R.id.registerpost).performClick();
        // toast idles the looper on each call, so the wait retries until the message appears and
        // the check after it reads the same toast.
        TestBackend.waitFor(() -> "注销成功".equals(toast()));
        assertEquals("注销成功", toast());
        assertEquals("-1", TrStatic.getUuid());
        // The user record is gone from the store, and a later login with its old password gets the
        // not-registered message.
        assertNull(user("uuid", "u4"));

        logIn(loginScreen(), "13800000004", "aquila12");
        assertEquals("该手机号未注册", dialogText());
        assertEquals("-1", TrStatic.getUuid());
    }

    @Test
    public void mineTabChecksForUpdatesSharesTheAppAndOpensThePagesAndPushSettings() throws Exception {
        ActivityController<HomeActivity> home = mineTab();
        ShadowDialog.reset();
        SuperTextView update = home.get().findViewById(R.id.mine_app_update);
        // The center text shows the app's version with a "V." prefix.
        assertEquals("V.2.0.0", update.getCenterTextView().getText().toString());
        update.performClick();
        TestBackend.waitFor(() -> "已经是最新版本，有好的意见可以联系我们哦".equals(toast()));
        assertNull(dialogText()); // the stand-in's newest version is the app's own
        JsonObject latest = backend.store().getAsJsonObject("appVersion");
        // A higher version name in the store makes the next check show the update dialog; it is
        // set back once the dialog appears.
        latest.addProperty("versionName", "2.0.1");
        update.performClick();
        TestBackend.waitFor(() -> dialogText() != null);
        latest.addProperty("versionName", "2.0.0");
        assertEquals("修正了一些问题", dialogText());

        home.get().findViewById(R.id.mine_app_share).performClick();
        // the share sheet opens over the tab; the link it shares is the stand-in's download page
        TestBackend.waitFor(() -> home.get().findViewById(R.id.ic_SMS) != null);
        assertTrue(fetch(app.geo.AppConfig2.TINGSHU_API_URL + "/downapp").contains("听书达人"));

        home.get().findViewById(R.id.user_pri).performClick();
        JustWebViewActivity privacy = next(JustWebViewActivity.class);
        assertEquals("隐私政策", privacy.getIntent().getStringExtra("title"));
        assertTrue(fetch(privacy.getIntent().getStringExtra("webUrl")).contains("<h1>隐私政策</h1>"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the home screen opens one page once in 500 ms
        home.get().findViewById(R.id.user_per).performClick();
        assertTrue(fetch(next(JustWebViewActivity.class).getIntent().getStringExtra("webUrl")).contains("<h1>用户协议</h1>"));

        home.get().findViewById(R.id.banner_demo).performClick();
        HuiDemoActivity push = next(HuiDemoActivity.class);
        TextView notice = push.findViewById(R.id.notice_push);
        String before = notice.getText().toString();
        notice.performClick();
        // Tapping the push notice row must change its text.
        assertNotEquals(before, notice.getText().toString());

        View settings = home.get().findViewById(R.id.user_setting);
        assertNotNull(byText(settings, "通用设置"));
        // Another second of idling passes the home screen's 500 ms guard before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settings.performClick();
        assertEquals("通用设置", next(ForFrameActivity.class).getIntent().getStringExtra("title"));
    }

    @Test
    public void loginStateRules() {
        assertEquals("-1", TrStatic.getUuid());
        assertFalse(TrStatic.checkLogin(false));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(TrStatic.checkLogin(true));
        assertEquals(ChooseLoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        signIn("u1");
        assertTrue(TrStatic.checkLogin(true));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("u1", TrStatic.getUuid());
        TrStatic.logout();
        assertEquals("-1", TrStatic.getUuid());
        assertTrue(TrStatic.getCunList().isEmpty());
    }
}
