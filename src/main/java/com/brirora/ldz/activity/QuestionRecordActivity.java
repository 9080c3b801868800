/*
 * Shows the questions of one search record in a WebviewCycle and lets the user report a problem
 * with the question on screen. onCreate shows the loading overlay, binds the views and requests
 * the record's details. The response is split into per-question lists, which are handed to the
 * WebviewCycle together with the buttons, and the WebviewCycle.Callback method show reveals the
 * controls. Feedback types are fetched into the static HttpBase.feedbackList only while it is
 * null, and later dialogs reuse that list. A report is sent for the question at webview.Position.
 */
package com.brirora.ldz.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.R;
import com.brirora.ldz.adapter.FeedbackAdapter;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.model.FeedbackList;
import com.brirora.ldz.utils.ImageLoader;
import com.brirora.ldz.widget.AppLoading;
import com.brirora.ldz.widget.CustomDialog;
import com.brirora.ldz.widget.WebviewCycle;
import com.brirora.ldz.widget.WebviewCycleData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionRecordActivity extends BaseActivity implements WebviewCycle.Callback {

    /**
     * Placeholder image that stays visible until show runs; onFailure replaces it with the reload
     * view.
     */
    private ImageView                loading;
    private LinearLayout             bottomLayout;
    /**
     * Record id from the intent extra "id", 0 when absent; it is sent both when loading details
     * and when submitting feedback.
     */
    private int                      searchId;
    private Button                   collect, tests, video, feedback;
    /**
     * Holds the question pages; its timuId and Position pick the question a feedback report refers
     * to.
     */
    private WebviewCycle             webview;
    private ViewGroup                mGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        AppLoading.show(this);
        webview = (WebviewCycle) findViewById(R.id.ad_view);
        mGroup = (ViewGroup) findViewById(R.id.viewGroup);
        collect = (Button) findViewById(R.id.collect);
        tests = (Button) findViewById(R.id.tests);
        video = (Button) findViewById(R.id.video);
        feedback = (Button) findViewById(R.id.feedback);
        loading = (ImageView) findViewById(R.id.loading);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        ImageView mImageView = (ImageView) findViewById(R.id.image);
        mImageView.setVisibility(View.VISIBLE);
        // The picture extra is loaded into the header image, with the moren drawable as
        // placeholder.
        ImageLoader.with(this, getIntent().getStringExtra("picture"), R.drawable.moren, mImageView);
        searchId = getIntent().getIntExtra("id", 0);
        getSearchDetail();
    }

    /**
     * Requests the record details; onCreate and onReload both show the loading overlay before
     * calling it.
     */
    private void getSearchDetail() {
        MainHttp.getSearchDetail(searchId, new ResponseHandler() {

            @Override
            public void onSuccess(String response) {
                try {
                    // Each timuInfo entry must carry id, subjectId, aliyunVideoCode and isCollect;
                    // a missing or mistyped key throws, and the catch below routes it to
                    // onFailure.
                    JSONArray timuInfo = new JSONObject(response).getJSONArray("timuInfo");
                    ArrayList<String> timuId = new ArrayList<String>();
                    ArrayList<Integer> subjectId = new ArrayList<Integer>();
                    ArrayList<String> videoCode = new ArrayList<String>();
                    // Keyed by position in timuInfo rather than by question id, so entry i lines
                    // up with index i of the three lists.
                    HashMap<Integer, Boolean> isCollected = new HashMap<Integer, Boolean>();
                    for (int i = 0; i < timuInfo.length(); i++) {
                        timuId.add(timuInfo.getJSONObject(i).getString("id"));
                        subjectId.add(timuInfo.getJSONObject(i).getInt("subjectId"));
                        videoCode.add(timuInfo.getJSONObject(i).getString("aliyunVideoCode"));
                        isCollected.put(i, timuInfo.getJSONObject(i).getBoolean("isCollect"));
                    }
                    // Only a non-empty record goes to the WebviewCycle; for an empty one just the
                    // overlay closes, so the loading image stays up and no reload view appears.
                    if (timuInfo.length() > 0) {
                        WebviewCycleData mWebdata = new WebviewCycleData();
                        mWebdata.isCollected = isCollected;
                        mWebdata.searchId = searchId;
                        mWebdata.timuId = timuId;
                        mWebdata.subjectId = subjectId;
                        mWebdata.videoCode = videoCode;
                        mWebdata.Type = 2;
                        // Passes this activity as the callback, so its show method is the one that
                        // reveals the controls.
                        webview.setWebResources(mWebdata, mGroup, collect, tests, video, QuestionRecordActivity.this);
                    } else {
                        AppLoading.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Calling onFailure directly gives parse errors the same message and reload
                    // view as network errors.
                    onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String error) {
                try {
                    AppLoading.close();
                    showText("请求超时，再试一次");
                    // Swaps the loading image for the reload view; onReload reverses this before
                    // retrying.
                    if (loading != null) {
                        loading.setVisibility(View.GONE);
                        findViewById(R.id.reload).setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Takes a View so it can be bound as a click handler; it hides the reload view and repeats the
     * request with the same searchId.
     */
    public void onReload(View view) {
        findViewById(R.id.reload).setVisibility(View.GONE);
        AppLoading.show(this);
        getSearchDetail();
    }

    @Override
    public void show() {
        loading.setVisibility(View.GONE);
        mGroup.setVisibility(View.VISIBLE);
        collect.setVisibility(View.VISIBLE);
        feedback.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the feedback dialog, fills its list with the feedback types and wires the confirm and
     * cancel buttons.
     */
    public void feedBack(View view) {
        final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.dialog_show);
        dialog.show();
        final ListView listview = (ListView) dialog.findViewById(R.id.listview);
        // The types are requested only while HttpBase.feedbackList is null; once stored, that
        // static list serves every later dialog.
        if (HttpBase.feedbackList == null) {
            AppLoading.show(this);
            MainHttp.paiTiFeedbackList(new ResponseHandler() {

                @Override
                public void onSuccess(String response) {
                    AppLoading.close();
                    HttpBase.feedbackList = new Gson().fromJson(response, new TypeToken<FeedbackList>() {
                    }.getType());
                    // Clears every checked flag, since the list object is shared between dialogs
                    // and would otherwise keep the last selection.
                    for (int i = 0; i < HttpBase.feedbackList.list.size(); i++) {
                        HttpBase.feedbackList.list.get(i).checked = false;
                    }
                    FeedbackAdapter adapter = new FeedbackAdapter(QuestionRecordActivity.this);
                    listview.setAdapter(adapter);
                }

                @Override
                public void onFailure(String error) {
                    AppLoading.close();
                    showText(error);
                }
            });
        } else {
            // Same reset as the fetch path, applied to the cached list.
            for (int i = 0; i < HttpBase.feedbackList.list.size(); i++) {
                HttpBase.feedbackList.list.get(i).checked = false;
            }
            FeedbackAdapter adapter = new FeedbackAdapter(this);
            listview.setAdapter(adapter);
        }

        // Confirm and cancel are wired at once, even while the types request may still be running.
        final Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
        Button cancel = (Button) dialog.findViewById(R.id.negativeButton);
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Collects the checked type ids as a comma-separated string: with ids 3 and 7
                // checked it builds "3,7,", and the trailing comma is cut below to give "3,7".
                StringBuffer ids = new StringBuffer();
                // With the types not loaded (their request failed or runs still) none is chosen.
                for (int i = 0; HttpBase.feedbackList != null && i < HttpBase.feedbackList.list.size(); i++) {
                    if (HttpBase.feedbackList.list.get(i).checked) {
                        ids.append(HttpBase.feedbackList.list.get(i).id);
                        ids.append(",");
                    }
                }
                // An empty buffer means nothing was checked, so the user is asked to pick a type
                // and nothing is sent.
                if (!ids.toString().isEmpty()) {
                    AppLoading.show(QuestionRecordActivity.this);
                    String typeId = ids.toString().substring(0, ids.toString().length() - 1);
                    // The report names the question now on screen, webview.timuId at
                    // webview.Position, together with the record's searchId.
                    MainHttp.commitPaiTiFeedback(typeId, searchId, webview.timuId.get(webview.Position), new ResponseHandler() {

                        @Override
                        public void onSuccess(String response) {
                            AppLoading.close();
                            // The dialog closes only on success; after a failure it stays open
                            // with the selection kept, so the user can resend.
                            dialog.dismiss();
                            showText("感谢您的反馈！");
                        }

                        @Override
                        public void onFailure(String error) {
                            AppLoading.close();
                            showText(error);
                        }
                    });
                } else {
                    showText("请选择问题类型");
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
