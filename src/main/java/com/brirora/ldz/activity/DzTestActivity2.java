/*
 * Shows the outcome of a practice answer together with a related question. onCreate reads the
 * question ids, answer and flags from the launching intent, sets the success or fail image and the
 * collect icon, and fetches the question page into the bridge web view. It then submits the
 * correction record, either at once or after the attached photos are uploaded. The correctId
 * returned by that submission is kept for the collect request, and collectchange tracks which way
 * the collect button acts next. Once the page reports full progress, the answer is pushed into the
 * page through a JavaScript call.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.brirora.ldz.R;
import com.brirora.ldz.adapter.ShortAnswerAdapter;
import com.brirora.ldz.http.ContentHandler;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.jsbridge.BridgeWebView;
import com.brirora.ldz.jsbridge.DefaultHandler;
import com.brirora.ldz.widget.AppLoading;
import com.brirora.ldz.widget.CustomDialog;
import com.brirora.ldz.widget.ImageCycle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DzTestActivity2 extends BaseActivity implements ShortAnswerAdapter.Callback {

	private BridgeWebView webview;
	private String timuId, answer, similarTimuId;
	/**
	 * isCollect starts from the intent and is updated after each collect or cancel request
	 * succeeds.
	 */
	private Boolean isRight, isCollect = false, isShort;
	/**
	 * correctId stays 0 until the commitCorrect response arrives; timuCollect sends whatever value
	 * it holds at tap time.
	 */
	private int correctId, searchId, source, sourceId;
	/**
	 * When true, the icon shows the collected image and a tap cancels; when false, a tap collects.
	 */
	private boolean collectchange = true;
	/** Set once the template has been asked for, so a page that still fails is not built again. */
	private boolean generated = false;
	private ArrayList<String> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dztest2);
		HttpBase.ISNEEDREFRESH = true;
		
		timuId = getIntent().getStringExtra("timuId");
		answer = getIntent().getStringExtra("answer");
		similarTimuId = getIntent().getStringExtra("similarTimuId");
		isCollect = getIntent().getBooleanExtra("isCollect", false);
		isRight = getIntent().getBooleanExtra("isRight", false);
		isShort = getIntent().getBooleanExtra("isShort", false);
		searchId = getIntent().getIntExtra("searchId", 0);
		source = getIntent().getIntExtra("source", 0);
		sourceId = getIntent().getIntExtra("sourceId", 0);

		if (isRight) {
			findViewById(R.id.image).setBackgroundResource(R.drawable.dz_success);
		} else {
			findViewById(R.id.image).setBackgroundResource(R.drawable.dz_fail);
		}

		Log.e("DzTestActivity2", "MKSun--->" + isCollect);
		// Questions already collected and wrong answers both start in the collected state. Only a
		// right answer that is not yet collected starts uncollected, so collectchange is false in
		// just that case.
		if (isCollect) {
			collectchange = true;
			findViewById(R.id.collect).setBackgroundResource(R.drawable.icon_collect1);
		} else {
			if (isRight) {
				collectchange = false;
				findViewById(R.id.collect).setBackgroundResource(R.drawable.icon_collect);
			} else {
				collectchange = true;
				findViewById(R.id.collect).setBackgroundResource(R.drawable.icon_collect1);
			}
		}

		webview = (BridgeWebView) findViewById(R.id.webview);
		webview.setDefaultHandler(new DefaultHandler());

		// The loading overlay stays until the page reports 100 percent progress, or until the page
		// can be neither fetched nor built.
		AppLoading.show(this);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The answer is escaped before it goes between single quotes in the javascript:
				// URL, so quotes or backslashes in it can't end the string literal. Short-answer
				// questions call the template function with a second argument '4'; other questions
				// call localTemplate4DxShow with the answer alone.
				if (newProgress == 100) {
					AppLoading.close();
					findViewById(R.id.loading).setVisibility(View.GONE);
					findViewById(R.id.collect).setVisibility(View.VISIBLE);
					findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);
					findViewById(R.id.feedBack).setVisibility(View.VISIBLE);
					if (isShort) {
						webview.loadUrl("javascript:localTemplate4JdShow('" + escapeJsString(answer) + "','4')");
					} else {
						webview.loadUrl("javascript:localTemplate4DxShow('" + escapeJsString(answer) + "')");
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		getTimu(similarTimuId, webview);

		mList = getIntent().getStringArrayListExtra("mList");
		// An empty photo list submits the correction with an empty picture. Otherwise the photos
		// are uploaded first, the returned picture value goes into the submission, and then the
		// photo grid is shown. A failed upload, or a response without picture, submits nothing.
		if (mList.size() == 0) {
			commitCorrect("");
		} else {
			MainHttp.upload(mList, new ResponseHandler() {
				@Override
				public void onSuccess(String response) {
					try {
						String picture = new JSONObject(response).getString("picture");
						commitCorrect(picture);
						showImage();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(String message) {
				}
			});
		}

	}

	private static String escapeJsString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Fills the grid with the photo list from the intent; tapping a photo opens a dialog whose
	 * image cycle starts at the tapped position.
	 */
	private void showImage() {
		ShortAnswerAdapter adapter = new ShortAnswerAdapter(this, mList, this, false);
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setVisibility(View.VISIBLE);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CustomDialog dialog = new CustomDialog(DzTestActivity2.this, R.style.DialogActivity);
				dialog.setContentView(R.layout.dialog_image);
				LinearLayout viewGroup = (LinearLayout) dialog.findViewById(R.id.viewGroup);
				ImageCycle imageCycle = (ImageCycle) dialog.findViewById(R.id.ad_view);
				imageCycle.setWebResources(viewGroup, mList, position);
				dialog.show();
			}
		});
	}

	// 获取题目
	private void getTimu(final String timuid, final BridgeWebView webview) {
		// The page address uses the similarTimuId field and the URL-encoded answer; the timuid
		// parameter is only passed on to createTemplateAll.
		String timuUrl = "https://templates.example/version5/template4/" + similarTimuId + ".html?source=4&answer=" + Uri.encode(answer);
		MainHttp.getTimu(timuUrl, new ContentHandler() {

			@Override
			public void onSuccess(String response) {
				// Hides the page's button group by rewriting its opening div with display:none.
				// The match is exact, so a tag written any other way stays visible.
				String bodyHTML = response.replace("<div class=\"btn-group\">", "<div class='btn-group' style='display:none'>");
				// The asset base URL lets relative links in the fetched page resolve against the
				// html folder bundled with the app.
				webview.loadDataWithBaseURL("file:///android_asset/html/", bodyHTML, "text/html", "utf-8", null);
			}
			
			@Override
			public void onFailure(String message) {
				// If the page can't be fetched, the server is asked once to build template 4 for
				// timuid, and the fetch is repeated after that succeeds.
				if (!generated) {
					generated = true;
					createTemplateAll(timuid, webview);
				}
			}
			
		});
	}

	// 生成模版接口
	private void createTemplateAll(final String timuid, final BridgeWebView webview) {
		// Asks the server to build template 4 for the question. On success the page fetch runs
		// again. On failure the loading overlay is closed and the server message shown, since no
		// page will arrive to close it.
		MainHttp.createTemplateAll(timuid, 4, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				getTimu(timuid, webview);
			}
			@Override
			public void onFailure(String message) {
				AppLoading.close();
				showText(message);
			}
		});
	}

	// 提交答案
	private void commitCorrect(String picture) {
		// Records the attempt on the server; the correctId from the response is what the collect
		// request later sends. A response without correctId leaves the previous value.
		MainHttp.commitCorrect(source, sourceId, answer, timuId, similarTimuId, searchId, isRight, picture, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					correctId = new JSONObject(response).getInt("correctId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String message) {
				
			}
		});
	}

	/**
	 * Called from the collect button; its direction depends on collectchange, not on isCollect.
	 */
	public void onCollect(View v) {
		if (collectchange) {
			cancelCollect();
		} else {
			timuCollect();
		}
	}

	// 取消收藏
	private void cancelCollect() {
		AppLoading.show(this);
		MainHttp.cancelCollect(similarTimuId, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				AppLoading.close();
				isCollect = false;
				collectchange = false;
				findViewById(R.id.collect).setBackgroundResource(R.drawable.icon_collect);
			}
			@Override
			public void onFailure(String message) {
				AppLoading.close();
			}
		});
	}

	// 收藏题目
	private void timuCollect() {
		AppLoading.show(this);
		// On failure the cancel request is sent, which on success sets the uncollected icon and
		// state.
		MainHttp.timuCollect2(similarTimuId, correctId, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				AppLoading.close();
				isCollect = true;
				collectchange = true;
				findViewById(R.id.collect).setBackgroundResource(R.drawable.icon_collect1);
			}
			@Override
			public void onFailure(String message) {
				AppLoading.close();
				cancelCollect();
			}
		});
	}

	@Override
	public void click(View v) {

	}

	public void onFinish(View v) {
		this.finish();
	}

	public void onAgain(View v) {
		AppLoading.show(this);
		// Asks the server for a follow-up practice question. An empty timuId in the response, a
		// missing key or a failed request all end with the same message. Otherwise DzTestActivity
		// opens with the original timuId, the new question as similarTimuId and the stored search
		// and source values, and this screen closes.
		MainHttp.correctPractice(timuId, isRight, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				AppLoading.close();
				try {
					Boolean isCollect = new JSONObject(response).getBoolean("isCollect");
					int isShortAnswer = new JSONObject(response).getInt("isShortAnswer");
					String similarTimuId = new JSONObject(response).getString("timuId");
					if (!TextUtils.isEmpty(similarTimuId)) {
						Intent intent = new Intent(getApplicationContext(), DzTestActivity.class);
						intent.putExtra("timuId", timuId);
						intent.putExtra("isCollect", isCollect);
						intent.putExtra("isShortAnswer", isShortAnswer);
						intent.putExtra("similarTimuId", similarTimuId);
						intent.putExtra("searchId", searchId);
						intent.putExtra("source", source);
						intent.putExtra("sourceId", sourceId);
						startActivity(intent);
						DzTestActivity2.this.finish();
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

	/**
	 * Sends the displayed similar question with template 4, the same template number requested in
	 * createTemplateAll.
	 */
	public void feedBack(View v) {
		Intent intent = new Intent(this, FeedbackActivity.class);
		intent.putExtra("timuId", similarTimuId);
		intent.putExtra("template", 4);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The web view is detached from its parent first. Then loading is stopped, JavaScript
		// turned off, and history and child views cleared before destroy runs.
		ViewParent parent = webview.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(webview);
		}
		webview.stopLoading();
		webview.getSettings().setJavaScriptEnabled(false);
		webview.clearHistory();
		webview.removeAllViews();
		webview.destroy();
	}

}
