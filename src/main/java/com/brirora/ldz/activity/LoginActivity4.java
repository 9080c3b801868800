/*
 * Binds a mobile number after login. The send button requests a code with type 1 and then runs the
 * same 60-second countdown used on the other login screens. onFinish sends the number and code to
 * MainHttp.bindMobile with "login" and opens HomeActivity on success. Skip goes straight to
 * HomeActivity.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brirora.ldz.R;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.utils.Utils;
import com.brirora.ldz.widget.AppLoading;

public class LoginActivity4 extends BaseActivity{
	private Button smsbtn;
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login4);
		initData();
		userVisit(System.currentTimeMillis(), getClass().getSimpleName());
	}
	
	private void initData() {
		smsbtn = (Button)findViewById(R.id.smsbtn);
		smsbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = ((EditText)findViewById(R.id.mobile)).getText().toString();
				if (mobile.isEmpty()) {
					showText("请输入手机号");
				} else if (!Utils.isMobile(mobile)) {
					showText("手机号格式不正确");
				} else {
					// Disabled before the request is sent, so repeated taps cannot start a second
					// request; onFailure turns it back on, and on success the countdown keeps it
					// off until onFinish.
					smsbtn.setClickable(false);
					MainHttp.getCheckCode(mobile, 1, new ResponseHandler() {
						@Override
						public void onSuccess(String response) {
							// 60000 ms total with 1000 ms ticks; each tick shows whole seconds
							// left, e.g. 30500 ms reads 30.
							time = new TimeCount(60000, 1000);
							time.start();
						}
						@Override
						public void onFailure(String message) {
							smsbtn.setClickable(true);
							showText(message);
						}
					});
				}
			}
		});
	}
	
	public void onSkip(View view) {
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}
	
	public void onFinish(View view) {
		final String mobile = ((EditText)findViewById(R.id.mobile)).getText().toString();
		final String code = ((EditText)findViewById(R.id.code)).getText().toString();
		// There is no separate empty check here; any input that fails Utils.isMobile gets the
		// enter-a-number prompt.
		if (!Utils.isMobile(mobile)) {
			showText("请输入手机号");
		} else if (code.isEmpty()) {
			showText("请输入验证码");
		} else {
			AppLoading.show(this);
			// The loading indicator stays up until one of the callbacks closes it.
			MainHttp.bindMobile(mobile, code, "login", new ResponseHandler() {
				@Override
				public void onSuccess(String response) {
					AppLoading.close();
					startActivity(new Intent(getApplicationContext(), HomeActivity.class));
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
	
	@Override
	protected void onDestroy() {
		// Cancels a countdown that may still be running so it does not touch smsbtn after destroy.
		if (time != null) time.cancel();
		super.onDestroy();
	}

	/**
	 * Countdown that drives smsbtn: each tick keeps it unclickable and shows the seconds left, and
	 * the finish restores the label, background and clickability.
	 */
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
        	smsbtn.setText(millisUntilFinished / 1000 + "秒后重发");
        	smsbtn.setBackgroundResource(R.drawable.dottedline);
        }
    }
}
