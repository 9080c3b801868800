/*
 * Shows the questions of a TimuInfo as pages of template 3 HTML, records each answer a page posts
 * back, and moves on to the next question, opening the paper card after the last one.
 * setWebResources stores the paper identifiers and the callback and installs CycleAdapter. Each
 * page the adapter builds sets the question's startTime, fetches its HTML (creating the template
 * once on failure) and registers a "sendData" bridge handler. That handler writes endTime,
 * userAnswer and isRight into the model in place, reports the position through Callback.upload,
 * then advances or starts PaperCard for a result. The first page to finish loading closes the
 * loader and calls Callback.show.
 */
package com.brirora.ldz.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.R;
import com.brirora.ldz.activity.PaperCard;
import com.brirora.ldz.http.ContentHandler;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.jsbridge.BridgeHandler;
import com.brirora.ldz.jsbridge.BridgeWebView;
import com.brirora.ldz.jsbridge.CallBackFunction;
import com.brirora.ldz.jsbridge.DefaultHandler;
import com.brirora.ldz.model.SendData;
import com.brirora.ldz.model.TimuInfo;
import com.brirora.ldz.utils.Utils;

import java.util.HashSet;

import org.json.JSONObject;

public class TestCycle extends LinearLayout {

    private static final String TAG = "TestCycle";
    public WebViewPager mAdvPager = null;
    public Context mContext;
    public CycleAdapter cycleAdapter;
    /**
     * The adapter reads this question list and the bridge handler writes into it, so the caller
     * holding the same TimuInfo sees the recorded answers and times.
     */
    public TimuInfo model;
    private String name;
    private int id;
    private int studentExampaperId;
    /**
     * name, id, studentExampaperId and practice are only passed on to PaperCard.
     */
    private Boolean practice;
    private Callback callback;
    private Boolean loading = true;
    /**
     * Questions whose template has been asked for once; a page that still can't be fetched after
     * that stays blank.
     */
    private final HashSet<String> generated = new HashSet<>();

    @Override
    public boolean canScrollHorizontally(int direction) {
        return super.canScrollHorizontally(direction);
    }

    /**
     * Passes null attributes to the two-argument constructor so the pager is still inflated.
     */
    public TestCycle(Context context) {
        this(context, null);
    }

    public TestCycle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        if (isInEditMode()) {
            return;
        }
        LayoutInflater.from(context).inflate(R.layout.cycle_view, this);
        mAdvPager = (WebViewPager) findViewById(R.id.adv_pager);
        mAdvPager.setOffscreenPageLimit(1);
    }

    /**
     * model.timuInfos must be non-null before the adapter counts it. No current item is set here,
     * so the pager opens on its first page.
     */
    public void setWebResources(TimuInfo model, Boolean practice, String name, int id, int studentExampaperId, Callback callback) {
        this.practice = practice;
        this.name = name;
        this.id = id;
        this.studentExampaperId = studentExampaperId;
        this.model = model;
        this.callback = callback;
        cycleAdapter = new CycleAdapter();
        mAdvPager.setAdapter(cycleAdapter);
    }

    private void getTimu(final int position, final String timuid, final BridgeWebView webview) {
        String timuUrl = "https://templates.example/version5/template3/" + timuid + ".html";
        // A stored answer is appended URL-encoded. For example, id "7" with answer "A C" gives
        // ".../template3/7.html?answer=A%20C".
        if (model.timuInfos.get(position).userAnswer != null) {
            timuUrl = "https://templates.example/version5/template3/" + timuid + ".html"
                    + "?answer="
                    + Uri.encode(model.timuInfos.get(position).userAnswer);
        }
        MainHttp.getTimu(timuUrl, new ContentHandler() {
            @Override
            public void onSuccess(String response) {
                if (loading) {
                    AppLoading.show(mContext);
                }
                webview.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        if (newProgress == 100) {
                            try {
                                if (loading) {
                                    loading = false;
                                    onShow();
                                    AppLoading.close();
                                }
                                String userAnswer = model.timuInfos.get(position).userAnswer;
                                // With no stored answer nothing is echoed. "-1" or "0" goes to
                                // localTemplate3JdEcho, and any other answer goes to
                                // localTemplate3DxEcho.
                                if (userAnswer != null) {
                                    // quote the answer as a JS string literal
                                    if (!userAnswer.equals("-1")
                                            && !userAnswer.equals("0")) {
                                        webview.loadUrl("javascript:localTemplate3DxEcho("
                                                + JSONObject.quote(userAnswer) + ")");
                                    } else {
                                        webview.loadUrl("javascript:localTemplate3JdEcho("
                                                + JSONObject.quote(userAnswer) + ")");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        super.onProgressChanged(view, newProgress);
                    }
                });
                webview.loadDataWithBaseURL("file:///android_asset/html/",
                        response, "text/html", "utf-8", null);
            }

            @Override
            public void onFailure(String message) {
                // Only the first failure for an id asks for template creation; generated lives as
                // long as this view.
                if (generated.add(timuid)) createTemplateAll(position, timuid, webview);
            }
        });
    }

    /**
     * Builds template type 3 for one question and fetches it again on success. On failure the
     * loader is closed and the server's message is shown.
     */
    private void createTemplateAll(final int position, final String timuid, final BridgeWebView webview) {
        MainHttp.createTemplateAll(timuid, 3, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                getTimu(position, timuid, webview);
            }

            @Override
            public void onFailure(String message) {
                AppLoading.close();
                Utils.showText(mContext, message);
            }
        });
    }

    private class CycleAdapter extends PagerAdapter {

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return model.timuInfos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_webview,
                    new LinearLayout(mContext), false);
            try {
                BridgeWebView webview = (BridgeWebView) view.findViewById(R.id.webview);
                webview.setDefaultHandler(new DefaultHandler());
                getTimu(position, model.timuInfos.get(position).timuId, webview);
                // Set when the pager builds the page. With one offscreen page kept on each side,
                // this can be before the user sees the question.
                model.timuInfos.get(position).startTime = System.currentTimeMillis() + "";
                webview.registerHandler("sendData", new BridgeHandler() {

                    @Override
                    public void handler(String data, CallBackFunction function) {
                        Log.e("Tag", data);
                        model.timuInfos.get(position).endTime = System.currentTimeMillis() + "";
                        SendData sendData = new Gson().fromJson(data, new TypeToken<SendData>() {
                        }.getType());
                        model.timuInfos.get(position).userAnswer = sendData.userAnswer;
                        // "-1" counts as wrong and "0" as right. Any other answer is right only
                        // when it equals inputAnswer exactly, e.g. "AC" against "AC" gives "true"
                        // and "A" against "AC" gives "false".
                        if (sendData.userAnswer.equals("-1")) {
                            model.timuInfos.get(position).isRight = "false";
                        } else if (sendData.userAnswer.equals("0")) {
                            model.timuInfos.get(position).isRight = "true";
                        } else {
                            model.timuInfos.get(position).isRight = sendData.userAnswer.equals(sendData.inputAnswer) ? "true" : "false";
                        }
                        // The answer is reported before navigation, so the callback sees the
                        // updated model entry.
                        onUpload(position);
                        if (position < model.timuInfos.size() - 1) {
                            mAdvPager.setCurrentItem(position + 1);
                        } else {
                            Log.e(TAG, "MKSun--->jump" +
                                    "处理连续跳转2次的问题");
                            // A post within 1000 ms of the last PaperCard launch is dropped.
                            // clicktime starts at 0, so the first launch always passes.
                            if ((System.currentTimeMillis() - clicktime) < 1000) {
                                return;
                            }
                            clicktime = System.currentTimeMillis();
                            Intent intent = new Intent(mContext, PaperCard.class);
                            intent.putExtra("name", name);
                            intent.putExtra("id", id);
                            intent.putExtra("studentExampaperId", studentExampaperId);
                            // mContext must be an Activity for this cast, and PaperCard's result
                            // comes back with request code 1.
                            intent.putExtra("practice", practice);
                            ((Activity) mContext).startActivityForResult(intent, 1);
                        }
                    }

                });
                container.addView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The WebView is destroyed as well as removed, so scrolling back rebuilds the page,
            // fetches it again and resets its startTime.
            container.removeView((View) object);
            ((WebView) ((View) object).findViewById(R.id.webview)).destroy();
        }
    }

    /**
     * upload gets the position of each answered question; show is called once, after the first
     * page finishes loading.
     */
    public interface Callback {
        public void upload(int position);
        public void show();
    }

    public void onUpload(int position) {
        callback.upload(position);
    }

    public void onShow() {
        callback.show();
    }

    /**
     * Time in milliseconds of the last PaperCard launch, 0 until the first.
     */
    private long clicktime = 0;

}
