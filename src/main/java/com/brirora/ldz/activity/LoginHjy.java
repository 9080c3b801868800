/*
 * Third-party OAuth login through a web view with the top bar hidden. The page's redirects are
 * watched for a "code=" parameter, and that code is exchanged through MainHttp.thirdAccount. The
 * returned token and code go into static HttpBase fields and the default preferences and are then
 * sent to MainHttp.codeLogin. The loading indicator is shown once before the first request and
 * closed only by a failure in either request or by codeLogin's success, so it spans both calls.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.R;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.jsbridge.BridgeWebView;
import com.brirora.ldz.model.ThirdAccount;
import com.brirora.ldz.widget.AppLoading;

public class LoginHjy extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initData();
	}
	
	private void initData() {
		findViewById(R.id.topLayout).setVisibility(View.GONE);
		BridgeWebView webview = (BridgeWebView)findViewById(R.id.webview);
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Extracts the value between the first "code=" and the next "&", e.g.
				// "cb?code=abc&state=1" yields "abc"; a URL ending in "code=" yields an empty
				// string, which is still passed on.
				if (url.contains("code=")) {
					thirdAccount(url.split("code=", -1)[1].split("&")[0]);
					// Returning true keeps the web view from loading the redirect URL itself.
					return true;
				}
				return false;
			}
		});
		webview.loadUrl("https://edu.10086.cn/oauth/oauth/authorize?response_type=code&client_id=YOUR_CLIENT_ID");
		userVisit(System.currentTimeMillis(), getClass().getSimpleName());
	}

	private void thirdAccount(String code) {
		AppLoading.show(this);
		MainHttp.thirdAccount("code", code, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				ThirdAccount model = new Gson().fromJson(response, new TypeToken<ThirdAccount>(){}.getType()); 	
				// These static HttpBase fields are shared state that other code reads after this
				// login.
				HttpBase.isFirstLogin = model.isFirstLogin;
				HttpBase.refresh = true;			
				HttpBase.token = model.token;
				SharedPreferences 	mPerferences = PreferenceManager.getDefaultSharedPreferences(LoginHjy.this);
				SharedPreferences.Editor editor = mPerferences.edit();
				editor.putString("token", model.token);
				editor.putString("code", model.code);
				editor.apply();
				// The second request is chained here so that it runs only after the token exchange
				// has succeeded and been saved.
				codeLogin(model.token,model.code);
			}
			@Override
			public void onFailure(String message) {
				AppLoading.close();
				showText(message);
			}
		});
	}
	
	private void codeLogin(String token,String code){
		MainHttp.codeLogin(token,code, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				AppLoading.close();	
				HttpBase.refresh = true;
				// Set before HomeActivity starts so it can read which tab to open.
				HomeActivity.TABTAG = 1;
				startActivity(new Intent(LoginHjy.this, HomeActivity.class));
				finish();
				// Also closes the activity held in LoginActivity.activity, removing the earlier
				// login screen from the back stack.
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
