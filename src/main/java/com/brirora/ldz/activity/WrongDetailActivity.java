/*
 * Shows one question, picked by position from a comma-separated list of question ids passed in the
 * intent, together with its images, video button and student labels. onCreate reads the extras and
 * binds the views, then getValue fetches the question info. On success, getValue starts the HTML
 * page load through getTimu, which asks the server once to build a missing page. It also sets up
 * the video button and image grid and then fetches the labels that addLableValue lays out in two
 * rows. The bottom buttons add or remove the question from the collection, open the video player,
 * request a similar question, edit labels (reloaded in onActivityResult) or slide the bottom
 * panel.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brirora.ldz.R;
import com.brirora.ldz.adapter.WrongDetailImgAdapter;
import com.brirora.ldz.http.ContentHandler;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.jsbridge.BridgeWebView;
import com.brirora.ldz.model.LabelListModel;
import com.brirora.ldz.model.WrongDetailModel;
import com.brirora.ldz.utils.Utils;
import com.brirora.ldz.widget.AppLoading;
import com.brirora.ldz.widget.CustomDialog;
import com.brirora.ldz.widget.ImageCycle;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * The adapter Callback is required by WrongDetailImgAdapter; its click method does nothing here,
 * so image taps are handled by the grid's item listener instead.
 */
public class WrongDetailActivity extends BaseActivity implements WrongDetailImgAdapter.Callback {

    private static final String TAG = "WrongDetailActivity";
    private ImageView loading;
    private String videoCode = "";
    private BridgeWebView webview;
    private LinearLayout ll_bottom;
    private TextView tv_morel, tv_act1, tv_act2, tv_act3, tv_nolabel;
    private Animation outAnima, inAnima;
    private GridView gridview;
    /**
     * Passed unchanged to timuCollect when the question is added to the collection.
     */
    private int subjectId;
    private String timuIds;
    /**
     * Split from timuIds; every request in this class uses only the entry at index position.
     */
    private String[] strtimuIds;
    private int position;
    /**
     * Labels returned by findStudentLabel; null until that call succeeds, and replaced on every
     * reload after the label editor returns.
     */
    private List<LabelListModel.ListBean> list;
    private RelativeLayout rl_shandown;
    private LinearLayout ll_canhint, ll_labels;
    /**
     * Stays null until the first findTimuInfo succeeds, which is why the video button checks it
     * before use.
     */
    private WrongDetailModel wdModel;
    private LinearLayout lable1, lable2;
    /**
     * Set once the question page has been asked to be built, so a page that still fails
     * afterwards does not ask again.
     */
    private boolean generated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrongdetail);
        // getExtras() must not be null and timuIds must be present, otherwise the split in this
        // method throws a NullPointerException.
        timuIds = getIntent().getExtras().getString("timuIds");
        videoCode = getIntent().getStringExtra("videoCode");
        subjectId = getIntent().getExtras().getInt("subjectId");
        position = getIntent().getExtras().getInt("position");
        outAnima = AnimationUtils.loadAnimation(this, R.anim.bottompull_out);
        inAnima = AnimationUtils.loadAnimation(this, R.anim.bottompull_in);
        // For example "12,34,56" with position 1 selects "34"; a position past the end throws
        // ArrayIndexOutOfBoundsException in getValue.
        strtimuIds = timuIds.split(",");
        // Views are bound before getValue so that its asynchronous callbacks can use them.
        initView();
        getValue();
    }

    /**
     * Fetches the info for the selected question and, only when its list has at least one entry,
     * loads the page, sets up the video button and images, and then fetches labels; an empty list
     * leaves the screen unchanged.
     */
    private void getValue() {
        MainHttp.findTimuInfo(strtimuIds[position], new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.e(TAG, "Dev--->" + response);
                wdModel = new Gson().fromJson(response, WrongDetailModel.class);
                if (wdModel.getList() != null && wdModel.getList().size() > 0) {
                    getTimu(strtimuIds[position], webview);
                    // A missing video code greys out and disables the video button; otherwise it
                    // is re-enabled, since the layout state may have changed.
                    if (TextUtils.isEmpty(wdModel.getList().get(0).getVideo_code())) {
                        tv_act2.setTextColor(ContextCompat.getColor(WrongDetailActivity.this, R.color.gray));
                        tv_act2.setBackgroundResource(R.color.line);
                        tv_act2.setEnabled(false);
                    } else {
                        tv_act2.setTextColor(ContextCompat.getColor(WrongDetailActivity.this, R.color.blue));
                        tv_act2.setBackgroundResource(R.color.white);
                        tv_act2.setEnabled(true);
                    }
                    // Kept final so the item click listener below uses the same list the adapter
                    // shows.
                    final List<String> list1 = wdModel.getList().get(0).getImgUrl();
                    WrongDetailImgAdapter wdAdater = new WrongDetailImgAdapter(WrongDetailActivity.this, list1, WrongDetailActivity.this, false);
                    gridview.setAdapter(wdAdater);
                    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            CustomDialog dialog = new CustomDialog(WrongDetailActivity.this, R.style.DialogActivity);
                            dialog.setContentView(R.layout.dialog_image);
                            LinearLayout viewGroup = (LinearLayout) dialog.findViewById(R.id.viewGroup);
                            ImageCycle imageCycle = (ImageCycle) dialog.findViewById(R.id.ad_view);
                            // The dialog opens its image carousel at the tapped index.
                            imageCycle.setWebResources(viewGroup, list1, position);
                            dialog.show();
                        }
                    });
                    // The "no record" text is shown only when the question has no image URLs.
                    if (wdModel.getList().get(0).getImgUrl() != null && wdModel.getList().get(0).getImgUrl().size() != 0) {
                        findViewById(R.id.tv_norecord).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.tv_norecord).setVisibility(View.VISIBLE);
                    }
                    // Labels are requested only after question info succeeds, nested inside that
                    // callback.
                    MainHttp.findStudentLabel(strtimuIds[position], new ResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            LabelListModel lm = new Gson().fromJson(response, LabelListModel.class);
                            list = lm.getList();
                            if (list != null && list.size() != 0) {
                                tv_nolabel.setVisibility(View.GONE);
                                addLableValue();
                            } else {
                                tv_nolabel.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                          showText(message);
                        }
                    });
                }
            }

            @Override
            public void onFailure(String message) {
                Log.e("message", message);
                showText(message);
            }
        });
    }

    // Fills the two label rows; shows the "more" hint once the labels no longer fit.
    private void addLableValue() {
        // The available width is the screen width in pixels minus 70. Each label counts its
        // measured width plus 10 pixels of margin, and 40 more pixels are reserved when testing
        // fit. With a 1080 px screen the limit is 1010; labels measuring 200 count as 210, so four
        // fit in row one (840 + 210 + 40 = 1090 > 1010 sends the fifth to row two).
        WindowManager wm = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels - 70;
        int sumw = 0;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 5;
        lp.rightMargin = 5;
        lp.topMargin = 5;
        lp.bottomMargin = 5;
        for (int i = 0; i < list.size(); i++) {
            TextView view = new TextView(WrongDetailActivity.this);
            view.setText(list.get(i).getName());
            view.setTextColor(ContextCompat.getColor(this, R.color.black));
            view.setBackgroundResource(R.drawable.label_bg);
            view.setMaxLines(1);
            // measure(0, 0) uses UNSPECIFIED specs, giving the label's natural single-line width
            // before it is attached.
            view.measure(0, 0);
            int cw = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            if (sumw + cw + 40 > width) {
                Log.e(TAG, "Dev--->"+i);
                // Row two starts empty, and its loop begins at i so the label that overflowed row
                // one is placed first.
                sumw = 0;
                for (int j = i; j < list.size(); j++) {
                    TextView view1 = new TextView(this);
                    view1.setText(list.get(j).getName());
                    view1.setMaxLines(1);
                    view1.setTextColor(ContextCompat.getColor(this, R.color.black));
                    view1.setBackgroundResource(R.drawable.label_bg);
                    view1.measure(0, 0);
                    int cw1 = view1.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                    if (sumw + cw1 + 40 > width) {
                        // When row two is full, the remaining labels are not shown and only the
                        // "more" hint signals them.
                        tv_morel.setVisibility(View.VISIBLE);
                        return;
                    }
                    sumw = sumw + cw1;
                    lable2.addView(view1, lp);
                }
                // Returning here stops the outer loop from adding further labels to row one.
                return;
            }
            sumw = sumw + cw;
            lable1.addView(view, lp);
        }
    }

    /**
     * Opens the video player only when the network is up, using the video code from the loaded
     * model; the tv_act2 check guarantees the model is loaded and has a code.
     */
    private void newIntent() {
        if (Utils.isNetworkConnected(this)) {
            Intent intent = new Intent(this, SkinActivity.class);
            intent.putExtra("vid", wdModel.getList().get(0).getVideo_code());
            intent.putExtra("timuId", strtimuIds[position]);
            intent.putExtra("searchId", 0);
            intent.putExtra("source", 5);
            startActivity(intent);
        } else {
            Utils.showText(this, "当前网络不可用");
        }
    }

    /**
     * The button text is the only record of whether the question is collected: on success it is
     * switched to the add label so the next tap calls addMatter, while on failure it stays
     * unchanged and the next tap retries the removal.
     */
    private void removeMatter() {
        AppLoading.show(this);
        MainHttp.cancelCollect(strtimuIds[position], new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                AppLoading.close();
                tv_act1.setText("加入错题本");

            }

            @Override
            public void onFailure(String message) {
                AppLoading.close();
                showText(message);
            }
        });
    }

    /**
     * Mirror of removeMatter: on success the text switches to the remove label that the tv_act1
     * case compares against.
     */
    private void addMatter() {
        AppLoading.show(this);
        MainHttp.timuCollect(5, strtimuIds[position], subjectId,0, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                AppLoading.close();
                tv_act1.setText("移出错题本");
            }

            @Override
            public void onFailure(String message) {
                AppLoading.close();
                showText(message);
            }
        });
    }

    /**
     * The listener field is assigned during construction, so it is already non-null when onCreate
     * calls this method.
     */
    private void initView() {
        loading = (ImageView) findViewById(R.id.loading);
        webview = (BridgeWebView) findViewById(R.id.webview);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        lable1 = (LinearLayout) findViewById(R.id.lable1);
        lable2 = (LinearLayout) findViewById(R.id.lable2);
        tv_morel = (TextView) findViewById(R.id.tv_morel);
        tv_act1 = (TextView) findViewById(R.id.tv_act1);
        tv_act2 = (TextView) findViewById(R.id.tv_act2);
        tv_act3 = (TextView) findViewById(R.id.tv_act3);
        ll_labels = (LinearLayout) findViewById(R.id.ll_labels);
        tv_act1.setOnClickListener(listener);
        tv_act2.setOnClickListener(listener);
        tv_act3.setOnClickListener(listener);
        ll_labels.setOnClickListener(listener);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading indicator is hidden only at 100 percent; a page that never finishes
                // leaves it visible.
                if (newProgress == 100) {
                    AppLoading.close();
                    findViewById(R.id.loading).setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        gridview = (GridView) findViewById(R.id.gridview);
        rl_shandown = (RelativeLayout) findViewById(R.id.rl_shandown);
        ll_canhint = (LinearLayout) findViewById(R.id.ll_canhint);
        ll_labels = (LinearLayout) findViewById(R.id.ll_labels);
        tv_nolabel = (TextView) findViewById(R.id.tv_nolabel);
        rl_shandown.setOnClickListener(listener);
    }

    /**
     * Fetches the prebuilt HTML for the question from a URL made from its id and shows it in the
     * web view.
     */
    private void getTimu(final String timuid, final BridgeWebView webview) {
        String timuUrl = "https://question-html.example/version5/template1/" + strtimuIds[position] + ".html";
        MainHttp.getTimu(timuUrl, new ContentHandler() {
            @Override
            public void onSuccess(String response) {
                // The asset folder is used as the base URL so relative references in the fetched
                // HTML resolve to files bundled under assets/html.
                webview.loadDataWithBaseURL("file:///android_asset/html/", response, "text/html", "utf-8", null);
                webview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String message) {
                // A failed fetch asks the server once to build the page and then fetches again. A
                // failed build or refetch ends the chain without any message.
                if (!generated) {
                    generated = true;
                    createTemplateAll(timuid, webview);
                }
            }
        });
    }

    // Asks the server to build the question page, then loads it again.
    private void createTemplateAll(final String timuid, final BridgeWebView webview) {
        // On success the page fetch is retried; because generated is already true, a second fetch
        // failure ends there.
        MainHttp.createTemplateAll(timuid, 1, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                getTimu(timuid, webview);
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    /**
     * One listener serves all clickable views and dispatches on the view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_labels:
                    Bundle bundle = new Bundle();
                    // list may still be null if labels never loaded; the editor receives that null
                    // as its extra.
                    bundle.putSerializable("list", (Serializable) list);
                    // Request code 1001 is matched in onActivityResult to reload labels.
                    startActivityForResult(new Intent(WrongDetailActivity.this, LabelEditActivity.class)
                            .putExtra("timuId", strtimuIds[position])
                            .putExtras(bundle), 1001);
                    break;
                case R.id.rl_shandown:
                    // Hiding plays the out animation first and sets GONE only when it ends;
                    // showing sets VISIBLE at once while the in animation runs.
                    if (ll_canhint.isShown()) {
                        ll_bottom.startAnimation(outAnima);
                        // The end listener is set after the animation starts, which still works
                        // because the end callback comes later; each hide tap replaces it.
                        outAnima.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                ll_canhint.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    } else {
                        ll_bottom.startAnimation(inAnima);
                        ll_canhint.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.tv_act1:
                    // The visible text decides the action, so it must stay exactly equal to the
                    // string set by addMatter.
                    if (tv_act1.getText().toString().equals("移出错题本"))
                        removeMatter();
                    else
                        addMatter();
                    break;
                case R.id.tv_act2:
                    // A rapid second tap is ignored.
                    if (Utils.isFastDoubleClick())
                        return;
                    // With no video code, or no question info loaded, a message is shown instead
                    // of opening the player.
                    if (wdModel == null || wdModel.getList() == null || wdModel.getList().size() == 0
                            || TextUtils.isEmpty(wdModel.getList().get(0).getVideo_code())) {
                        showText("该题暂无视频");
                    } else {
                        newIntent();
                    }
                    break;
                case R.id.tv_act3:
                    if (Utils.isFastDoubleClick())
                        return;
                    AppLoading.show(WrongDetailActivity.this);
                    // Requests a similar question for the current one, with the second argument
                    // false; the loading dialog is closed on both outcomes.
                    MainHttp.correctPractice(strtimuIds[position], false, new ResponseHandler() {

                        @Override
                        public void onSuccess(String response) {
                            AppLoading.close();
                            try {
                                // Each field parses the response again; any missing key or
                                // malformed JSON throws and reaches the catch, which shows the
                                // same "no extension" message as an empty id.
                                Boolean isCollect = new JSONObject(response).getBoolean("isCollect");
                                int isShortAnswer = new JSONObject(response).getInt("isShortAnswer");
                                String similarTimuId = new JSONObject(response).getString("timuId");
                                // An empty similar id means there is nothing to open, so only the
                                // message is shown.
                                if (!TextUtils.isEmpty(similarTimuId)) {
                                    Intent intent = new Intent(WrongDetailActivity.this, DzTestActivity.class);
                                    intent.putExtra("timuId", strtimuIds[position]);
                                    intent.putExtra("isCollect", isCollect);
                                    intent.putExtra("isShortAnswer", isShortAnswer);
                                    intent.putExtra("similarTimuId", similarTimuId);
                                    intent.putExtra("searchId", 0);
                                    intent.putExtra("source", 0);
                                    intent.putExtra("sourceId", 0);
                                    startActivity(intent);
                                } else {
                                    Utils.showText(WrongDetailActivity.this, "没有可拓展题目");
                                }
                            } catch (Exception e) {
                                Utils.showText(WrongDetailActivity.this, "没有可拓展题目");
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            AppLoading.close();
                            // A network failure also ends in the "no extension" message rather
                            // than the server's own message.
                            Utils.showText(WrongDetailActivity.this, "没有可拓展题目");
                        }
                    });
                    break;
            }
        }

    };

    @Override
    public void click(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1001 is the label editor started from ll_labels. Labels are reloaded
        // whatever the result code, and both rows and the "more" hint are cleared first so
        // addLableValue does not append to the old labels.
        if (requestCode == 1001) {
            // Clearing both rows and the hint is needed because addLableValue only appends to
            // them.
            lable1.removeAllViewsInLayout();
            lable2.removeAllViewsInLayout();
            tv_morel.setVisibility(View.GONE);
            MainHttp.findStudentLabel(strtimuIds[position], new ResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    LabelListModel lm = new Gson().fromJson(response, LabelListModel.class);
                    list = lm.getList();
                    if (list != null && list.size() != 0) {
                        tv_nolabel.setVisibility(View.GONE);
                        addLableValue();
                    } else {
                        tv_nolabel.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(String message) {
                   showText(message);
                }
            });
        }
        // The superclass still receives every result, including request codes other than 1001.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The web view is detached from its parent before it is destroyed, and its loading and
        // JavaScript are stopped first.
        super.onDestroy();
        // Any exception during teardown is printed and swallowed, so the activity can still finish
        // being destroyed.
        try {
            ViewParent parent = webview.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webview);
            }
            webview.stopLoading();
            webview.getSettings().setJavaScriptEnabled(false);
            webview.clearHistory();
            webview.removeAllViews();
            webview.destroy();
            // System.gc() is only a request; the runtime may ignore it.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
