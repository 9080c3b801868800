/*
 * Sets a password from within the app using the same layout as the first-login screen. Skip and
 * back simply finish. onFinish applies the same local checks as LoginActivity3 and calls
 * MainHttp.setPassword. On success it stores the new password in the default preferences and
 * returns result code 6 to the caller.
 */
package com.brirora.ldz.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.brirora.ldz.R;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.utils.Utils;
import com.brirora.ldz.widget.AppLoading;

public class SetPassword extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login3);
		userVisit(System.currentTimeMillis(), getClass().getSimpleName());
	}

	public void onSkip(View view) {
		finish();
	}

	public void onBack(View view) {
		finish();
	}

	public void onFinish(View view) {
		// Declared final because the success callback reads it to store the password.
		final String newPassword = ((EditText)findViewById(R.id.newPassword)).getText().toString();
		String newPassword2 = ((EditText)findViewById(R.id.newPassword2)).getText().toString();
		// Checks run in order and only the first failure is shown.
		if (newPassword.isEmpty()) {
			showText("请输入密码");
		} else if (newPassword2.isEmpty()) {
			showText("请确认密码");
		} else if (!Utils.isPwd(newPassword)) {
			showText("8-16位数字加字符组合");
		} else if (!newPassword2.equals(newPassword)) {
			showText("两次密码不一致");
		} else {
			AppLoading.show(this);
			MainHttp.setPassword(newPassword, new ResponseHandler() {
				@Override
				public void onSuccess(String response) {
					AppLoading.close();
					showText("设置成功");
					SharedPreferences 	mPerferences = PreferenceManager.getDefaultSharedPreferences(SetPassword.this);
					SharedPreferences.Editor editor = mPerferences.edit();
					editor.putString("password", newPassword);
					editor.apply();
					// Returns result code 6 with the launching intent, so the caller's
					// onActivityResult can tell that a password was set.
					setResult(6, getIntent());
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
}
