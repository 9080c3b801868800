package com.brirora.ldz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirora.ldz.activity.AboutActivity;
import com.brirora.ldz.activity.CompoentActivity;
import com.brirora.ldz.activity.HomeActivity;
import com.brirora.ldz.activity.HomeActivity1;
import com.brirora.ldz.activity.HomeActivity3;
import com.brirora.ldz.activity.HomeActivity4;
import com.brirora.ldz.activity.LoginActivity;
import com.brirora.ldz.activity.LoginActivity2;
import com.brirora.ldz.activity.LoginActivity3;
import com.brirora.ldz.activity.LoginActivity4;
import com.brirora.ldz.activity.LoginHjy;
import com.brirora.ldz.activity.MainActivity;
import com.brirora.ldz.activity.SecretShowActivity;
import com.brirora.ldz.activity.SetupActivity;
import com.brirora.ldz.activity.WebActivity;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StudyServer;

/** Start, login paths, the tab host, sign-in from other apps, settings (jobs J1-J7), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String HJY = "a1b2c3d4-5e6f-4a8b-9c0d-1e2f3a4b1003";
    private static final String FSHJY = "f0e1d2c3b4a5968778695a4b3c2d1004";
    private StudyServer server;
    private SharedPreferences prefs;

    @Before
    public void start() throws Exception {
        server = Wait.server();
        prefs = PreferenceManager.getDefaultSharedPreferences(app());
        HttpBase.token = "";
        HttpBase.isFirstLogin = false;
        HttpBase.userId = "";
        HomeActivity.TABTAG = 1;
    }

    @After
    public void stop() {
        server.stop();
    }

    // J1: privacy dialog (policy link, agree), guide pages, the last page opens login
    @Test
    public void firstStartShowsPrivacyDialogThenGuideThenLogin() {
        MainActivity main = launch(new Intent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView notice = (TextView) dialog.findViewById(R.id.notice);
        assertTrue(notice.getText().toString().contains("《隐私权政策》"));
        ((Spanned) notice.getText()).getSpans(0, notice.length(), ClickableSpan.class)[0].onClick(notice);
        assertTrue(text(follow(SecretShowActivity.class)).contains("隐私权政策"));
        dialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(prefs.getBoolean("showImage", true));
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) pager.getChildAt(i).performClick();
        }
        follow(LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void decliningThePrivacyDialogCloses() {
        MainActivity main = launch(new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        assertTrue(main.isFinishing());
        assertTrue(prefs.getBoolean("showImage", true));
    }

    // J2: stored username/password -> autoLogin -> home on tab 1
    @Test
    public void storedPasswordStartsHome() {
        prefs.edit().putString("username", "student1").putString("password", "abc12345").putBoolean("showImage", false).apply();
        launch(new Intent());
        follow(HomeActivity.class);
        follow(HomeActivity1.class);
        assertEquals(1001, server.sessions.get(MainHttp.deviceId).get("id").getAsInt());
    }

    // J2: stored token + code (of a third-party sign-in) -> autoLogin's token form -> home; user_info gives the user id
    @Test
    public void storedTokenAndCodeStartHome() {
        prefs.edit().putString("token", HJY).putString("code", "c1003").apply();
        launch(new Intent());
        follow(HomeActivity.class);
        Wait.until(() -> "edu1003".equals(HttpBase.userId));
        assertEquals(1003, server.sessions.get(MainHttp.deviceId).get("id").getAsInt());
    }

    @Test
    public void storedPasswordNoLongerValidGoesToLogin() {
        prefs.edit().putString("username", "student1").putString("password", "old12345").apply();
        launch(new Intent());
        follow(LoginActivity.class);
        assertNull(server.sessions.get(MainHttp.deviceId));
    }

    // J3: password login stores the account the way AccountAddActivity does and opens home on tab 1
    @Test
    public void passwordLoginReachesHomeAndStoresTheAccount() {
        LoginActivity login = build(LoginActivity.class);
        type(login, R.id.username, "student1");
        type(login, R.id.password, "abc12345");
        click(login, "登录");
        follow(HomeActivity.class);
        follow(HomeActivity1.class);
        assertTrue(login.isFinishing());
        assertEquals("s1001a7f3c2", prefs.getString("studentId", ""));
        assertEquals("s1001a7f3c2-student1-王小明%abc12345%headPic,", prefs.getString("accounts", ""));
        assertEquals("abc12345", prefs.getString("password", ""));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = build(LoginActivity.class);
        type(login, R.id.username, "student1");
        type(login, R.id.password, "abc99999");
        click(login, "登录");
        Wait.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    @Test
    public void unreachableServerShowsTheNetworkMessage() {
        System.setProperty("ldz.server", "http://127.0.0.1:1");
        LoginActivity login = build(LoginActivity.class);
        type(login, R.id.username, "student1");
        type(login, R.id.password, "abc12345");
        click(login, "登录");
        Wait.until(() -> "您的网络不给力".equals(ShadowToast.getTextOfLatestToast()));
    }

    // J4: the tab host shows TABTAG's tab, the bar switches tabs, the version check offers the newer version
    @Test
    public void homeTabsAndVersionOffer() {
        Wait.login(server, "student1");
        build(HomeActivity.class);
        HomeActivity1 photo = follow(HomeActivity1.class);
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("版本更新 v2.4.0", ((TextView) offer.findViewById(R.id.notice)).getText().toString());
        offer.findViewById(R.id.positiveButton).performClick();
        Intent download = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals("https://api.study.example/download/ldz-2.4.0.apk", download.getDataString());
        shadowOf(app()).clearNextStartedActivities();
        click(photo, "我的");
        HomeActivity3 mine = follow(HomeActivity3.class);
        Wait.until(() -> "王小明".equals(((TextView) mine.findViewById(R.id.NickName)).getText().toString()));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.isMessage).getVisibility());
        click(mine, "学情评估");
        HomeActivity4 wrong = follow(HomeActivity4.class);
        Wait.until(() -> ((ListView) wrong.findViewById(R.id.lv_list)).getCount() > 0);
        assertEquals(4, HomeActivity.TABTAG);
    }

    // the host's rules: a tab resuming while TABTAG names another hands over; a tab finishing closes home
    @Test
    public void accountSwitchHandsOverToTab1AndBackClosesHome() {
        Wait.login(server, "student1");
        HomeActivity home = build(HomeActivity.class);
        click(follow(HomeActivity1.class), "我的");
        ActivityController<HomeActivity3> mine = start(HomeActivity3.class);
        click(mine.get(), "切换账号");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent accounts = shadowOf(mine.get()).getNextStartedActivityForResult().intent;
        shadowOf(app()).clearNextStartedActivities();
        mine.pause();
        shadowOf(mine.get()).receiveResult(accounts, 1, new Intent());
        mine.resume();
        follow(HomeActivity1.class);
        click(mine.get(), "学情评估");
        ActivityController<HomeActivity4> wrong = start(HomeActivity4.class);
        wrong.get().onBackPressed();
        wrong.pause();
        assertTrue(home.isFinishing());
        assertTrue(mine.get().isFinishing());
    }

    // status 7 on a tab: the "未登录" dialog clears the stored login, opens login and closes home
    @Test
    public void notLoggedInDialogSendsToLogin() {
        prefs.edit().putString("password", "abc12345").apply();
        HomeActivity.TABTAG = 3;
        HomeActivity home = build(HomeActivity.class);
        HomeActivity3 mine = follow(HomeActivity3.class);
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("登录过期，请重新登录。", ((TextView) dialog.findViewById(R.id.notice)).getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();
        follow(LoginActivity.class);
        assertEquals("", prefs.getString("password", "x"));
        assertTrue(home.isFinishing());
        assertTrue(mine.isFinishing());
    }

    // J5: SMS quick login of a new mobile registers, sets a first password, and that password logs in (J3)
    @Test
    public void smsLoginRegistersSetsPasswordThenPasswordLogin() {
        LoginActivity login = build(LoginActivity.class);
        click(login, "手机号快捷登录");
        LoginActivity2 sms = follow(LoginActivity2.class);
        smsLogin(sms, "13900000009");
        LoginActivity3 first = follow(LoginActivity3.class);
        assertTrue(login.isFinishing());
        type(first, R.id.newPassword, "new12345");
        type(first, R.id.newPassword2, "new12345");
        click(first, "确定");
        follow(HomeActivity.class);
        LoginActivity again = build(LoginActivity.class);
        type(again, R.id.username, "13900000009");
        type(again, R.id.password, "new12345");
        click(again, "登录");
        follow(HomeActivity.class);
    }

    @Test
    public void smsLoginOfARegisteredStudentGoesHome() {
        build(LoginActivity.class);
        LoginActivity2 sms = build(LoginActivity2.class, new Intent().putExtra("register", false));
        smsLogin(sms, "13800000001");
        follow(HomeActivity.class);
        assertEquals(1001, server.sessions.get(MainHttp.deviceId).get("id").getAsInt());
    }

    @Test
    public void aWrongCodeIsRejected() {
        LoginActivity2 sms = build(LoginActivity2.class);
        type(sms, R.id.mobile, "13900000009");
        sms.findViewById(R.id.smsbtn).performClick();
        Wait.until(() -> !server.log.isEmpty());
        type(sms, R.id.code, "000000".equals(code()) ? "111111" : "000000");
        click(sms, "登录");
        Wait.until(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    @Test
    public void bindMobileWithItsCode() {
        Wait.login(server, "student2");
        LoginActivity4 bind = build(LoginActivity4.class);
        type(bind, R.id.mobile, "13900000008");
        bind.findViewById(R.id.smsbtn).performClick();
        Wait.until(() -> !server.log.isEmpty());
        assertTrue(server.log.get(0).contains("codeType 1"));
        type(bind, R.id.code, code());
        click(bind, "确定");
        follow(HomeActivity.class);
        assertEquals("13900000008", server.find("students", "id", 1002).get("mobile").getAsString());
    }

    // J6: a 32-character token (fshjy) opens home with the returned check code stored
    @Test
    public void token32FromAnotherApp() {
        launch(new Intent().putExtra("token", FSHJY));
        follow(HomeActivity.class);
        assertEquals("c1004", prefs.getString("code", ""));
        assertEquals(1004, server.sessions.get(MainHttp.deviceId).get("id").getAsInt());
    }

    // J6: a 36-character token (hjy) -> thirdAccount -> autoLogin with token + code; the first login's trial is told
    @Test
    public void token36FromAnotherAppAndTheTrialNotice() {
        launch(new Intent().putExtra("token", HJY));
        follow(HomeActivity.class);
        assertTrue(HttpBase.isFirstLogin);
        assertEquals(HJY, HttpBase.token);
        follow(HomeActivity1.class);
        Wait.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("您的全学科试用体验套餐将于"));
    }

    @Test
    public void unknownOrOddTokensOpenNoHome() {
        launch(new Intent().putExtra("token", FSHJY.replace('f', 'e')));
        launch(new Intent().putExtra("token", "short-token"));
        build(CompoentActivity.class, new Intent().putExtra("token", "cmcc9999"));
        long end = System.currentTimeMillis() + 1500;
        Wait.until(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(app()).peekNextStartedActivity());
        assertNull(server.sessions.get(MainHttp.deviceId));
    }

    @Test
    public void compoentActivityToken() {
        build(CompoentActivity.class, new Intent().putExtra("token", "cmcc1005"));
        follow(HomeActivity.class);
        assertEquals(1005, server.sessions.get(MainHttp.deviceId).get("id").getAsInt());
    }

    // J6: the hjy sign-in page redirects with code=, which signs in and closes the login screen
    @Test
    public void loginHjyPageRedirect() {
        LoginActivity login = build(LoginActivity.class);
        click(login, "和教育登录");
        LoginHjy page = follow(LoginHjy.class);
        WebView web = (WebView) page.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://api.study.example/hjy/callback?code=HJY1003");
        follow(HomeActivity.class);
        assertEquals(HJY, prefs.getString("token", ""));
        assertTrue(login.isFinishing());
    }

    // J7: mine tab -> settings -> about (version) -> terms page and privacy page
    @Test
    public void settingsAboutTermsPrivacy() {
        Wait.login(server, "student1");
        HomeActivity3 mine = build(HomeActivity3.class);
        click(mine, "通用设置");
        click(follow(SetupActivity.class), "关于我们");
        AboutActivity about = follow(AboutActivity.class);
        assertEquals(" v2.3.13", ((TextView) about.findViewById(R.id.version)).getText().toString());
        click(about, "使用条款");
        WebActivity web = follow(WebActivity.class);
        assertEquals("使用条款", ((TextView) web.findViewById(R.id.title)).getText().toString());
        assertEquals("http://docs.example/app/termsofuse.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        click(about, "隐私声明");
        follow(SecretShowActivity.class);
    }

    private void smsLogin(LoginActivity2 sms, String mobile) {
        type(sms, R.id.mobile, mobile);
        sms.findViewById(R.id.smsbtn).performClick();
        Wait.until(() -> !server.log.isEmpty());
        type(sms, R.id.code, code());
        click(sms, "登录");
    }

    /** The code the SMS stand-in printed last. */
    private String code() {
        String line = server.log.get(server.log.size() - 1);
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static MainActivity launch(Intent extras) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtras(extras);
        return build(MainActivity.class, intent);
    }

    private static <T extends Activity> T build(Class<T> cls) {
        return build(cls, new Intent());
    }

    private static <T extends Activity> T build(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(app(), cls)).setup().get();
    }

    /** Waits until the screen shown has started the next one, checks it and starts it the way the system would. */
    private static <T extends Activity> T follow(Class<T> cls) {
        return start(cls).get();
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> cls) {
        Wait.until(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view showing this text (or the clickable row holding it), as a user would. */
    private static void click(Activity activity, String text) {
        find(activity.getWindow().getDecorView(), text).performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            for (View v = view; v instanceof View; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) return v;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
