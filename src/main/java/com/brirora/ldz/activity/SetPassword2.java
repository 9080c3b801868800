/*
 * Changes the password by sending the current and the new password to MainHttp.updatePassword. On
 * success it clears the password stored in the default preferences and closes the screen. Any
 * failure message from the server is shown and the screen stays open.
 */
package com.brirora.ldz.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.brirora.ldz.R;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.utils.ClearEditText;
import com.brirora.ldz.utils.Utils;
import com.brirora.ldz.widget.AppLoading;

public class SetPassword2 extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		userVisit(System.currentTimeMillis(), getClass().getSimpleName());
	}

	public void ChangePassword(View view) {
		String password = ((ClearEditText)findViewById(R.id.UP_password)).getText().toString();
		String newPassword = ((ClearEditText)findViewById(R.id.newPassword)).getText().toString();
		// Only the new password is checked against Utils.isPwd; the current one only has to be
		// non-empty.
		if (password.isEmpty()) {
			showText("请输入原密码");
		} else if (newPassword.isEmpty()) {
			showText("请输入新密码");
		} else if (!Utils.isPwd(newPassword)) {
			showText("8-16位数字加字符组合");
		} else {
			AppLoading.show(this);
			// There is no confirmation field here, so the new password is passed twice, once as
			// the new value and once as its confirmation.
			MainHttp.updatePassword(password, newPassword, newPassword, new ResponseHandler() {
				@Override
				public void onSuccess(String response) {
					AppLoading.close();
					SharedPreferences 	mPerferences = PreferenceManager.getDefaultSharedPreferences(SetPassword2.this);
					SharedPreferences.Editor editor = mPerferences.edit();
					// Clears the stored password instead of saving the new one, so nothing written
					// earlier is left under "password".
					editor.putString("password", "");
					editor.apply();
					showText("修改成功");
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
