/*
 * Binds a new mobile number in two steps: the SMS button checks the typed number and requests a
 * verification code, then a 60-second countdown locks the button; onFinish repeats the same
 * checks, requires the code, and submits the binding. Both steps reject a number equal to the
 * "mobile" extra the caller passed in. On success the screen returns result code 3 with its own
 * intent and closes, and onDestroy cancels any running countdown.
 */
package com.brirora.ldz.activity;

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

public class BindActivity extends BaseActivity {
	private Button smsbtn;
	/**
	 * Null until a code request succeeds, so onDestroy must check it before cancelling.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceStat) {
		super.onCreate(savedInstanceStat);
		setContentView(R.layout.activity_bind);
		initData();
		userVisit(System.currentTimeMillis(), this.getClass().getSimpleName());
	}

	private void initData() {
		smsbtn = (Button) findViewById(R.id.smsbtn);
		smsbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String mobile = ((EditText) findViewById(R.id.mobile))
						.getText().toString();
				if (mobile.isEmpty()) {
					showText("请输入手机号");
				} else if (!Utils.isMobile(mobile)) {
					showText("手机号格式不正确");
				} else if (mobile.equals(getIntent().getStringExtra("mobile"))) {
					showText("手机号已绑定");
				} else {
					AppLoading.show(BindActivity.this);
					MainHttp.getCheckCode(mobile, 1, new ResponseHandler() {
						@Override
						public void onSuccess(String result) {
							AppLoading.close();
							// The button is locked only after the server accepts the request; on
							// failure it is left clickable so the user can retry.
							smsbtn.setClickable(false);
							// Runs for 60000 ms, ticking every 1000 ms; onTick shows whole seconds
							// left, e.g. 42500 ms left gives 42500 / 1000 = 42.
							time = new TimeCount(60000, 1000);
							time.start();
						}

						@Override
						public void onFailure(String s) {
							AppLoading.close();
							smsbtn.setClickable(true);
							showText(s);
						}
					});
				}
			}
		});
	}

	public void onSkip(View v) {
		finish();
	}

	public void onFinish(View v) {
		String mobile = ((EditText) findViewById(R.id.mobile)).getText()
				.toString();
		String code = ((EditText) findViewById(R.id.code)).getText().toString();
		if (mobile.isEmpty()) {
			showText("请输入手机号");
		} else if (!Utils.isMobile(mobile)) {
			showText("手机号格式不正确");
		} else if (mobile.equals(getIntent().getStringExtra("mobile"))) {
			showText("手机号已绑定");
		} else if (code.isEmpty()) {
			showText("请输入验证码");
		} else {
			AppLoading.show(this);
			MainHttp.bindMobile(mobile, code, "center", new ResponseHandler() {
				@Override
				public void onSuccess(String result) {
					AppLoading.close();
					// Result code 3 is what the profile screen treats as "reload the profile".
					setResult(3, getIntent());
					finish();
				}

				@Override
				public void onFailure(String s) {
					AppLoading.close();
					showText(s);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so no later tick or finish callback touches the button of a destroyed
		// screen.
		if (time != null) time.cancel();
		super.onDestroy();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Clickability is set again on each tick, which keeps the button locked for the whole
			// countdown.
			smsbtn.setClickable(false);
			smsbtn.setText((millisUntilFinished / 1000) + "秒后重发");
			smsbtn.setBackgroundResource(R.drawable.dottedline);
		}

		@Override
		public void onFinish() {
			smsbtn.setText("获取验证码");
			smsbtn.setClickable(true);
			smsbtn.setBackgroundResource(R.drawable.dottedline1);
		}
	}
}
