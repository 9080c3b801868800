/*
 * Signs in with username and password, then rewrites the stored account list and the
 * current-account keys in the default SharedPreferences before opening HomeActivity and closing
 * this screen. The account list is one comma-separated string whose entries split their parts on
 * "-" and "%", so commas and percent signs in the password are replaced before storing. A failure
 * only shows the server's message and leaves the form as it is.
 */
package com.brirora.ldz.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.R;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.model.Login;
import com.brirora.ldz.widget.AppLoading;

/**
 * 登录: 用户名(或手机号)加密码. 登录信息照 AccountAddActivity 的样子存下, 下次启动时 MainActivity 用它自动登录.
 * 手机号快捷登录和注册 (LoginActivity2) 以及和教育登录 (LoginHjy) 从这里打开, 它们登录成功后用 activity 关掉这里.
 */
public class LoginActivity extends BaseActivity {
    public static Activity activity;
    private SharedPreferences mPerferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity = this;
        mPerferences = PreferenceManager.getDefaultSharedPreferences(this);
        // userVisit gets the time the screen opened, in milliseconds, and this class's simple
        // name.
        userVisit(System.currentTimeMillis(), getClass().getSimpleName());
    }

    public void onLogin(View view) {
        final String username = ((EditText) findViewById(R.id.username)).getText().toString();
        final String password = ((EditText) findViewById(R.id.password)).getText().toString();
        if (username.isEmpty()) {
            showText("请输入用户名");
        } else if (password.isEmpty()) {
            showText("请输入密码");
        } else {
            AppLoading.show(this);
            MainHttp.passwordLogin(username, password, new ResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    AppLoading.close();
                    Login model = new Gson().fromJson(response, new TypeToken<Login>() {}.getType());
                    // The login's token is stored under the name studentId and is what identifies
                    // the account in the list.
                    String studentId = model.token;
                    // The display name falls back from the real name to the mobile number to the
                    // typed username.
                    String realname = TextUtils.isEmpty(model.real_name) ? (TextUtils.isEmpty(model.mobile) ? username : model.mobile) : model.real_name;
                    String headPic = TextUtils.isEmpty(model.head_pic) ? "headPic" : model.head_pic;
                    // 常用账号最多 8 个: studentId-username-realname%password%headPic, 同一账号只留最新的一条
                    StringBuilder builder = new StringBuilder();
                    String oldText = mPerferences.getString("accounts", "");
                    // An empty string splits to one empty entry, which the isEmpty check below
                    // skips; the trailing comma leaves no empty entry.
                    String[] array = oldText.split(",");
                    int len = array.length, j = 0;
                    if (len > 7) {
                        // Worked example: with 8 entries and a new account, j = 1, so 7 old
                        // entries remain plus the new one; if the account is already stored, j = 0
                        // and its old entry is dropped in the loop, again leaving 8.
                        j = oldText.contains(studentId) ? len - 8 : len - 7;
                    }
                    if (!oldText.isEmpty()) {
                        for (int i = j; i < len; i++) {
                            // This is a substring match, so any entry containing the token
                            // anywhere is dropped before the fresh one is added.
                            if (!array[i].contains(studentId))
                                builder.append(array[i] + ",");
                        }
                    }
                    builder.append(studentId + "-" + username + "-" + realname + "%" +
                            password.replace(",", "***").replace("%", "###") + "%" + headPic + ",");
                    HttpBase.refresh = true;
                    SharedPreferences.Editor editor = mPerferences.edit();
                    editor.putString("accounts", builder.toString());
                    editor.putString("studentId", studentId);
                    editor.putString("realname", realname);
                    editor.putString("username", username);
                    editor.putString("password", password);
                    // The token key is emptied on every password login.
                    editor.putString("token", "");
                    editor.apply();
                    startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                    finish();
                }

                @Override
                public void onFailure(String message) {
                    AppLoading.close();
                    showText(message);
                }
            });
        }
    }

    // 手机号快捷登录
    public void onMobile(View view) {
        startActivity(new Intent(this, LoginActivity2.class).putExtra("register", false));
    }

    // 注册
    public void onRegister(View view) {
        startActivity(new Intent(this, LoginActivity2.class).putExtra("register", true));
    }

    // 和教育登录
    public void onHjy(View view) {
        startActivity(new Intent(this, LoginHjy.class));
    }
}
