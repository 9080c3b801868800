/*
 * Shows the questions for the id passed in the intent, in a WebviewCycle. onCreate binds the views
 * and calls timuInfo. timuInfo requests the question list and turns each item's id, subject, video
 * code and collected flag into a WebviewCycleData for the cycle. show(), the WebviewCycle.Callback
 * method, hides the loading image and reveals the pager and the bottom buttons. A failed request
 * or a parse error shows a reload view, and onReload hides it and repeats the request.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brirora.ldz.R;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.widget.AppLoading;
import com.brirora.ldz.widget.WebviewCycle;
import com.brirora.ldz.widget.WebviewCycleData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识点巩固
 */
public class KnowledgeActivity extends BaseActivity implements WebviewCycle.Callback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        AppLoading.show(this);
        webview = (WebviewCycle) findViewById(R.id.ad_view);
        mGroup = (ViewGroup) findViewById(R.id.viewGroup);
        tests = (Button) findViewById(R.id.tests);
        video = (Button) findViewById(R.id.video);
        collect = (Button) findViewById(R.id.collect);
        feedback = (Button) findViewById(R.id.feedback);
        loading = (ImageView) findViewById(R.id.loading);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        feedback.setBackgroundResource(R.drawable.camera_feedback2);

        // Defaults to 0 when the intent carries no "id" extra, and 0 is then sent to the request.
        id = getIntent().getIntExtra("id", 0);
        timuInfo();
    }

    private void timuInfo() {
        MainHttp.timuInfo(id, new ResponseHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray timuInfo = new JSONObject(result).getJSONArray("list");
                    ArrayList<String> timuId = new ArrayList<String>();
                    ArrayList<Integer> subjectId = new ArrayList<Integer>();
                    ArrayList<String> videoCode = new ArrayList<String>();
                    HashMap<Integer, Boolean> isCollected = new HashMap<Integer, Boolean>();

                    // The four collections stay index-aligned: entry i of each comes from list
                    // item i. isCollected is keyed by that same position. A missing field throws
                    // JSONException and aborts the whole parse, which then ends as a failed
                    // request does.
                    for (int i = 0; i < timuInfo.length(); i++) {
                        timuId.add(timuInfo.getJSONObject(i).getString("timu_id"));
                        subjectId.add(timuInfo.getJSONObject(i).getInt("subject_id"));
                        videoCode.add(timuInfo.getJSONObject(i).getString("aliyunVideoCode"));
                        isCollected.put(i, timuInfo.getJSONObject(i).getBoolean("is_collect"));
                    }

                    // An empty list only closes the loading indicator. The loading image stays
                    // visible and show() is not called from this file, so the page stays blank
                    // with no reload view.
                    if (timuInfo.length() > 0) {
                        WebviewCycleData mWebdata = new WebviewCycleData();
                        mWebdata.isCollected = isCollected;
                        // The fixed searchId of 0 and Type of 3 go to the cycle with the parsed
                        // lists.
                        mWebdata.searchId = 0;
                        mWebdata.timuId = timuId;
                        mWebdata.subjectId = subjectId;
                        mWebdata.videoCode = videoCode;
                        mWebdata.Type = 3;

                        // The buttons and group are handed to the cycle, and this activity is
                        // passed as its callback.
                        webview.setWebResources(mWebdata, mGroup, collect, tests, video, KnowledgeActivity.this);
                    } else {
                        AppLoading.close();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Routes parse errors into the same recovery path as network failures. The
                    // exception text is passed in, but onFailure shows its own fixed message
                    // instead.
                    onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String error_msg) {
                // Any exception thrown while updating the views is caught and printed, so a
                // failure callback does not crash the screen.
                try {
                    AppLoading.close();
                    showText("请求超时，再试一次");
                    loading.setVisibility(View.GONE);
                    findViewById(R.id.reload).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private ViewGroup mGroup;
    private Button collect;// 底部收藏

    private Button tests; // 组卷
    private Button video; // 播放按钮

    private Button feedback; // 底部反馈

    private ImageView loading; // 加载
    private int id;

    /**
     * Click handler that hides the reload view and repeats the request with the same id.
     */
    public void onReload(View view) {
        findViewById(R.id.reload).setVisibility(View.GONE);
        AppLoading.show(this);
        timuInfo();
    }

    private WebviewCycle webview;

    @Override
    public void show() {
        // Implements the callback; it reveals the content views and hides the loading image.
        loading.setVisibility(View.GONE);
        mGroup.setVisibility(View.VISIBLE);
        collect.setVisibility(View.VISIBLE);
        feedback.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    // 进入反馈页
    public void feedBack(View view) {
        Intent intent = new Intent(this, FeedbackActivity.class);
        // Sends the id of the question at the cycle's current Position, so the feedback goes with
        // the question on screen.
        intent.putExtra("timuId", webview.timuId.get(webview.Position));
        // The template extra is always 1 from this screen.
        intent.putExtra("template", 1);
        startActivity(intent);
    }

    private LinearLayout bottomLayout;
}
