/*
 * Startup screen that picks a sign-in path and then opens either the home screen or the login
 * screen. A token passed in the intent wins over a stored one. A stored token logs in with its
 * stored code. Otherwise stored credentials trigger an automatic login, or a first run shows the
 * privacy dialog and guide pages. toHome and toLogin share the skip flag, so only the first path
 * to finish opens a screen. onCreate also fills the static HttpBase session fields that the
 * requests rely on.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.R;
import com.brirora.ldz.adapter.GuideAdapter;
import com.brirora.ldz.http.ContentHandler;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.model.ThirdAccount;
import com.brirora.ldz.model.ThirdAccountFs;
import com.brirora.ldz.utils.Utils;
import com.brirora.ldz.widget.CustomDialog;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity{
	private Boolean exit = false, skip = true;
	private ImageView[] imgViews;
	private SharedPreferences mPerferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mPerferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Finishes when this activity is not the root of its task, so a second launch into a
		// running task leaves the screens already open there untouched.
		if (!isTaskRoot()) {
			finish();
			return;
		}
		String token =getIntent().getStringExtra("token");
		// A token extra means a third-party hand-off and skips every stored value; with no extra,
		// an empty stored token falls back to initData.
		if (token==null) {
			token = mPerferences.getString("token", "");
			if (token.equals("")) {
				initData();
			} else {
				String code = mPerferences.getString("code", "");
				codeLogin(token,code);				
			}
		} else {
			thirdAccount(token);
		}
		// These fields are set while the login requests are still pending. token may be "" when
		// nothing is stored, and the 36-character path later replaces it with the token the server
		// issues.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		HttpBase.operIp = Utils.getIPAddress(this);
		HttpBase.pageVisitTime = df.format(System.currentTimeMillis());
		HttpBase.token = token;
		MyHandler mHandler = new MyHandler();
		// After 5000 ms, if the privacy dialog was accepted on an earlier run (showImage false),
		// the screen falls back to login. toLogin's skip check makes this a no-op once toHome or
		// toLogin has run, or once the confirm button has cleared skip.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean showImage = mPerferences.getBoolean("showImage", true);
				if (!showImage) {
					toLogin();
				}
			}
		}, 5000);
	}
	/**
	 * The token's length picks the exchange: 32 characters calls thirdAccountFs, 36 calls
	 * thirdAccount, and any other length sends no request, leaving only the timer to move on. Both
	 * failure handlers do nothing.
	 */
	private void thirdAccount(String token){
		if(token.length()==32){
			MainHttp.thirdAccountFs(token, new ResponseHandler() {
				
				@Override
				public void onSuccess(String response) {
					Gson gson = new Gson();
					ThirdAccountFs model = gson.fromJson(response, new TypeToken<ThirdAccountFs>() {}.getType());
					// On this path the incoming token is stored with the returned checkCode, and
					// the home screen opens without a codeLogin call.
					HttpBase.refresh = true;
					SharedPreferences.Editor editor = mPerferences.edit();
					editor.putString("loginTime",String.valueOf(System.currentTimeMillis()));
					editor.putString("studentId","00000000000000000000000000000000");
					editor.putString("token",token);
					editor.putString("code",model.checkCode);
					editor.apply();
					toHome();
				}
				
				@Override
				public void onFailure(String message) {
					
				}
				
			});
		} else if(token.length()==36){
			MainHttp.thirdAccount("token", token, new ResponseHandler() {
				
				@Override
				public void onSuccess(String response) {
					Gson gson = new Gson();
					ThirdAccount model = gson.fromJson(response, new TypeToken<ThirdAccount>() {}.getType());
					HttpBase.isFirstLogin = model.isFirstLogin;
					HttpBase.refresh = true;
					// The server returns a new token and code. They replace the incoming token
					// everywhere, and codeLogin then reaches the home screen on success.
					HttpBase.token = model.token;
					SharedPreferences.Editor editor = mPerferences.edit();
					editor.putString("loginTime",String.valueOf(System.currentTimeMillis()));
					editor.putString("studentId","00000000000000000000000000000000");
					editor.putString("token",model.token);
					editor.putString("code",model.code);
					editor.apply();
					codeLogin(model.token,model.code);
				}
				
				@Override
				public void onFailure(String message) {
					
				}
				
			});
		}
	}
	/**
	 * Sends two independent requests. The code login opens the home screen on success and ignores
	 * failure. user_info stores body.id in HttpBase.userId. Neither waits for the other, so
	 * HomeActivity can start before userId is set.
	 */
	private void codeLogin(String token,String code){
		MainHttp.codeLogin(token, code, new ResponseHandler(){
			@Override
			public void onSuccess(String response) {
				HttpBase.refresh = true;
				toHome();
			}
			@Override
			public void onFailure(String message) {
				
			}
		});
    	MainHttp.user_info(token, new ContentHandler(){
			@Override
			public void onSuccess(String response) {
				try {
					// Expects a reply shaped like {"body":{"id":...}}; a missing key throws
					// JSONException, and userId is left as it was.
					HttpBase.userId = new JSONObject(response).getJSONObject("body").getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(String message) {
				
			}
    	});
	}
	private void toHome() {
		// skip lets only the first of the competing paths (login replies, the timer, the guide)
		// start the next screen. Later calls, and calls after the user has left, are ignored.
		if (skip && !isFinishing()) {
			skip = false;
			// This static field is set before startActivity so that HomeActivity can read it when
			// it starts.
			HomeActivity.TABTAG = 1;
			startActivity(new Intent(MainActivity.this, HomeActivity.class));
			finish();
		}
	}
	/**
	 * Same one-shot guard as toHome, so a failed login and the timer cannot both open the login
	 * screen.
	 */
	private void toLogin() {
		if (skip && !isFinishing()) {
			skip = false;
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			finish();
		}
	}

	/**
	 * Checks in order: stored username and password, then the first-run guide (showImage defaults
	 * to true on a fresh install), then the login screen.
	 */
	private void initData() {
		String username = mPerferences.getString("username", "");
		String password = mPerferences.getString("password", "");
		boolean showImage = mPerferences.getBoolean("showImage", true);
		if (!username.isEmpty() && !password.isEmpty()) {
			// long stored names are tokens and log in with a code
			if(username.length()>30){
				codeLogin(username,password);
			}
			else{
				autoLogin(username, password);
			}
		} else if (showImage) {
			initLayout();
			showConfirm();
		} else {
			// exit is set only by onBackPressed.
			if (exit){
				finish();
			} else {
				toLogin();
			}
			finish();
		}
	}

	private void showConfirm() {
		String privacyNotice = "感谢您对乐冲刺辅导一直以来的信任！我们依据最新监管要求更新了乐冲刺辅导《隐私权政策》，特向您说明如下：\r\n1.为向您提供交易相关基本功能，我们会收集、使用必要的信息；\r\n" +
				"2.基于您的明示授权，我们可能会获取您的位置信息（为您定位所属城市，选择所属学校等）、设备号信息（保证账户登录的安全）等信息，您有权拒绝或者取消权限；\r\n" +
				"3.如果您同意，点击\"同意\"开始接受我们的服务。";
		// The dialog cannot be cancelled by the back key or by touching outside it, so it closes
		// only through the two buttons below.
		final CustomDialog dialog=new CustomDialog(this,R.style.DialogActivity);
		dialog.setContentView(R.layout.dialog_beforeuse);
		dialog.show();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		Button confirm=(Button)dialog.findViewById(R.id.positiveButton);
		Button cancel=(Button)dialog.findViewById(R.id.negativeButton);
		TextView notice=(TextView)dialog.findViewById(R.id.notice);//使用的是自定义的提示框xml
		SpannableString spanString = new SpannableString(privacyNotice); //先将跳转的字符串设置好
		ForegroundColorSpan span = new ForegroundColorSpan(Color.BLUE); //设置《隐私权政策》为蓝色
		// Offsets 35 to 42 must cover the policy title inside privacyNotice. If text before the title
		// changes, both spans must move with it.
		spanString.setSpan(span, 35, 42, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan, and
		// TextClick would never run.
		notice.setMovementMethod(LinkMovementMethod.getInstance());//关联点击事件
		spanString.setSpan(new TextClick(), 35, 42, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置点击后的操作
		notice.setText(spanString);//关联字符串
		// A fully transparent highlight keeps the tapped title from showing a coloured block.
		notice.setHighlightColor(Color.parseColor("#00ffffff"));//将选中的文字设置为透明背景
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing skip stops the 5-second timer from sending the user to login, so the
				// user stays on the guide until the last page is tapped. Storing showImage false
				// makes later launches skip the dialog and guide.
				skip = false;
				initLayout();
				SharedPreferences.Editor mEditor = mPerferences.edit();
				mEditor.putBoolean("showImage", false);
				mEditor.apply();
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Declining closes the screen without storing anything, so the dialog appears
				// again on the next launch.
				dialog.dismiss();//点击取消
				finish();
			}
		});
	}

	//重写点击事件后的操作
	private class TextClick extends ClickableSpan{
		/**
		 * Opens SecretShowActivity on top; the dialog stays open underneath for the user to return
		 * to.
		 */
		@Override
		public void onClick(View view) {
			Log.e("TAG","点击");
			startActivity(new Intent(MainActivity.this,SecretShowActivity.class));
		}
	}

	/**
	 * Unlike codeLogin, a failure here goes to the login screen instead of waiting for the timer.
	 */
	private void autoLogin(String username, String password) {
		MainHttp.autoLogin(username, password, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				HttpBase.refresh = true;
				toHome();
			}

			@Override
			public void onFailure(String message) {
				toLogin();
			}
		});
	}

	/**
	 * Builds three guide pages from drawables. The only way out is a tap on the last page, which
	 * opens LoginActivity directly rather than through toLogin.
	 */
	private void initLayout() {
		ViewPager viewPager=(ViewPager)findViewById(R.id.viewPager);
		int imgId[] = new int[] { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };
		imgViews = new ImageView[imgId.length];

		for (int i = 0; i < imgViews.length; i++) {
			ImageView imageView = new ImageView(this);
			imgViews[i] = imageView;
			imageView.setBackgroundResource(imgId[i]);

		}

		viewPager.setAdapter(new GuideAdapter(imgViews));
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageSelected(int arg0) {
				// Only the selected page is looked at, and only the last page gets a listener.
				// Selecting it again replaces the earlier listener.
				for (int i = 0; i < imgViews.length; i++) {
					if (i == arg0) {
						if (i==imgViews.length-1) {
							imgViews[i].setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									startActivity(new Intent(getApplicationContext(), LoginActivity.class));
									finish();
								}
							});
						}
					}
				}
				
			}
			
		});
	}

	@Override
	public void onBackPressed() {
		// Records that the user backed out, for initData's last branch.
		exit = true;
		super.onBackPressed();
	}

	/**
	 * Empty Handler subclass. It is created on the main thread in onCreate, so the delayed timer
	 * runs on the UI thread.
	 */
	private static class MyHandler extends Handler {

	}
}
