/*
 * Shows a pager of questions, one BridgeWebView page each, and keeps three outside views (collect,
 * tests, video) in step with the chosen question. setWebResources takes the per-question lists
 * from WebviewCycleData, copies isCollect into the working map isCollected, installs CycleAdapter
 * and binds the outside views for the starting item through itemClicked. CycleAdapter fetches
 * template 4 or template 1 HTML according to moban. When a fetch fails, the server is asked once
 * per question id to build the template, and the fetch is retried after that succeeds. Collect and
 * remove calls change isCollected and isRight in place and then call itemClicked again, and the
 * first template 4 page to finish loading calls Callback.show.
 */
package com.brirora.ldz.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirora.ldz.R;
import com.brirora.ldz.activity.DzTestActivity;
import com.brirora.ldz.activity.SkinActivity;
import com.brirora.ldz.http.ContentHandler;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.jsbridge.BridgeWebView;
import com.brirora.ldz.jsbridge.DefaultHandler;
import com.brirora.ldz.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ResolutionCycle extends LinearLayout {

    public WebViewPager mAdvPager = null;
    private CycleAdapter cycleAdapter;
    private Context mContext;
    private Callback callback;

    /**
     * Question ids. Index i in timuId, videoCode, answer, isRight, isCollect and isShortAnswer all
     * describe the same question, and the pager's page count is timuId.size().
     */
    public ArrayList<String> timuId = new ArrayList<>();
    private ArrayList<String> videoCode = new ArrayList<>();
    private ArrayList<String> answer = new ArrayList<>();
    private ArrayList<String> isRight = new ArrayList<>();
    private ArrayList<String> isCollect = new ArrayList<>();
    private TextView collect;
    private TextView tests;
    private TextView video;
    private int source;
    private int Type;
    private ArrayList<Integer> isShortAnswer = new ArrayList<>();
    private ArrayList<List<String>> imageurl = new ArrayList<>();
    /**
     * Working collect state by position: null or absent means never collected, "false" means
     * removed, "true" means collected. Only this map is changed by collect and remove calls, while
     * isCollect is read once to seed it.
     */
    private HashMap<Integer, String> isCollected = new HashMap<>();
    /**
     * While true, each fetched template 4 page shows the loader. The first page to reach full
     * progress sets it false, closes the loader and calls onShow, so onShow runs at most once per
     * instance.
     */
    private Boolean loading = true;
    /**
     * 4 selects template 4 pages with the stored answer replayed; any other value selects template
     * 1.
     */
    private int moban = 4;
    /**
     * Questions whose template has been asked for, so a page that still fails afterwards does not
     * ask again.
     */
    private final Set<String> generated = new HashSet<>();

    @Override
    public boolean canScrollHorizontally(int direction) {
        return super.canScrollHorizontally(direction);
    }

    public ResolutionCycle(Context context) {
        super(context);
    }

    /**
     * In the layout editor the early return skips inflation and leaves mAdvPager null. Otherwise
     * the pager keeps one page on each side of the current one, so neighbouring questions are
     * fetched ahead.
     */
    public ResolutionCycle(Context context, AttributeSet attrs) {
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
     * Must run after the layout constructor has set mAdvPager. The lists are taken by reference,
     * so in-place changes made here, such as isRight.set in collectFunction, also show in
     * mWebdata's lists.
     */
    public void setWebResources(WebviewCycleData mWebdata, TextView collect, TextView tests
            , TextView video, int item, int source, int moban, Callback callback) {
        this.timuId = mWebdata.timuId;
        this.videoCode = mWebdata.videoCode;
        this.isCollect = mWebdata.isCollect;
        this.isRight = mWebdata.isRight;
        this.answer = mWebdata.answer;
        this.Type = mWebdata.Type;
        this.imageurl = mWebdata.imageurl;
        this.source = source;
        this.collect = collect;
        this.tests = tests;
        this.video = video;
        this.moban = moban;
        this.callback = callback;
        this.isShortAnswer = mWebdata.isShortAnswer;

        // Entries are put by index over any existing keys. For example, isCollect ["true", null]
        // gives {0: "true", 1: null}, and a null value reads the same as an absent key below.
        for (int i = 0; i < isCollect.size(); i++) {
            isCollected.put(i, isCollect.get(i));
        }

        cycleAdapter = new CycleAdapter();
        mAdvPager.setAdapter(cycleAdapter);
        mAdvPager.setCurrentItem(item);
        // setCurrentItem does not touch the outside views, so the starting item is bound here
        // directly.
        itemClicked(item);
    }


    /**
     * Sets the collect label and listener, the tests visibility and the video state for one
     * position. The tests and video click listeners are set after the try, so they are installed
     * even when a list lookup inside it throws.
     */
    public void itemClicked(final int position) {
        try {
            // These get calls can throw for a position past a list's end, which jumps to the catch
            // and skips every state update in the try.
            Log.e("TAG", "MKSun-->isCollected.get(position)" + isCollected.get(position));
            Log.e("TAG", "MKSun-->isRight.get(position)" + isRight.get(position));
            //收藏状态 null为没有收藏  false为收藏后取消收藏  true为收藏没有删除

            if (isCollected.get(position) == null) {
                collect.setText("加入错题本");
                collect.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        collectFunction(position);
                    }
                });
            } else if (isCollected.get(position).equals("false")) {
                collect.setText("加入错题本");
                collect.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        collectFunction(position);
                    }
                });
            } else if (isCollected.get(position).equals("true")) {
                // Collected and answered with something other than "false", where null is
                // excluded. The global HttpBase.ISLISTJOIN then chooses between offering removal
                // and "留在错题本", whose click collects again and so also sets isRight to "false". A
                // value of isCollected other than null, "false" or "true" matches no branch and
                // keeps the previous label and listener.
                if (isRight.get(position) != null && !isRight.get(position).equals("false")) {
                    if (HttpBase.ISLISTJOIN) {
                        collect.setText("移出错题本");
                        collect.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CancelFavorite(position);
                            }
                        });
                    } else {
                        collect.setText("留在错题本");
                        collect.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                collectFunction(position);
                            }
                        });
                    }

                } else {
                    // Collected with isRight null or "false". For example, right after
                    // collectFunction succeeds, isRight is "false", so the removal label is shown
                    // here whatever ISLISTJOIN holds.
                    collect.setText("移出错题本");
                    collect.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CancelFavorite(position);
                        }
                    });
                }
            }

            // Only null or "false" makes tests visible. "true" hides it, whatever an earlier page
            // showed.
            if (isRight.get(position) == null) {
                tests.setVisibility(VISIBLE);
            } else if (isRight.get(position).equals("false")) {
                tests.setVisibility(VISIBLE);
            } else if (isRight.get(position).equals("true")) {
                tests.setVisibility(GONE);
            }

            // A null code, the literal string "null" or an empty string disables the button with
            // gray text; any other string counts as a playable code.
            if (videoCode.get(position) == null) {
                video.setTextColor(ContextCompat.getColor(mContext,R.color.gray));
                video.setBackgroundResource(R.color.line);
                video.setEnabled(false);
            } else if (videoCode.get(position).equals("null") || videoCode.get(position).equals("")) {
                video.setTextColor(ContextCompat.getColor(mContext,R.color.gray));
                video.setBackgroundResource(R.color.line);
                video.setEnabled(false);
            } else {
                video.setTextColor(ContextCompat.getColor(mContext,R.color.blue));
                video.setBackgroundResource(R.color.white);
                video.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Asks correctPractice for a similar question. DzTestActivity opens only when the response
        // JSON has a non-empty "timuId". A missing key, bad JSON, a null isShortAnswer entry
        // failing the (int) unboxing, or a request failure all end with the same "没有可拓展题目" text.
        // The loader is closed first on both paths.
        tests.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                AppLoading.show(mContext);
                MainHttp.correctPractice(timuId.get(position), false, new ResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        AppLoading.close();
                        try {
                            JSONObject json = new JSONObject(response);
                            String similarTimuId = json.getString("timuId");
                            if (!TextUtils.isEmpty(similarTimuId)) {
                                Intent intent = new Intent(mContext, DzTestActivity.class);
                                intent.putExtra("timuId", timuId.get(position));//本题id
                                // "true".equals makes both null and "false" pass false.
                                intent.putExtra("isCollect", "true".equals(isCollected.get(position)));//收藏状态
                                intent.putExtra("isShortAnswer", (int) isShortAnswer.get(position));//是否为简答题
                                intent.putExtra("similarTimuId", similarTimuId);//相似题id
                                intent.putExtra("searchId", 0);
                                intent.putExtra("source", 7);//进入题目页面来源
                                intent.putExtra("sourceId", 0);//进入题目页面来源的id
                                mContext.startActivity(intent);
                            } else {
                                Utils.showText(mContext, "没有可拓展题目");
                            }
                        } catch (Exception e) {
                            Utils.showText(mContext, "没有可拓展题目");
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        AppLoading.close();
                        Utils.showText(mContext, "没有可拓展题目");
                    }
                });

            }
        });

        video.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                videoFunction(position);
            }
        });

    }

    //取消收藏并请求网络
    private void CancelFavorite(final int position) {
        // Success marks the item "false", sets HttpBase.ISNEEDREFRESH and rebinds the buttons.
        // Failure only closes the loader, so the state stays as it was.
        AppLoading.show(mContext);
        MainHttp.cancelCollect(timuId.get(position), new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                HttpBase.ISNEEDREFRESH = true;
                AppLoading.close();
                isCollected.put(position, "false");
                collect.setText("加入错题本");
                Toast.makeText(mContext, "已移出错题本", Toast.LENGTH_LONG).show();
                itemClicked(position);
            }

            @Override
            public void onFailure(String message) {
                AppLoading.close();
            }
        });
    }

    //收藏
    private void collectFunction(final int position) {
        AppLoading.show(mContext);
        // Success marks the item "true" and sets isRight to "false", so the itemClicked call that
        // follows picks the removal branch and makes tests visible.
        MainHttp.timuCollect(Type, timuId.get(position), 0, 0, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                HttpBase.ISNEEDREFRESH = true;
                AppLoading.close();
                isCollected.put(position, "true");
                collect.setText("移出错题本");
                Toast.makeText(mContext, "已加入错题本", Toast.LENGTH_LONG).show();
                isRight.set(position, "false");
                itemClicked(position);
            }

            @Override
            public void onFailure(String message) {
                AppLoading.close();
                // A failed collect only shows the message, so the state stays as it was.
                Utils.showText(mContext, message);
            }
        });
    }

    /**
     * One page per entry in timuId; each page view is also its own key object.
     */
    private class CycleAdapter extends PagerAdapter {

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as gone on a data change, so all
            // visible pages are rebuilt and their HTML is fetched again.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return timuId.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Inflating against a throwaway LinearLayout without attaching gives the view layout
            // params; the view is added to the container after its fetch has started.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_webview,
                    new LinearLayout(mContext), false);
            try {
                BridgeWebView webview = (BridgeWebView) view.findViewById(R.id.webview);
                webview.setDefaultHandler(new DefaultHandler());
                // Template 4 also needs the position to look up the stored answer; template 1
                // needs only the id.
                if (moban == 4) {
                    getTimu4(position, timuId.get(position), webview);
                } else {
                    getTimu1(timuId.get(position), webview);
                }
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

    /**
     * The network check comes first. The activity gets videoCode as "vid" plus the question id and
     * the source passed to setWebResources.
     */
    private void newIntent(int position) {
        if (Utils.isNetworkConnected(mContext)) {
            Intent intent = new Intent(mContext, SkinActivity.class);
            intent.putExtra("vid", videoCode.get(position));
            intent.putExtra("timuId", timuId.get(position));
            intent.putExtra("source", source);
            mContext.startActivity(intent);
        } else {
            Utils.showText(mContext, "当前网络不可用");
        }

    }

    //视频
    private void videoFunction(int position) {
        newIntent(position);
    }

    /**
     * With no stored answer the URL ends "answer=-1". Otherwise the answer is appended as it is,
     * e.g. id "7" with answer "B" gives ".../template4/7.html?source=4&answer=B".
     */
    private void getTimu4(final int position, final String timuid, final BridgeWebView webview) {
        String timuUrl = "https://templates.example/version5/template4/" + timuid + ".html" + "?source=4&answer=-1";
        if (answer.get(position) != null) {
            timuUrl = "https://templates.example/version5/template4/" + timuid + ".html" + "?source=4&answer=" + answer.get(position);
        }
        Log.e("ResoultionCycle", "MKSun--->" + timuUrl);
        MainHttp.getTimu(timuUrl, new ContentHandler() {
            @Override
            public void onSuccess(String response) {
                if (loading) {
                    AppLoading.show(mContext);
                }
                // The chrome client is set before loadDataWithBaseURL, so the full-progress event
                // of this load is seen and the answer can then be pushed into the page.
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
                                String userAnswer = answer.get(position);
                                // "-1" and "0" go to localTemplate4JdShow with '4', and any other
                                // answer goes to localTemplate4DxShow. With no stored answer both
                                // functions are called, with '-1' and an empty string.
                                if (userAnswer != null) {
                                    // quote the answer as a JS string literal
                                    if (!userAnswer.equals("-1") && !userAnswer.equals("0")) {
                                        webview.loadUrl("javascript:localTemplate4DxShow(" + JSONObject.quote(userAnswer) + ")");
                                    } else {
                                        webview.loadUrl("javascript:localTemplate4JdShow(" + JSONObject.quote(userAnswer) + ", '4')");
                                    }
                                } else {
                                    webview.loadUrl("javascript:localTemplate4JdShow('-1', '4')");
                                    webview.loadUrl("javascript:localTemplate4DxShow('')");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        super.onProgressChanged(view, newProgress);
                    }
                });
                // The assets base URL makes relative references in the fetched HTML resolve
                // against files bundled in the app's assets.
                webview.loadDataWithBaseURL("file:///android_asset/html/", response,
                        "text/html", "utf-8", null);
            }

            @Override
            public void onFailure(String message) {
                // If the fetch fails, the server is asked once per question to build the template,
                // and the fetch is retried only after that succeeds.
                if (generated.add(timuid)) {
                    createTemplateAll4(position, timuid, webview);
                }
            }
        });
    }

    /**
     * Builds template type 4 for one question, then fetches it again. A failure is ignored, so the
     * page stays empty.
     */
    private void createTemplateAll4(final int position, final String timuid, final BridgeWebView webview) {
        MainHttp.createTemplateAll(timuid, 4, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                getTimu4(position, timuid, webview);
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }


    /**
     * Loads the page with no answer parameters, no loader and no onShow call, and only makes the
     * web view visible once the HTML has been handed to it.
     */
    private void getTimu1(final String timuid, final BridgeWebView webview) {
        String timuUrl = "https://templates.example/version5/template1/" + timuid + ".html";
        MainHttp.getTimu(timuUrl, new ContentHandler() {
            @Override
            public void onSuccess(String response) {
                webview.loadDataWithBaseURL("file:///android_asset/html/",
                        response, "text/html", "utf-8", null);
                webview.setVisibility(VISIBLE);
            }

            @Override
            public void onFailure(String message) {
                // generated is keyed by id only, so a template 1 request and a template 4 request
                // for the same id share the single creation attempt.
                if (generated.add(timuid)) {
                    createTemplateAll1(timuid, webview);
                }
            }
        });
    }

    private void createTemplateAll1(final String timuid, final BridgeWebView webview) {
        MainHttp.createTemplateAll(timuid, 1, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                getTimu1(timuid, webview);
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    /**
     * show is called once, when the first template 4 page finishes loading.
     */
    public interface Callback {
        public void show();
    }

    /**
     * Needs callback from setWebResources; before that the call throws a NullPointerException.
     */
    public void onShow() {
        callback.show();
    }

}
