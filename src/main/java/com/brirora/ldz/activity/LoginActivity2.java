/*
 * SMS-code login screen. The send button's listener validates the mobile number and requests a
 * code through MainHttp.getCheckCode with type 0. On success it starts a TimeCount that keeps the
 * button disabled and shows a seconds countdown. onRegister sends the number and code to
 * MainHttp.mobileLogin, saves them in the default SharedPreferences and picks the next screen from
 * the "register" extra and the parsed Login.isSkip. It then finishes both this screen and the one
 * held in LoginActivity.activity. onDestroy cancels any running countdown.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.R;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.model.Login;
import com.brirora.ldz.utils.Utils;
import com.brirora.ldz.widget.AppLoading;

public class LoginActivity2 extends BaseActivity {
	private Button smsbtn; 
	private TimeCount time;
	/**
	 * Read from the launching intent and defaults to true when the extra is absent; when true, a
	 * successful login always goes on to LoginActivity3.
	 */
	private Boolean register;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login2);
		register = getIntent().getBooleanExtra("register", true);
		initData();
		userVisit(System.currentTimeMillis(), getClass().getSimpleName());
	}
	
	private void initData() {
		smsbtn = (Button)findViewById(R.id.smsbtn);
		smsbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = ((EditText)findViewById(R.id.mobile)).getText().toString();
				// The checks run in order, so an empty field gets the enter-a-number prompt rather
				// than the format message.
				if (mobile.isEmpty()) {
					showText("请输入手机号");
				} else if (!Utils.isMobile(mobile)) {
					showText("手机号格式不正确");
				} else {
					AppLoading.show(LoginActivity2.this);
					MainHttp.getCheckCode(mobile, 0, new ResponseHandler() {
						@Override
						public void onSuccess(String response) {
							AppLoading.close();
							// The button is disabled only after the server accepts the request; on
							// failure it stays clickable so the user can retry at once.
							smsbtn.setClickable(false);
							// 60000 ms in total with a tick every 1000 ms; the first tick fires
							// right after start, so the button first reads about 60 and then
							// counts down.
							time = new TimeCount(60000, 1000);
							time.start();
						}
						@Override
						public void onFailure(String message) {
							AppLoading.close();
							smsbtn.setClickable(true);
							showText(message);
						}
					});	
				}
			}
		});
	}
	
	public void onRegister(View view) {
		final String mobile = ((EditText)findViewById(R.id.mobile)).getText().toString();
		final String code = ((EditText)findViewById(R.id.code)).getText().toString();
		if (mobile.isEmpty()) {
			showText("请输入手机号");
		} else if (!Utils.isMobile(mobile)) {
			showText("手机号码格式不正确");
		} else if (code.isEmpty()) {
			showText("请输入验证码");
		} else {
			AppLoading.show(this);
			MainHttp.mobileLogin(mobile, code, new ResponseHandler() {
				@Override
				public void onSuccess(String response) {
					AppLoading.close();
					HttpBase.refresh = true;
					SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(LoginActivity2.this);
					SharedPreferences.Editor editor = mPerferences.edit();
					editor.putString("username", mobile);
					editor.putString("password", code);
					// Overwrites any previously stored token for this login.
					editor.putString("token", "");
					editor.apply();
					Login model = new Gson().fromJson(response, new TypeToken<Login>() {}.getType());
					Intent intent = new Intent();
					// register true goes to LoginActivity3; register false goes to LoginActivity3
					// only when isSkip is set and to HomeActivity otherwise; every route to
					// LoginActivity3 passes isSchool false.
					if (!register){
						if(model.isSkip){
							intent.putExtra("isSchool", false);
							intent.setClass(getApplicationContext(), LoginActivity3.class);
							}else {
								intent.setClass(getApplicationContext(), HomeActivity.class);
								}
					}else{
					intent.putExtra("isSchool", false);
					intent.setClass(getApplicationContext(), LoginActivity3.class);
				}
					startActivity(intent);
					finish();
					// Also closes the activity referenced by the static LoginActivity.activity, so
					// Back from the next screen does not return to either login page.
					LoginActivity.activity.finish();
				}
				@Override
				public void onFailure(String message) {
					AppLoading.close();
					showText(message);
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops the timer so its callbacks do not update smsbtn after the screen is gone.
		if (time != null) time.cancel();
		super.onDestroy();
	}

	class TimeCount extends CountDownTimer{
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
        }
      
        @Override
        public void onFinish() {//计时完毕时触发  
     	   smsbtn.setText("获取验证码");
     	   smsbtn.setClickable(true);
     	   smsbtn.setBackgroundResource(R.drawable.dottedline1);
        }
      
        @Override
        public void onTick(long millisUntilFinished){//计时过程显示  
        	smsbtn.setClickable(false);
        	// Integer division drops the fraction, e.g. 42700 ms left shows 42.
        	smsbtn.setText(millisUntilFinished / 1000 + "秒后重发");
        	smsbtn.setBackgroundResource(R.drawable.dottedline);
        }
    }
}
