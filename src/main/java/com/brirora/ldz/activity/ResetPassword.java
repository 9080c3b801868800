/*
 * Lets the user set a new password by entering it twice, reusing the password layout with
 * pwdLayout hidden and the labels rewritten. ChangePassword checks the input and sends it with
 * MainHttp.setPassword. On success it stores the password in the default shared preferences and
 * returns result code 6 to the caller.
 */
package com.brirora.ldz.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.utils.Utils;
import com.brirora.ldz.widget.AppLoading;

public class ResetPassword extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        findViewById(R.id.pwdLayout).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setText("设置密码");
        ((EditText) findViewById(R.id.password)).setHint("输入新密码");
        ((EditText) findViewById(R.id.newPassword)).setHint("确认密码");
        ((Button) findViewById(R.id.updatePassword)).setText("设置");
    }

    public void ChangePassword(View view) {
        // The password field holds the new password and newPassword holds its confirmation,
        // following the hints set in onCreate.
        final String password = ((EditText) findViewById(R.id.password)).getText().toString();
        String newPassword = ((EditText) findViewById(R.id.newPassword)).getText().toString();
        // Checks run in order: both fields filled, Utils.isPwd accepts the first, then both match;
        // the first check that fails shows its message and stops.
        if (password.isEmpty()) {
            showText("请输入密码");
        } else if (newPassword.isEmpty()) {
            showText("请确认密码");
        } else if (!Utils.isPwd(password)) {
            showText("请输入正确的密码");
        } else if (!newPassword.equals(password)) {
            showText("两次密码不一致，请确认");
        } else {
            AppLoading.show(this);
            MainHttp.setPassword(password, new ResponseHandler() {

                @Override
                public void onSuccess(String response) {
                    AppLoading.close();
                    showText("设置成功");
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ResetPassword.this).edit();
                    // Saved under the key password; apply writes asynchronously, so the value may
                    // not yet be on disk when finish runs.
                    editor.putString("password", password);
                    editor.apply();
                    // Result code 6 with the launching intent tells the caller that the password
                    // was set.
                    setResult(6, getIntent());
                    finish();
                }

                @Override
                public void onFailure(String error) {
                    AppLoading.close();
                    showText(error);
                }
            });
        }
    }
}
