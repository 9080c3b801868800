/*
 * Robolectric tests of the launch screen, the login paths, the tab host, sign-in with tokens from
 * other apps and the settings pages, each run against a new StudyServer. Preferences are seeded
 * and read through the default SharedPreferences, and server effects are checked through its
 * sessions map (keyed by MainHttp.deviceId), its stored records and its log of sent codes. init
 * resets the static login state in HttpBase and HomeActivity.TABTAG because static fields keep
 * their values between tests. Some tests set the ldz.server system property between steps to send
 * later requests to Wait.CLOSED or to the one-reply socket from cutOffReply. Screen building,
 * typing, clicking and following come from AccountTest's helpers.
 */
package com.brirora.ldz;

import static com.brirora.ldz.AccountTest.build;
import static com.brirora.ldz.AccountTest.click;
import static com.brirora.ldz.AccountTest.follow;
import static com.brirora.ldz.AccountTest.start;
import static com.brirora.ldz.AccountTest.toast;
import static com.brirora.ldz.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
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
import com.brirora.ldz.http.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubserver.StudyServer;

/** Start, login paths, the tab host, sign-in from other apps, settings, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * HJY is 36 characters long and FSHJY is 32; tokensFromOtherApps swaps 'f' for 'e' in FSHJY to
     * get an unknown token of the same length.
     */
    private static final String HJY = "a1b2c3d4-5e6f-4a8b-9c0d-1e2f3a4b1003";
    private static final String FSHJY = "f0e1d2c3b4a5968778695a4b3c2d1004";
    private StudyServer server;
    private SharedPreferences prefs;

    @Before
    public void init() throws Exception {
        server = Wait.server();
        // Robolectric's application-wide default preferences, which the tests seed before
        // launching and read back afterwards.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        HttpBase.token = "";
        HttpBase.isFirstLogin = false;
        HttpBase.userId = "";
        // TABTAG chooses the tab the host opens; 1 gives HomeActivity1, the tab most tests follow.
        HomeActivity.TABTAG = 1;
    }

    @After
    public void stop() {
        server.stop();
    }

    // Privacy dialog (decline closes; policy link, agree), guide pages, the last page opens login
    @Test
    public void firstStartShowsPrivacyDialogThenGuideThenLogin() {
        MainActivity declined = launch(new Intent());
        // Declining the privacy dialog finishes the launch screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        assertTrue(declined.isFinishing());
        // After a decline showImage is still not false, so the next launch shows the dialog again.
        assertTrue(prefs.getBoolean("showImage", true));
        MainActivity main = launch(new Intent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView notice = (TextView) dialog.findViewById(R.id.notice);
        ((Spanned) notice.getText()).getSpans(0, notice.length(), ClickableSpan.class)[0].onClick(notice);
        follow(SecretShowActivity.class);
        dialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(dialog.isShowing());
        // Agreeing stores false, so later launches skip the dialog.
        assertFalse(prefs.getBoolean("showImage", true));
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // The condition is always true, so this call adds nothing beyond Wait.until's own work
        // before it checks.
        Wait.until(() -> true);
        // Pager children are not indexed by page, so every child with a click listener is clicked;
        // only the last page is expected to open login.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) pager.getChildAt(i).performClick();
        }
        follow(LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    // A stored username/password -> autoLogin -> home on tab 1; one no longer valid -> login
    @Test
    public void storedPasswordStartsHomeOrLogin() {
        // With a stale password, autoLogin fails and no session is created for this device.
        prefs.edit().putString("username", "student1").putString("password", "old12345").apply();
        launch(new Intent());
        follow(LoginActivity.class);
        assertNull(server.sessions.get(MainHttp.deviceId));
        prefs.edit().putString("password", "abc12345").apply();
        launch(new Intent());
        follow(HomeActivity.class);
        follow(HomeActivity1.class);
        // 1001 is student1's id in the server's session for this device.
        assertEquals(1001, server.sessions.get(MainHttp.deviceId).get("id").getAsInt());
    }

    // Offline with a stored token, the user leaves (back finishes the launch screen up to Android 11) before
    // the five-second timer: it opens no login screen
    @Test
    public void leavingBeforeTheTimerOpensNothing() {
        // A stored token and code make the launch try a token login; showImage false keeps the
        // privacy dialog away.
        prefs.edit().putString("token", HJY).putString("code", "c1003").putBoolean("showImage", false).apply();
        System.setProperty("ldz.server", Wait.CLOSED);
        launch(new Intent()).finish();
        Wait.settle();
        // Six seconds is past the five-second timer, so any delayed start would be queued by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    // Password login stores the account the way AccountAddActivity does and opens home on tab 1
    @Test
    public void passwordLoginReachesHomeAndStoresTheAccount() {
        LoginActivity login = login("student1", "abc12345");
        follow(HomeActivity.class);
        follow(HomeActivity1.class);
        assertTrue(login.isFinishing());
        assertEquals("s1001a7f3c2", prefs.getString("studentId", ""));
        // The stored accounts value must match AccountTest.S1 exactly, the form AccountAddActivity
        // writes.
        assertEquals(AccountTest.S1, prefs.getString("accounts", ""));
        assertEquals("abc12345", prefs.getString("password", ""));
    }

    // A wrong password shows the server's message, a reply cut off mid-body and an unreachable server the
    // network message; login stays
    @Test
    public void failedLoginShowsTheMessageAndStays() throws IOException {
        LoginActivity login = login("student1", "abc99999");
        // The toast text comes from the server's refusal of the password.
        Wait.until(() -> toast().equals("用户名或密码错误"));
        // Setting the property between clicks sends the next login request to the socket that
        // breaks off its reply.
        System.setProperty("ldz.server", cutOffReply());
        click(login, "登录");
        Wait.until(() -> toast().equals("您的网络不给力"));
        // Without the reset, the toast from the previous step already has this same text and the
        // next wait would pass at once.
        ShadowToast.reset();
        System.setProperty("ldz.server", Wait.CLOSED);
        click(login, "登录");
        Wait.until(() -> toast().equals("您的网络不给力"));
        assertFalse(login.isFinishing());
        // Neither failure starts any activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    // The tab host shows TABTAG's tab, the bar switches tabs, the version check offers the newer version
    @Test
    public void homeTabsAndVersionOffer() {
        Wait.login(server, "student1");
        build(HomeActivity.class, new Intent());
        HomeActivity1 photo = follow(HomeActivity1.class);
        // The version check answers after the tab opens, so the test waits for the offer dialog to
        // appear.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("版本更新 v2.4.0", ((TextView) offer.findViewById(R.id.notice)).getText().toString());
        offer.findViewById(R.id.positiveButton).performClick();
        // The positive button starts an activity for a result, with the download URL as its data.
        Intent download = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals("https://api.study.example/download/ldz-2.4.0.apk", download.getDataString());
        // Clears the download start so the next follow sees only the tab switch.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(photo, "我的");
        HomeActivity3 mine = follow(HomeActivity3.class);
        Wait.until(() -> "王小明".equals(((TextView) mine.findViewById(R.id.NickName)).getText().toString()));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.isMessage).getVisibility());
        click(mine, "学情评估");
        HomeActivity4 wrong = follow(HomeActivity4.class);
        Wait.until(() -> ((ListView) wrong.findViewById(R.id.lv_list)).getCount() > 0);
        // Switching to the fourth tab leaves TABTAG at 4.
        assertEquals(4, HomeActivity.TABTAG);
    }

    // the host's rules: a tab resuming while TABTAG names another hands over once; a tab finishing closes home
    @Test
    public void accountSwitchHandsOverToTab1AndBackClosesHome() {
        Wait.login(server, "student1");
        HomeActivity home = build(HomeActivity.class, new Intent());
        click(follow(HomeActivity1.class), "我的");
        // Gets a controller instead of the activity so its lifecycle can be driven step by step.
        ActivityController<HomeActivity3> mine = start(HomeActivity3.class);
        click(mine.get(), "切换账号");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent accounts = shadowOf(mine.get()).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Result code 1 is delivered between pause and resume, the order in which Android returns
        // a result to an activity.
        mine.pause();
        shadowOf(mine.get()).receiveResult(accounts, 1, new Intent());
        mine.resume();
        // Resuming while TABTAG names tab 1 hands over to HomeActivity1.
        follow(HomeActivity1.class);
        // The handover happens once: no second start is queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        click(mine.get(), "学情评估");
        ActivityController<HomeActivity4> wrong = start(HomeActivity4.class);
        // Back on a tab, then its pause, finishes the host and the other tab.
        wrong.get().onBackPressed();
        wrong.pause();
        assertTrue(home.isFinishing());
        assertTrue(mine.get().isFinishing());
    }

    // status 7 on a tab: the "未登录" dialog clears the stored login, opens login and closes home
    @Test
    public void notLoggedInDialogSendsToLogin() {
        // A stored password without Wait.login; with TABTAG 3 the host opens HomeActivity3, whose
        // request comes back with status 7.
        prefs.edit().putString("password", "abc12345").apply();
        HomeActivity.TABTAG = 3;
        HomeActivity home = build(HomeActivity.class, new Intent());
        HomeActivity3 mine = follow(HomeActivity3.class);
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("登录过期，请重新登录。", ((TextView) dialog.findViewById(R.id.notice)).getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();
        follow(LoginActivity.class);
        // The default "x" would be returned for a missing key, so this checks that the password is
        // stored as an empty string, not just that it is absent.
        assertEquals("", prefs.getString("password", "x"));
        assertTrue(home.isFinishing());
        assertTrue(mine.isFinishing());
    }

    // SMS quick login of a new mobile registers, sets a first password, and that password logs in
    @Test
    public void smsLoginRegistersSetsPasswordThenPasswordLogin() {
        LoginActivity login = build(LoginActivity.class, new Intent());
        click(login, "手机号快捷登录");
        LoginActivity2 sms = follow(LoginActivity2.class);
        sms(sms, "13900000009");
        // code() reads the code the server logged for this mobile.
        type(sms, R.id.code, code());
        click(sms, "登录");
        LoginActivity3 first = follow(LoginActivity3.class);
        // Reaching the first-password screen finishes the login screen.
        assertTrue(login.isFinishing());
        type(first, R.id.newPassword, "new12345");
        type(first, R.id.newPassword2, "new12345");
        click(first, "确定");
        follow(HomeActivity.class);
        // A new login with the password just set, to show it was stored on the server.
        login("13900000009", "new12345");
        follow(HomeActivity.class);
    }

    // A wrong code is refused; with the right one a registered student (isSkip false) goes home
    @Test
    public void smsLoginOfARegisteredStudentGoesHome() {
        build(LoginActivity.class, new Intent());
        // register false marks this as a login by an existing student, not a registration.
        LoginActivity2 sms = build(LoginActivity2.class, new Intent().putExtra("register", false));
        sms(sms, "13800000001");
        // Of 000000 and 111111, picks the one that differs from the real code, so this attempt
        // always fails.
        type(sms, R.id.code, "000000".equals(code()) ? "111111" : "000000");
        click(sms, "登录");
        Wait.until(() -> toast().equals("验证码错误或已过期"));
        type(sms, R.id.code, code());
        click(sms, "登录");
        follow(HomeActivity.class);
        assertEquals(1001, server.sessions.get(MainHttp.deviceId).get("id").getAsInt());
    }

    // LoginActivity4 binds a mobile with a codeType 1 check code
    @Test
    public void bindMobileWithItsCode() {
        Wait.login(server, "student2");
        LoginActivity4 bind = build(LoginActivity4.class, new Intent());
        sms(bind, "13900000008");
        // The server is new for this test, so log entry 0 is the code request made just above.
        assertTrue(server.log.get(0).contains("codeType 1"));
        type(bind, R.id.code, code());
        click(bind, "确定");
        follow(HomeActivity.class);
        // Student 1002 (student2) now has the bound mobile on the server.
        assertEquals("13900000008", server.find("students", "id", 1002).get("mobile").getAsString());
    }

    // A 36-character token (hjy) -> thirdAccount -> autoLogin with token + code; the first login's trial is told.
    // The next start logs in with the stored token + code; user_info gives the user id
    @Test
    public void token36FromAnotherAppThenStoredTokenStart() {
        // The token comes in as a launch extra, as another app would pass it.
        launch(new Intent().putExtra("token", HJY));
        follow(HomeActivity.class);
        assertTrue(HttpBase.isFirstLogin);
        assertEquals(HJY, HttpBase.token);
        follow(HomeActivity1.class);
        // The first login's trial notice arrives as a toast; only its fixed opening is checked.
        Wait.until(() -> toast().startsWith("您的全学科试用体验套餐将于"));
        Wait.until(() -> "edu1003".equals(HttpBase.userId));
        assertEquals("c1003", prefs.getString("code", ""));
        // Clearing the sessions and the user id makes the second start log in again and fetch
        // user_info again.
        server.sessions.clear();
        HttpBase.userId = "";
        launch(new Intent());
        follow(HomeActivity.class);
        Wait.until(() -> "edu1003".equals(HttpBase.userId));
        // The stored token and code log in as student 1003.
        assertEquals(1003, server.sessions.get(MainHttp.deviceId).get("id").getAsInt());
    }

    // Unknown or odd-length tokens open nothing (CompoentActivity tells the refusal and closes); a 32-character fshjy token and a cmcc token open home
    @Test
    public void tokensFromOtherApps() {
        // Same length as FSHJY but unknown to the server.
        launch(new Intent().putExtra("token", FSHJY.replace('f', 'e')));
        // An 11-character token, an odd length.
        launch(new Intent().putExtra("token", "short-token"));
        CompoentActivity refused = build(CompoentActivity.class, new Intent().putExtra("token", "cmcc9999"));
        // All three refused requests have finished once OkHttp's dispatcher has no running calls.
        Wait.until(() -> MyApplication.okHttpClient.dispatcher().runningCallsCount() == 0);
        Wait.until(() -> true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals("授权失败，请重新登录", toast());
        assertTrue(refused.isFinishing());
        // No refused token created a session.
        assertNull(server.sessions.get(MainHttp.deviceId));
        launch(new Intent().putExtra("token", FSHJY));
        follow(HomeActivity.class);
        // The FSHJY login stores code c1004 and signs in as 1004.
        assertEquals("c1004", prefs.getString("code", ""));
        assertEquals(1004, server.sessions.get(MainHttp.deviceId).get("id").getAsInt());
        // A cmcc token that the server accepts, unlike cmcc9999 above.
        build(CompoentActivity.class, new Intent().putExtra("token", "cmcc1005"));
        follow(HomeActivity.class);
        assertEquals(1005, server.sessions.get(MainHttp.deviceId).get("id").getAsInt());
    }

    // The hjy sign-in page redirects with code=, which signs in and closes the login screen
    @Test
    public void loginHjyPageRedirect() {
        LoginActivity login = build(LoginActivity.class, new Intent());
        click(login, "和教育登录");
        LoginHjy page = follow(LoginHjy.class);
        WebView web = (WebView) page.findViewById(R.id.webview);
        // Calls the page's WebViewClient with the callback URL as if the page had redirected; the
        // code parameter is what signs in.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://api.study.example/hjy/callback?code=HJY1003");
        follow(HomeActivity.class);
        // The callback code gives the same token as HJY, which is stored.
        assertEquals(HJY, prefs.getString("token", ""));
        assertTrue(login.isFinishing());
    }

    // Mine tab -> settings -> about (version) -> terms page and privacy page
    @Test
    public void settingsAboutTermsPrivacy() {
        Wait.login(server, "student1");
        HomeActivity3 mine = build(HomeActivity3.class, new Intent());
        click(mine, "通用设置");
        click(follow(SetupActivity.class), "关于我们");
        AboutActivity about = follow(AboutActivity.class);
        // The version text begins with a space.
        assertEquals(" v2.3.13", ((TextView) about.findViewById(R.id.version)).getText().toString());
        click(about, "使用条款");
        WebActivity web = follow(WebActivity.class);
        assertEquals("使用条款", ((TextView) web.findViewById(R.id.title)).getText().toString());
        // The terms page loads its URL into the WebView on the WebActivity it opens.
        assertEquals("http://docs.example/app/termsofuse.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        click(about, "隐私声明");
        follow(SecretShowActivity.class);
    }

    /** A one-reply server whose answer promises more body than it sends before the connection closes. */
    private static String cutOffReply() throws IOException {
        // Port 0 lets the system choose a free port; the backlog is 1 and only the loopback
        // address is bound.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // try-with-resources closes the client and the listener after one reply, so later
            // connections are refused.
            try (ServerSocket s = socket; Socket c = s.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
                int length = 0;
                // Reads the request's header lines up to the blank line that ends them.
                for (String line; !(line = in.readLine()).isEmpty(); ) {
                    // "content-length:" is 15 characters, so substring(15) is the number.
                    if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
                }
                // Skips the request body so the whole request is read before the reply is written.
                in.skip(length);
                // Promises 100 bytes but sends 11 ({"status":0) and then closes, so the client
                // sees the body end too early.
                c.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"status\":0".getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        }).start();
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    private static MainActivity launch(Intent extras) {
        // Builds MainActivity with a launcher intent and copies the given extras onto it.
        return build(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtras(extras));
    }

    private static LoginActivity login(String username, String password) {
        // Submits only; callers follow or wait for the result.
        LoginActivity login = build(LoginActivity.class, new Intent());
        type(login, R.id.username, username);
        type(login, R.id.password, password);
        click(login, "登录");
        return login;
    }

    /** Types the mobile and asks for a check code; waits until the SMS stand-in has sent it. */
    private void sms(Activity screen, String mobile) {
        type(screen, R.id.mobile, mobile);
        screen.findViewById(R.id.smsbtn).performClick();
        // The server is new for each test, so a non-empty log means the code for this request has
        // been logged.
        Wait.until(() -> !server.log.isEmpty());
    }

    /** The code the SMS stand-in sent last. */
    private String code() {
        // Takes the text after the last space of the newest log line; a line ending in " 482913"
        // gives "482913".
        String line = server.log.get(server.log.size() - 1);
        return line.substring(line.lastIndexOf(' ') + 1);
    }
}
