/*
 * Drives the account-switching screens under Robolectric against a StudyServer, checking the saved
 * accounts string in default SharedPreferences, the eight-entry cap, the server session after a
 * switch and the result codes passed back between screens. Each test gets a fresh server and an
 * empty HttpBase.token, and the server is stopped after it. The static helpers do what the
 * framework would between screens: build launches a screen, start and follow pick up the activity
 * a screen asked to start, back delivers a finished child's result to its parent, and item waits
 * for a list row to be laid out.
 */
package com.brirora.ldz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.brirora.ldz.activity.AccountActivity;
import com.brirora.ldz.activity.AccountAddActivity;
import com.brirora.ldz.activity.HomeActivity;
import com.brirora.ldz.activity.HomeActivity1;
import com.brirora.ldz.activity.HomeActivity3;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.utils.Utils;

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

import java.time.Duration;

import stubserver.StudyServer;

/**
 * Switching accounts: the saved-accounts string, its eight-entry cap, the result codes between the screens.
 * Its static helpers (start, follow, click, type, back, item) drive the screens in LoginTest and ProfileTest too.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Saved-account entries as the screens write them; each ends with ',' so entries concatenate
     * directly, and the password sits between the two '%' signs.
     */
    static final String S1 = "s1001a7f3c2-student1-王小明%abc12345%headPic,";
    static final String S2 = "s1002b8e4d3-student2-李小红%xyz12345%headPic,";
    private StudyServer server;
    private SharedPreferences prefs;

    @Before
    public void start() throws Exception {
        server = Wait.server();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Cleared so a token left by an earlier test is not reused.
        HttpBase.token = "";
    }

    @After
    public void stop() {
        server.stop();
    }

    // Mine tab -> 切换账号: add two accounts (a password's ',' and '%' stored as *** and ###), switch to the first
    // (result 1 -> tab 1) with the password itself, delete the other
    @Test
    public void addSwitchAndDeleteAccounts() {
        // Gives student2 on the server a password containing ',' and '%', checked by its MD5, so
        // the stored entry below must show them escaped.
        server.find("students", "loginName", "student2").addProperty("password", Utils.getMD5("xy,z%1234"));
        String s2 = "s1002b8e4d3-student2-李小红%xy***z###1234%headPic,";
        Wait.login(server, "student1");
        HomeActivity3 mine = build(HomeActivity3.class, new Intent());
        // The account button first opens a dialog; only its confirm button starts AccountActivity.
        mine.findViewById(R.id.account).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AccountActivity accounts = follow(AccountActivity.class);
        add(accounts, "student2", "xy,z%1234");
        add(accounts, "student1", "abc12345");
        // Accounts are appended in the order added: student2 first, then student1.
        assertEquals(s2 + S1, prefs.getString("accounts", ""));
        assertEquals(0, accounts.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP); // kept out of backups
        GridView grid = (GridView) accounts.findViewById(R.id.gridview);
        // Row 1 is student1, the account logged in, so it shows the status mark.
        assertTrue(item(grid, 1).findViewById(R.id.status).isShown());
        assertEquals("李小红", ((TextView) item(grid, 0).findViewById(R.id.name)).getText().toString());
        grid.performItemClick(item(grid, 0), 0, 0);
        Wait.until(accounts::isFinishing);
        // The session the server holds for this device now belongs to student 1002, so the switch
        // logged in again rather than only rewriting preferences.
        assertEquals(1002, server.sessions.get(MainHttp.deviceId).get("id").getAsInt());
        assertEquals("s1002b8e4d3", prefs.getString("studentId", ""));
        // Preferences keep the real password, not the escaped form held in the accounts string.
        assertEquals("xy,z%1234", prefs.getString("password", ""));
        // Set to 3 first so a change to 1 can only come from AccountActivity's result reaching the
        // Mine screen.
        HomeActivity.TABTAG = 3;
        back(mine, accounts);
        assertEquals(1, HomeActivity.TABTAG);

        // A fresh screen reads the rewritten preferences, so student2 is now the logged-in row 0.
        AccountActivity again = build(AccountActivity.class, new Intent());
        GridView grid2 = (GridView) again.findViewById(R.id.gridview);
        assertTrue(item(grid2, 0).findViewById(R.id.status).isShown());
        again.findViewById(R.id.delBtn).performClick();
        assertEquals("取消", ((TextView) again.findViewById(R.id.delBtn)).getText().toString());
        // In delete mode the current account's row shows no delete mark.
        assertFalse(item(grid2, 0).findViewById(R.id.delete).isShown());
        grid2.performItemClick(item(grid2, 1), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Only student2's entry survives; student1's entry is cut out together with its trailing
        // ','.
        assertEquals(s2, prefs.getString("accounts", ""));
        assertEquals(1, grid2.getCount());
    }

    // Deleting the only saved account (not the one logged in) empties the grid
    @Test
    public void deletingTheLastAccountEmptiesTheGrid() {
        // The only saved entry is student2 while studentId names student1, so that entry is not
        // the current account and may be deleted.
        prefs.edit().putString("accounts", S2).putString("studentId", "s1001a7f3c2").apply();
        AccountActivity accounts = build(AccountActivity.class, new Intent());
        GridView grid = (GridView) accounts.findViewById(R.id.gridview);
        accounts.findViewById(R.id.delBtn).performClick();
        grid.performItemClick(item(grid, 0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // The default "x" tells an empty stored string apart from a removed key.
        assertEquals("", prefs.getString("accounts", "x"));
        // With nothing left the grid has no adapter at all, not an empty one.
        assertNull(grid.getAdapter());
    }

    // The photo tab's strip widens on a tap, then a tap switches to that account
    @Test
    public void photoTabStripSwitchesAccounts() {
        Wait.login(server, "student1");
        prefs.edit().putString("accounts", S1 + S2).putString("studentId", "s1001a7f3c2").putString("username", "student1").apply();
        HomeActivity1 photo = build(HomeActivity1.class, new Intent());
        GridView strip = (GridView) photo.findViewById(R.id.gridview);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // The narrow strip has eight columns; the first tap widens it to four and a second tap on
        // the same row switches.
        assertEquals(8, strip.getNumColumns());
        strip.performItemClick(item(strip, 1), 1, 1);
        View wide = item(strip, 1);
        assertEquals(4, strip.getNumColumns());
        strip.performItemClick(wide, 1, 1);
        Wait.until(() -> "s1002b8e4d3".equals(prefs.getString("studentId", "")));
        assertEquals(1002, server.sessions.get(MainHttp.deviceId).get("id").getAsInt());
        assertEquals("xyz12345", prefs.getString("password", ""));
        TextView name = (TextView) item(strip, 1).findViewById(R.id.name);
        // After the switch row 1's name is drawn in the blue color resource.
        assertEquals(photo.getResources().getColor(R.color.blue), name.getCurrentTextColor());
        assertNotEquals(((ColorDrawable) strip.getBackground()).getColor(), name.getCurrentTextColor()); // readable
    }

    // rule: with eight saved accounts the add button warns first; the ninth replaces the oldest
    @Test
    public void ninthAccountReplacesTheOldest() {
        StringBuilder eight = new StringBuilder();
        // Entries f1 to f8, each ending with ',', with f8 marked as the current account.
        for (int i = 1; i <= 8; i++) eight.append("f").append(i).append("-user").append(i).append("-名").append(i).append("%pw%headPic,");
        prefs.edit().putString("accounts", eight.toString()).putString("studentId", "f8").apply();
        AccountActivity accounts = build(AccountActivity.class, new Intent());
        // At the cap the add button shows a warning dialog first; its positive button starts
        // AccountAddActivity, which add then finds pending.
        accounts.findViewById(R.id.addBtn).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) tip.findViewById(R.id.notice)).getText().toString().contains("上限(8个)"));
        tip.findViewById(R.id.positiveButton).performClick();
        add(accounts, "student1", "abc12345");
        // split drops the trailing empty string after the last ',', so eight entries give exactly
        // eight parts.
        String[] saved = prefs.getString("accounts", "").split(",");
        assertEquals(8, saved.length);
        // f1, the oldest, is gone and student1 sits last; adding back the ',' that split removed
        // rebuilds S1.
        assertTrue(saved[0].startsWith("f2-"));
        assertEquals(S1, saved[7] + ",");
        assertEquals(8, ((GridView) accounts.findViewById(R.id.gridview)).getCount());
    }

    // error path: a saved password changed elsewhere -> the server's "错误" -> offer to add the account again
    @Test
    public void changedPasswordOffersToAddAgain() {
        // The stored password old12345 no longer matches the server's, so the login tried on tap
        // fails.
        prefs.edit().putString("accounts", "s1001a7f3c2-student1-王小明%old12345%headPic,").apply();
        AccountActivity accounts = build(AccountActivity.class, new Intent());
        GridView grid = (GridView) accounts.findViewById(R.id.gridview);
        grid.performItemClick(item(grid, 0), 0, 0);
        // Waits until the latest dialog is one with a notice view, which the failed login opens.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.notice) != null);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("该账号的登录信息已被修改，请重新添加!", ((TextView) tip.findViewById(R.id.notice)).getText().toString());
        tip.findViewById(R.id.positiveButton).performClick();
        follow(AccountAddActivity.class);
        // The account screen stays open beneath AccountAddActivity.
        assertFalse(accounts.isFinishing());
    }

    /** addBtn (or 去添加) has opened AccountAddActivity: log in there and hand its result back. */
    private void add(AccountActivity accounts, String user, String password) {
        // When the warning dialog has already started AccountAddActivity, clicking addBtn again
        // would queue a second start.
        if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
            accounts.findViewById(R.id.addBtn).performClick();
        }
        AccountAddActivity add = follow(AccountAddActivity.class);
        type(add, R.id.Login_Id, user);
        // With only the user name typed the login button is still disabled.
        assertFalse(add.findViewById(R.id.Btn_Login).isEnabled());
        type(add, R.id.Login_PassWord, password);
        add.findViewById(R.id.Btn_Login).performClick();
        Wait.until(add::isFinishing);
        // The add screen must finish with result code 1 before its result is handed back.
        assertEquals(1, shadowOf(add).getResultCode());
        back(accounts, add);
    }

    static <T extends Activity> T build(Class<T> cls, Intent intent) {
        // setClass fills in the component, so callers may pass a bare Intent carrying only extras;
        // setup runs the lifecycle through resume and makes the screen visible.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /** Waits until the screen shown has started the next one, checks it and starts it the way the system would. */
    static <T extends Activity> T follow(Class<T> cls) {
        return start(cls).get();
    }

    /**
     * peekNextStartedActivity leaves the start queued while polling; getNextStartedActivity then
     * consumes it so the next call sees the following one. The recorded intent keeps the extras
     * the screen put on it.
     */
    static <T extends Activity> ActivityController<T> start(Class<T> cls) {
        // The newest start is the one asked for (an earlier start, e.g. a tab, may still be listed under it).
        Wait.until(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && cls.getName().equals(next.getComponent().getClassName());
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Hands the finished child's result to the screen that started it, as the system does. */
    static void back(Activity parent, Activity child) {
        // A child that has not finished has no result to deliver.
        assertTrue(child.isFinishing());
        // receiveResult calls the parent's onActivityResult with the child's own intent, result
        // code and data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Wait.until(() -> true);
    }

    /** The laid-out row of a list or grid. */
    static View item(AbsListView list, int position) {
        // Idles the main looper in 20 ms steps, at most 50 times (one second of looper time),
        // until the row exists.
        for (int i = 0; i < 50 && list.getChildCount() <= position; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Children are indexed from the first visible row: with rows 3 to 9 shown, position 5 is
        // child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Clicks the view showing this text (or the clickable row holding it), as a user would. */
    static void click(Activity activity, String text) {
        // Searches the whole window from the decor view; the text must match exactly.
        find(activity.getWindow().getDecorView(), text).performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            // Walks up from the matching TextView through its parents and returns the first
            // clickable view, itself included.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) return v;
            }
        }
        // Depth-first with children in order; the first match found wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Sets the text directly, which fires the field's text watchers but sends no key events.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String toast() {
        // String.valueOf turns a missing toast into the text "null", so callers can compare with
        // equals.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
