/*
 * Flattens the report's question groups into parallel lists in a WebviewCycleData, one entry per
 * question in group order, and hands them to the ResolutionCycle pager with the start page. The
 * title shows the question number and total and follows each page change, which also tells the
 * pager which page was chosen. The static lists must be filled before this screen opens.
 */
package com.brirora.ldz.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.model.ExampaperDetail;
import com.brirora.ldz.model.PracticeReport;
import com.brirora.ldz.widget.ResolutionCycle;
import com.brirora.ldz.widget.WebviewCycleData;

import java.util.ArrayList;

/**
 * Analysis of a submitted practice or paper, one question a page (template 4 with the student's
 * answer), starting at question "item" (0-based over all groups). The questions come from the
 * report screen's HttpBase.timuList (practice) or HttpBase.itemList (paper).
 */
public class PaperAnalysis extends BaseActivity implements ResolutionCycle.Callback {

    private TextView title;
    private ResolutionCycle webview;
    /**
     * The same list object becomes mWebdata.timuId, so its size is the question total shown in the
     * title.
     */
    private ArrayList<String> timuId = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_analysis);
        title = (TextView) findViewById(R.id.title);
        webview = (ResolutionCycle) findViewById(R.id.webview);
        ((TextView) findViewById(R.id.name)).setText(getIntent().getStringExtra("name"));
        // 0-based; e.g. item 4 starts on the fifth question, titled 第5题.
        int item = getIntent().getIntExtra("item", 0);

        WebviewCycleData mWebdata = new WebviewCycleData();
        mWebdata.timuId = timuId;
        mWebdata.videoCode = new ArrayList<>();
        mWebdata.isCollect = new ArrayList<>();
        mWebdata.answer = new ArrayList<>();
        mWebdata.isRight = new ArrayList<>();
        mWebdata.isShortAnswer = new ArrayList<>();
        mWebdata.imageurl = new ArrayList<>();
        mWebdata.Type = 5;
        // A missing extra means practice, read from HttpBase.timuList.
        if (getIntent().getBooleanExtra("practice", true)) {
            for (PracticeReport.TimuList group : HttpBase.timuList) {
                for (PracticeReport.TimuList.ItemTimuList t : group.itemTimuList) {
                    add(mWebdata, t.timuId, t.aliyunVideoCode, t.isCollect, t.answer, t.isRight);
                }
            }
        } else {
            for (ExampaperDetail.Maps.ItemList group : HttpBase.itemList) {
                for (ExampaperDetail.Maps.ItemList.ItemTimuList t : group.itemTimuList) {
                    add(mWebdata, t.timuId, t.aliyunVideoCode, t.isCollect, t.answer, t.isRight);
                }
            }
        }
        title.setText("第" + (item + 1) + "题/共" + timuId.size() + "题");
        // The collect, tests and video views are passed to the pager together with the start
        // index.
        webview.setWebResources(mWebdata, (TextView) findViewById(R.id.collect), (TextView) findViewById(R.id.tests),
                (TextView) findViewById(R.id.video), item, 2, 4, this);
        webview.mAdvPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                title.setText("第" + (index + 1) + "题/共" + timuId.size() + "题");
                // Keeps the pager's chosen page in step when the user swipes.
                webview.itemClicked(index);
            }
        });
    }

    private void add(WebviewCycleData mWebdata, String id, String videoCode, String isCollect, String answer, String isRight) {
        mWebdata.timuId.add(id);
        mWebdata.videoCode.add(videoCode);
        mWebdata.isCollect.add(isCollect);
        mWebdata.answer.add(answer);
        mWebdata.isRight.add(isRight);
        // the reports do not tell short answers apart
        mWebdata.isShortAnswer.add(0);
    }

    /**
     * Required by ResolutionCycle.Callback; there is nothing to do here.
     */
    @Override
    public void show() {
    }
}
