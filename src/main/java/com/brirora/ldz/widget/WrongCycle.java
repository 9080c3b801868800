/*
 * Pages through a list of question models, each shown in a bridge web view loaded with template 3
 * HTML, and records the answers each page sends back. setWebResources installs the model list and
 * adapter; each page fetches its HTML, replays any stored answer into the page once loaded, and
 * listens for "sendData" from its JavaScript. An answer is graded into the model, reported through
 * Callback.upload, and moves the pager on, or on the last page opens the WrongCard screen for a
 * result. A shared loading flag lets the first rendered page close the dialog and call
 * Callback.show.
 */
package com.brirora.ldz.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.brirora.ldz.activity.WrongCard;
import com.brirora.ldz.http.ContentHandler;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.jsbridge.BridgeHandler;
import com.brirora.ldz.jsbridge.BridgeWebView;
import com.brirora.ldz.jsbridge.CallBackFunction;
import com.brirora.ldz.jsbridge.DefaultHandler;
import com.brirora.ldz.model.SendData;
import com.brirora.ldz.model.WrongDetailModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WrongCycle extends LinearLayout {
    public Context mContext;
    public WebViewPager mAdvPager = null;
    public CycleAdapter cycleAdapter;
    public List<WrongDetailModel.ListBean> model;
    private Callback callback;
    private String name, id;
    private Boolean practice, loading = true;
    private int studentExampaperId;
    /**
     * Time of the last WrongCard launch; a second launch within one second of it is dropped.
     */
    private long clicktime = 0;
    /**
     * Questions whose template 3 has been asked for, so a page that still fails afterwards does
     * not ask again.
     */
    private final Set<String> generated = new HashSet<>();
    private static final String TAG = "WrongCycle";

    public WrongCycle(Context context) {
        super(context);
    }

    private class CycleAdapter extends PagerAdapter {

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return model.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View view = LayoutInflater.from(mContext).inflate(R.layout.item_webview, new LinearLayout(mContext), false);
            try {
                final BridgeWebView webview = view.findViewById(R.id.webview);
                webview.setDefaultHandler(new DefaultHandler());
                getTimu(position, model.get(position).getId(), webview);
                // The start time is stamped when the page is built, which with an offscreen limit
                // of 1 can be before the user sees it.
                model.get(position).setStartTime(System.currentTimeMillis() + "");
                // The page's JavaScript calls "sendData" with JSON that is parsed into SendData.
                webview.registerHandler("sendData", new BridgeHandler() {
                    @Override
                    public void handler(String data, CallBackFunction function) {
                        Log.e(TAG, data);
                        model.get(position).setEndTime(System.currentTimeMillis() + "");
                        SendData sendData = new Gson().fromJson(data, new TypeToken<SendData>() {
                        }.getType());
                        model.get(position).userAnswer = sendData.userAnswer;
                        // Grading: "-1" is wrong, "0" is right, and any other answer is right only
                        // if it equals inputAnswer, so "B" against "B" gives "true" and "B"
                        // against "C" gives "false".
                        if (sendData.userAnswer.equals("-1")) {
                            model.get(position).isRight = "false";
                        } else if (sendData.userAnswer.equals("0")) {
                            model.get(position).isRight = "true";
                        } else {
                            model.get(position).isRight = (sendData.userAnswer.equals(sendData.inputAnswer)) ? "true" : "false";
                        }
                        // The upload runs before the pager moves, with the model already updated.
                        onUpload(position);
                        if (position < model.size() - 1) {
                            mAdvPager.setCurrentItem(position + 1);
                        } else {
                            Log.e(TAG, "MKSun--->jump处理连续跳转2次的问题");
                            // Stops the handler from opening two cards when it fires twice in
                            // quick succession on the last page.
                            if ((System.currentTimeMillis() - clicktime) < 1000) {
                                return;
                            }
                            clicktime = System.currentTimeMillis();
                            Intent mIntent = new Intent(mContext, WrongCard.class);
                            mIntent.putExtra("name", name);
                            mIntent.putExtra("id", id);
                            mIntent.putExtra("studentExampaperId", studentExampaperId);
                            mIntent.putExtra("practice", practice);
                            ((Activity) mContext).startActivityForResult(mIntent, 1);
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
            container.removeView((View) object);
        }
    }

    public WrongCycle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        if (isInEditMode())
            return;
        LayoutInflater.from(context).inflate(R.layout.cycle_view, this);
        mAdvPager = (WebViewPager) findViewById(R.id.adv_pager);
        // No page-change listener is attached; besides swipes, pages move only from the sendData
        // handler.
        mAdvPager.setOffscreenPageLimit(1);
    }

    @Override

    public boolean canScrollHorizontally(int direction) {
        return super.canScrollHorizontally(direction);
    }

    /**
     * Must run before use; the list is stored as the same reference, so answers written into it
     * are visible to the caller.
     */
    public void setWebResources(List<WrongDetailModel.ListBean> model, Boolean practice, String name, String id, int studentExampaperId, Callback callback) {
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
        String timuUrl = "https://questions.example/version5/template3/" + timuid + ".html";
        // A stored answer is appended unencoded as an answer query parameter so the fetched page
        // can reflect it.
        if (model.get(position).userAnswer != null) {
            timuUrl = "https://questions.example/version5/template3/" + timuid + ".html?answer=" + model.get(position).userAnswer;
        }
        MainHttp.getTimu(timuUrl, new ContentHandler() {
            @Override
            public void onSuccess(final String msg) {
                // Every successful fetch before the first page finishes shows the dialog; once
                // loading is false, none does.
                if (loading) {
                    AppLoading.show(mContext);
                }
                webview.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, final int newProgress) {
                        if (newProgress == 100) {
                            try {
                                if (loading) {
                                    loading = false;
                                    onShow();
                                    AppLoading.close();
                                }
                                // On each full load a stored answer is echoed into the page so it
                                // shows the earlier choice.
                                String userAnswer = model.get(position).userAnswer;
                                if (userAnswer != null) {
                                    // escape for use inside a single-quoted JS string literal
                                    String escaped = userAnswer.replace("\\", "\\\\").replace("'", "\\'");
                                    // Backslashes are doubled before quotes are escaped so the
                                    // added backslashes are not doubled again, e.g. it's becomes
                                    // it\'s. "-1" and "0" go to one echo function, all other
                                    // answers to the other.
                                    if (userAnswer.equals("-1") || userAnswer.equals("0")) {
                                        webview.loadUrl("javascript:localTemplate3JdEcho('" + escaped + "')");
                                    } else {
                                        webview.loadUrl("javascript:localTemplate3DxEcho('" + escaped + "')");//调用单选js反显方法
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        super.onProgressChanged(view, newProgress);
                    }
                });
                webview.loadDataWithBaseURL("file:///android_asset/html/", msg, "text/html", "utf-8", null);

            }

            @Override
            public void onFailure(String msg) {
                // If the fetch fails, the server is asked once per question to build template 3
                // and the fetch is retried. A failed build or retry leaves the page blank.
                if (generated.add(timuid)) {
                    createTemplateAll(position, timuid, webview);
                }
            }
        });
    }

    private void createTemplateAll(final int position, final String timuid, final BridgeWebView webview) {
        // Asks for template 3, matching the URL built in getTimu.
        MainHttp.createTemplateAll(timuid, 3, new ResponseHandler() {
            @Override
            public void onSuccess(String msg) {
                getTimu(position, timuid, webview);
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }


    /**
     * Implemented by the host: show() after the first page renders, upload(position) after each
     * graded answer.
     */
    public interface Callback {

        void show();

        void upload(int position);
    }

    public void onUpload(int position) {
        callback.upload(position);
    }

    public void onShow() {
        callback.show();
    }

}
