/*
 * First-login screen that asks for a new password. Skip, the back button and the system Back key
 * all open HomeActivity and finish this screen. onFinish checks both fields locally, sends the
 * password through MainHttp.setPassword and then opens LoginActivity4 when isSchool is set or
 * HomeActivity otherwise.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.utils.Utils;
import com.brirora.ldz.widget.AppLoading;

public class LoginActivity3 extends BaseActivity{
	/**
	 * Comes from the "isSchool" extra and is false when the extra is absent; only a true value
	 * sends the user to LoginActivity4.
	 */
	private Boolean isSchool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login3);
		isSchool = getIntent().getBooleanExtra("isSchool",false);
		TextView text=(TextView)this.findViewById(R.id.text);
		text.setText("*第一次登录，请重新设置密码");
		userVisit(System.currentTimeMillis(), getClass().getSimpleName());
	}
	
	public void onSkip(View view) {
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}
	
	public void onBack(View view) {
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}

	/**
	 * Replaces the default Back behaviour so leaving always lands on HomeActivity instead of the
	 * previous login screen.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}
	
	public void onFinish(View view) {
		String newPassword = ((EditText)findViewById(R.id.newPassword)).getText().toString();
		String newPassword2 = ((EditText)findViewById(R.id.newPassword2)).getText().toString();
		// Only the first failing check is reported: empty fields, then the Utils.isPwd rule, then
		// the match between the two entries.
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
					if (isSchool) {
						startActivity(new Intent(getApplicationContext(), LoginActivity4.class));
					} else {
						startActivity(new Intent(getApplicationContext(), HomeActivity.class));
					}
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
