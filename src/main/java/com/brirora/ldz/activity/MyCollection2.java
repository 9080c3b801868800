/*
 * Shows one collected question, named by the timuId extra, as HTML fetched from a template URL
 * into a BridgeWebView. If the fetch fails, the server is asked to build the template and the
 * fetch runs again. The collect button only flips a local flag and icon. Leaving the screen with
 * the flag cleared calls cancelCollect, and a successful cancel returns result 1 to the caller.
 * Other buttons open a similar practice question, a video or feedback for the same timuId.
 * onDestroy detaches the web view and destroys it.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.http.ContentHandler;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.jsbridge.BridgeWebView;
import com.brirora.ldz.jsbridge.DefaultHandler;
import com.brirora.ldz.utils.Utils;
import com.brirora.ldz.widget.AppLoading;

import org.json.JSONObject;

public class MyCollection2 extends BaseActivity {
	private BridgeWebView webview;
	private String timuId,videoCode;
	/**
	 * Starts true because every question shown here is already collected.
	 */
	private Boolean isCollected=true;
	/** Set once the template has been asked for, so a page that still fails is not built again. */
	private boolean generated=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection2);
		timuId=getIntent().getStringExtra("timuId");
		videoCode=getIntent().getStringExtra("videoCode");
		// videoCode must be present in the intent. The text "null" or an empty value means there
		// is no video: the tests button takes the primary styling and the video button is hidden.
		if(videoCode.equals("null")||videoCode.equals("")){
			findViewById(R.id.tests).setBackgroundResource(R.drawable.button_blue);
			((TextView)findViewById(R.id.tests)).setTextColor(ContextCompat.getColor(this,R.color.white));
			findViewById(R.id.video).setVisibility(View.GONE);
		}
		webview=(BridgeWebView)findViewById(R.id.webview);
		webview.setDefaultHandler(new DefaultHandler());
		AppLoading.show(this);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Controls stay hidden until the page reports full progress, so they never appear
				// over a blank view. This can run again if the web view loads another page.
				if (newProgress == 100) {
					AppLoading.close();
					findViewById(R.id.loading).setVisibility(View.GONE);
					findViewById(R.id.collect).setVisibility(View.VISIBLE);
					findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);
					findViewById(R.id.feedBack).setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		getTimu(timuId,webview);
	}
	private void getTimu(final String timuid,final BridgeWebView webview){
		// The URL is built from the timuId field rather than the timuid argument; both hold the
		// same value here. For example, a timuId of "42" fetches .../template1/42.html.
		String timuUrl="https://templates.example/version5/template1/"+timuId+".html";
		MainHttp.getTimu(timuUrl, new ContentHandler() {
			@Override
			public void onSuccess(String response) {
				// The asset base URL lets relative paths in the fetched HTML resolve to files
				// bundled under assets/html.
				webview.loadDataWithBaseURL("file:///android_asset/html/", response, "text/html", "utf-8", null);
				webview.setVisibility(View.VISIBLE);
			}
			@Override
			public void onFailure(String message) {
				// If the fetch fails, the server is asked once to build the template and the fetch is
				// retried. A failed build closes the loading with the message.
				if(!generated){
					generated=true;
					createTemplateAll(timuid,webview);
				}
			}
		});
	}
	private void createTemplateAll(final String timuid, final BridgeWebView webview){
		MainHttp.createTemplateAll(timuid,1,new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// A successful build repeats the fetch, now with generated set to true.
				getTimu(timuid,webview);
			}
			@Override
			public void onFailure(String message) {
				AppLoading.close();
				showText(message);
			}
		});
	}
	/**
	 * Only the flag and icon change here; the server learns of a cancel only when the user leaves
	 * through onBack or the back key.
	 */
	public void onCollect(View view) {
		if(isCollected){
			isCollected=false;
			findViewById(R.id.collect).setBackgroundResource(R.drawable.icon_collect);
		} else {
			isCollected=true;
			findViewById(R.id.collect).setBackgroundResource(R.drawable.icon_collect1);
		}
	}
	public void onTests(View view) {
		AppLoading.show(this);
		// The reply must hold isCollect, isShortAnswer and timuId. A missing key throws and shows
		// the same message as an empty timuId or a failed request.
		MainHttp.correctPractice(timuId,false,new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				AppLoading.close();
				try{
					Boolean isCollect=new JSONObject(response).getBoolean("isCollect");
					int isShortAnswer=new JSONObject(response).getInt("isShortAnswer");
					String similarTimuId=new JSONObject(response).getString("timuId");
					if(!TextUtils.isEmpty(similarTimuId)) {
						Intent intent = new Intent(getApplicationContext(),DzTestActivity.class);
						intent.putExtra("timuId",timuId);
						intent.putExtra("isCollect",isCollect);
						intent.putExtra("isShortAnswer",isShortAnswer);
						intent.putExtra("similarTimuId",similarTimuId);
						intent.putExtra("searchId",0);
						intent.putExtra("source",5);
						startActivity(intent);
					} else {
						showText("没有可拓展题目");
					}
				} catch (Exception e) {
					showText("没有可拓展题目");
				}
			}
			@Override
			public void onFailure(String message) {
				AppLoading.close();
				showText("没有可拓展题目");
			}
		});
	}
	public void onVideo(View view) {
		// Checks connectivity first, so the player is opened only when a network is available.
		if (Utils.isNetworkConnected(this)) {
			Intent intent = new Intent(this, SkinActivity.class);
			intent.putExtra("vid", videoCode);
			intent.putExtra("timuId",timuId);
			intent.putExtra("source", 7);
			startActivity(intent);
		} else {
			showText("当前网络不可用");
		}
	}
	private void cancelCollect() {
		MainHttp.cancelCollect(timuId, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// Returning 1 makes MyCollection reload its list. On failure the screen just
				// finishes without a result, so the list is not reloaded.
				setResult(1,getIntent());
				finish();
			}
			@Override
			public void onFailure(String message) {
				finish();
			}
		});
	}
	public void onBack(View v) {
		if(isCollected){
			finish();
		} else {
			cancelCollect();
		}
	}
	@Override
	public void onBackPressed() {
		if(isCollected){
			finish();
		} else {
			cancelCollect();
		}
	}
	public void feedBack(View view) {
		Intent intent=new Intent(this,FeedbackActivity.class);
		intent.putExtra("timuId",timuId);
		intent.putExtra("template",1);
		startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The web view is removed from its parent and stopped, its JavaScript and history are
		// cleared, and only then is destroy called.
		ViewParent parent = webview.getParent();
		if (parent != null) {
			((ViewGroup)parent).removeView(webview);
		}
		webview.stopLoading();
		webview.getSettings().setJavaScriptEnabled(false);
		webview.clearHistory();
		webview.removeAllViews();
		webview.destroy();
	}
}
