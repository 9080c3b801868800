/*
 * Robolectric tests for the profile screens, UserActivity and CustomerActivity, run against a stub
 * StudyServer. Setup logs in student1, keeps that device's session record from the server and
 * seeds the default preferences with a saved login. A test can then change the record before
 * opening a screen and read afterwards what the app stored. The AccountTest helpers chain screens:
 * follow builds the activity the current one started, and back hands its result to the caller.
 * Most checks wait for text, because each change reaches the screen only on its next load.
 */
package com.brirora.ldz;

import static com.brirora.ldz.AccountTest.back;
import static com.brirora.ldz.AccountTest.build;
import static com.brirora.ldz.AccountTest.click;
import static com.brirora.ldz.AccountTest.follow;
import static com.brirora.ldz.AccountTest.item;
import static com.brirora.ldz.AccountTest.toast;
import static com.brirora.ldz.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirora.ldz.activity.BindActivity;
import com.brirora.ldz.activity.CustomerActivity;
import com.brirora.ldz.activity.ListGrade;
import com.brirora.ldz.activity.LoginActivity;
import com.brirora.ldz.activity.ResetPassword;
import com.brirora.ldz.activity.SchoolActivity;
import com.brirora.ldz.activity.SetPassword;
import com.brirora.ldz.activity.SetPassword2;
import com.brirora.ldz.activity.UpdateName;
import com.brirora.ldz.activity.UserActivity;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.utils.Utils;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StudyServer;

/** The profile (UserActivity) and the older CustomerActivity, each change shown on the next load. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private StudyServer server;
    /**
     * The server's live session record for the logged-in device. Changes to it reach the app's
     * next load, and the app's saves show up in it.
     */
    private JsonObject student;
    private SharedPreferences prefs;

    @Before
    public void start() throws Exception {
        server = Wait.server();
        // HttpBase.token is a static field; it is cleared here because
        // customerActivityUnloadedAndWithToken sets it, and the value would otherwise carry into
        // later tests.
        HttpBase.token = "";
        Wait.login(server, "student1");
        student = server.sessions.get(MainHttp.deviceId);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The accounts entry comes from AccountTest.S1; headPicture checks that its
        // id-username-realname%password% prefix survives.
        prefs.edit().putString("username", "student1").putString("password", "abc12345").putString("studentId", "s1001a7f3c2")
                .putString("realname", "王小明").putString("accounts", AccountTest.S1).apply();
    }

    @After
    public void stop() {
        server.stop();
    }

    // Nickname (an empty one refused), real name and sex, for a student whose profile gives no source
    @Test
    public void namesAndSex() {
        // JsonNull, not a missing key, covers a profile whose source field is present but null.
        student.add("source", JsonNull.INSTANCE);
        UserActivity user = open();
        assertEquals("第一中学", text(user, R.id.schoolName));
        // Type 1 is the nickname row; an empty name is refused with a toast.
        rename(user, R.id.layout1, 1, "");
        Wait.until(() -> toast().equals("昵称不能为空"));
        rename(user, R.id.layout1, 1, "明明");
        Wait.until(() -> text(user, R.id.nickName).equals("明明"));
        // Type 2 sets the real name, which appears both in NickName and in realName.
        rename(user, R.id.layout2, 2, "王明");
        Wait.until(() -> text(user, R.id.NickName).equals("王明") && text(user, R.id.realName).equals("王明"));
        user.findViewById(R.id.layout3).performClick();
        assertEquals("选择性别", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        // Row 0 of the sex dialog is 女.
        pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview), 0);
        Wait.until(() -> text(user, R.id.sex).equals("女"));
        // Only the nickname is stored under the server's "name" field.
        assertEquals("明明", student.get("name").getAsString());
    }

    // School (search, paging) -> grade of that school -> class code (a wrong one, then one with tips) -> change a class
    @Test
    public void schoolGradeAndClasses() {
        UserActivity user = open();
        user.findViewById(R.id.layout5).performClick();
        SchoolActivity school = follow(SchoolActivity.class);
        ListView schools = (ListView) school.findViewById(R.id.listview);
        Wait.until(() -> schools.getCount() == 10);
        // With the list on its last row, fetching that row pages in more schools: 10 become 12.
        schools.setSelection(9);
        item(schools, 9);
        Wait.until(() -> schools.getCount() == 12);
        type(school, R.id.search, "实验");
        Wait.until(() -> schools.getCount() == 1);
        pick(schools, 0);
        // Picking a school returns result 4 with its schoolDegreeIds, "9" here.
        assertEquals(4, shadowOf(school).getResultCode());
        assertEquals("9", shadowOf(school).getResultIntent().getStringExtra("schoolDegreeIds"));
        // Delivering that result makes UserActivity open ListGrade for the chosen school.
        back(user, school);
        ListGrade grade = follow(ListGrade.class);
        // Here the grade list uses listview3 and hides text2; customerActivity sees listview2 with
        // text1 shown.
        assertEquals(View.GONE, grade.findViewById(R.id.text2).getVisibility());
        ListView grades = (ListView) grade.findViewById(R.id.listview3);
        Wait.until(() -> grades.getCount() == 6);
        pick(grades, 2);
        back(user, grade);
        Wait.until(() -> text(user, R.id.gradeName).equals("三年级") && text(user, R.id.schoolName).equals("实验小学"));
        // After the grade is chosen a class-code dialog opens; a wrong code gets the 邀请码错误 toast.
        code("请输入班级邀请码", "ABCD1234");
        Wait.until(() -> toast().equals("邀请码错误"));
        user.findViewById(R.id.UpdateClass).performClick();
        code("请输入班级邀请码", "CZ2B0101");
        // The first code joins 初二(1)班 and the dialog then asks for a math class code.
        code("已加入初二(1)班，可继续输入数学班邀请码", "CZ2SX001");
        ListView classes = (ListView) user.findViewById(R.id.listview);
        Wait.until(() -> classes.getCount() == 2);
        assertEquals("初二", text(user, R.id.gradeName));
        // With two classes joined, the list shows both and the UpdateClass button is hidden.
        assertEquals(View.GONE, user.findViewById(R.id.UpdateClass).getVisibility());
        // Picking a listed class opens a new code dialog; CZ2B0102 moves the student to 初二(2)班.
        pick(classes, 0);
        code("请输入班级邀请码", "CZ2B0102");
        Wait.until(() -> text(user, R.id.classesName).equals("初二(2)班"));
    }

    // Bind a mobile: a wrong check code is refused, the right one binds (result 3 reloads)
    @Test
    public void bindMobile() {
        UserActivity user = open();
        user.findViewById(R.id.layout4).performClick();
        BindActivity bind = follow(BindActivity.class);
        type(bind, R.id.mobile, "13900000009");
        bind.findViewById(R.id.smsbtn).performClick();
        Wait.until(() -> String.join("\n", server.log).contains("13900000009"));
        // The server logs each SMS it sends. The check code is the last six characters of the
        // latest entry.
        String sms = server.log.get(server.log.size() - 1);
        type(bind, R.id.code, "000000");
        click(bind, "确定");
        Wait.until(() -> toast().equals("验证码错误或已过期"));
        type(bind, R.id.code, sms.substring(sms.length() - 6));
        click(bind, "确定");
        Wait.until(bind::isFinishing);
        // The result handed back makes UserActivity reload, and the bound number then appears.
        back(user, bind);
        Wait.until(() -> text(user, R.id.mobile).equals("13900000009"));
    }

    // Change the password: a wrong old one shows the server's message; the new one is what login checks
    @Test
    public void changePassword() {
        UserActivity user = open();
        user.findViewById(R.id.UpdatePassword).performClick();
        SetPassword2 change = follow(SetPassword2.class);
        type(change, R.id.UP_password, "abc99999");
        type(change, R.id.newPassword, "new12345");
        change.findViewById(R.id.updatePassword).performClick();
        // The server's message is shown as it is.
        Wait.until(() -> toast().equals("原密码错误"));
        type(change, R.id.UP_password, "abc12345");
        change.findViewById(R.id.updatePassword).performClick();
        Wait.until(change::isFinishing);
        assertEquals("修改成功", toast());
        // The server stores the MD5 of the password, so the same digest is compared.
        assertEquals(Utils.getMD5("new12345"), student.get("password").getAsString());
    }

    // No password yet -> ResetPassword sets one (result 6), after which the row offers the change screen
    @Test
    public void resetPassword() {
        // With isPassword false the password row opens ResetPassword instead of the change screen.
        student.addProperty("isPassword", false);
        UserActivity user = open();
        user.findViewById(R.id.UpdatePassword).performClick();
        ResetPassword reset = follow(ResetPassword.class);
        assertEquals("设置密码", ((TextView) reset.findViewById(R.id.title)).getText().toString());
        type(reset, R.id.password, "set12345");
        type(reset, R.id.newPassword, "set12345");
        reset.findViewById(R.id.updatePassword).performClick();
        Wait.until(reset::isFinishing);
        assertEquals(6, shadowOf(reset).getResultCode());
        assertEquals(Utils.getMD5("set12345"), student.get("password").getAsString());
        back(user, reset);
        user.findViewById(R.id.UpdatePassword).performClick();
        // After result 6 the row opens SetPassword2, as it does for a student who already has a
        // password.
        follow(SetPassword2.class);
    }

    // A camera photo becomes the head picture; the saved account entry takes its new address
    @Test
    public void headPicture() {
        // With the camera permission already granted, picking the first option starts the camera
        // at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        UserActivity user = open();
        user.findViewById(R.id.PictureUrl).performClick();
        pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview), 0);
        Intent camera = shadowOf(user).getNextStartedActivityForResult().intent;
        // The camera result carries its picture as a Bitmap under "data".
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        shadowOf(user).receiveResult(camera, Activity.RESULT_OK, photo);
        // The saved account entry gains the uploaded picture's address, ending in
        // /head/1001_1.jpg.
        Wait.until(() -> prefs.getString("accounts", "").endsWith("/head/1001_1.jpg,"));
        assertTrue(prefs.getString("accounts", "").startsWith("s1001a7f3c2-student1-王小明%abc12345%http"));
    }

    // Log out ends the session and clears the stored login
    @Test
    public void exit() {
        UserActivity user = open();
        user.findViewById(R.id.exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        follow(LoginActivity.class);
        assertNull(server.sessions.get(MainHttp.deviceId));
        // The default "x" would show if a key were missing, so an empty result means both keys are
        // stored as empty strings.
        assertEquals("", prefs.getString("password", "x") + prefs.getString("studentId", "x"));
    }

    // CustomerActivity from an explicit intent: grade (result 5's "gradeId"), bound mobile, first password
    @Test
    public void customerActivity() {
        // This logs student2 in on the same device, so the session is read again.
        Wait.login(server, "student2");
        student = server.sessions.get(MainHttp.deviceId);
        student.addProperty("isPassword", false);
        CustomerActivity customer = build(CustomerActivity.class, new Intent());
        Wait.until(() -> text(customer, R.id.NickName).equals("小红"));
        customer.findViewById(R.id.UpdateGrade).performClick();
        ListGrade grade = follow(ListGrade.class);
        ListView grades = (ListView) grade.findViewById(R.id.listview2);
        Wait.until(() -> grades.getCount() == 3);
        // From CustomerActivity the grade list shows text1 and offers three grades; row 0 is 初一.
        assertEquals(View.VISIBLE, grade.findViewById(R.id.text1).getVisibility());
        pick(grades, 0);
        back(customer, grade);
        Wait.until(() -> text(customer, R.id.gradeName).equals("初一"));
        // A dialog opens after the grade change; its negative button dismisses it.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();

        customer.findViewById(R.id.layout4).performClick();
        BindActivity bind = follow(BindActivity.class);
        type(bind, R.id.mobile, "13800000002");
        bind.findViewById(R.id.smsbtn).performClick();
        // The toast is checked right after the click, without a wait.
        assertEquals("手机号已绑定", toast());

        customer.findViewById(R.id.UpdatePassword).performClick();
        SetPassword set = follow(SetPassword.class);
        type(set, R.id.newPassword, "red12345");
        type(set, R.id.newPassword2, "red12345");
        click(set, "确定");
        Wait.until(set::isFinishing);
        assertEquals("设置成功", toast());
        // Result 6, as from ResetPassword; the server stores the MD5 of the new password.
        assertEquals(6, shadowOf(set).getResultCode());
        assertEquals(Utils.getMD5("red12345"), student.get("password").getAsString());
    }

    // Unloaded (server unreachable), the password row still opens the change screen; with a token the grade
    // and class rows stay locked once the profile has loaded
    @Test
    public void customerActivityUnloadedAndWithToken() {
        // With the server unreachable the profile never loads; the load fails with the network
        // toast.
        System.setProperty("ldz.server", Wait.CLOSED);
        CustomerActivity offline = build(CustomerActivity.class, new Intent());
        Wait.until(() -> toast().equals("您的网络不给力"));
        // Even with nothing loaded, the password row opens the change screen.
        offline.findViewById(R.id.UpdatePassword).performClick();
        follow(SetPassword2.class);
        System.setProperty("ldz.server", server.url());
        // With a token set, the loaded profile leaves the grade and class rows unclickable.
        HttpBase.token = "a1b2c3d4-5e6f-4a8b-9c0d-1e2f3a4b1001";
        CustomerActivity locked = build(CustomerActivity.class, new Intent());
        Wait.until(() -> text(locked, R.id.NickName).equals("小明"));
        assertFalse(locked.findViewById(R.id.UpdateGrade).isClickable());
        assertFalse(locked.findViewById(R.id.UpdateClass).isClickable());
    }

    private static UserActivity open() {
        UserActivity user = build(UserActivity.class, new Intent());
        // Waits for the loaded nickname, so callers get a screen filled from the server.
        Wait.until(() -> text(user, R.id.NickName).equals("王小明"));
        return user;
    }

    /** A row opens UpdateName with its type; the name typed there comes back under that result code and is saved. */
    private static void rename(UserActivity user, int row, int type, String name) {
        user.findViewById(row).performClick();
        UpdateName update = follow(UpdateName.class);
        type(update, R.id.name, name);
        click(update, "保存");
        // The result code equals the row's type, which tells UserActivity which name to save.
        assertEquals(type, shadowOf(update).getResultCode());
        back(user, update);
    }

    /** The class-code dialog now showing: checks its title, enters the code, confirms. */
    private static void code(String title, String code) {
        // Waits for a showing dialog that has a code field, because the latest dialog can be
        // another one, or the code dialog may not be open yet.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.code) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.code)).setText(code);
        dialog.findViewById(R.id.positiveButton).performClick();
    }

    private static void pick(ListView list, int position) {
        // AccountTest.item supplies the row view that performItemClick is given.
        list.performItemClick(item(list, position), position, position);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
