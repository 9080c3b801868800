/*
 * Shows the questions of one paper one per page in a ResolutionCycle pager, and under each page
 * that question's images in a grid and the student's labels in up to two rows. onCreate reads the
 * paper id and starting index from the intent, then getData fetches the questions, fills parallel
 * lists indexed by question position, draws the starting question itself and hands the lists to
 * the pager through setData. After that, GuidePageChangeListener updates position, currentTimuId,
 * the images and the labels whenever a page is selected. Labels are cached per index in mHashLabel
 * and fetched with getLabel when missing; LabelEditActivity edits them and onActivityResult
 * fetches them again.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brirora.ldz.R;
import com.brirora.ldz.adapter.ShortAnswerAdapter;
import com.brirora.ldz.adapter.WrongDetailImgAdapter;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.model.LabelListModel;
import com.brirora.ldz.model.WrongDetailModel;
import com.brirora.ldz.widget.AppLoading;
import com.brirora.ldz.widget.CustomDialog;
import com.brirora.ldz.widget.ImageCycle;
import com.brirora.ldz.widget.ResolutionCycle;
import com.brirora.ldz.widget.WebviewCycleData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements both callback interfaces so that it can pass itself to the pager in setWebResources.
 * Every per-question list and map below uses one index, the question's position in the server
 * list, which is also the pager page index.
 */
public class ResolutionPaperActivity extends BaseActivity implements ShortAnswerAdapter.Callback,ResolutionCycle.Callback {

    private static final String TAG ="ResolutionPaperActivity" ;
    private TextView title;
    private ImageView loading;
    private ResolutionCycle webview;
    private TextView tv_act1;
    private TextView tv_act2;
    private TextView tv_act3;
    private LinearLayout lable1;
    private LinearLayout lable2;
    private RelativeLayout rl_shandown;
    private TextView tv_morel;
    private int subjectId;
    private TextView tv_nolabel;
    private LinearLayout ll_bottom;
    private String currentTimuId;
    private LinearLayout ll_labels;
    /**
     * Label lists cached by question index; getLabel fills an entry only for a non-empty response,
     * so a question without labels is fetched again each time its page is selected.
     */
    private HashMap<Integer,List<LabelListModel.ListBean>> mHashLabel=new HashMap<>();
    private String passid="";
    /**
     * Index of the question on screen. Starts from the intent and is kept equal to the selected
     * page by onPageSelected; the grid dialog, the label editor and the stale-response check all
     * read it.
     */
    private int position=0;
    private WrongDetailModel wdModel;
    private LinearLayout ll_canhint;
    private GridView gridview;
    private Animation outAnima;
    private Animation inAnima;
    private ArrayList<String> timuId=new ArrayList<>();
    private ArrayList<String> videoCode=new ArrayList<>();
    private ArrayList<String> isCollect=new ArrayList<>();
    private ArrayList<String> answer=new ArrayList<>();
    private ArrayList<String> isRight=new ArrayList<>();
    private ArrayList<Integer> isShortAnswer=new ArrayList<>();
    private ArrayList<List<String>> imageurl=new ArrayList<>();
    /**
     * Same image lists as imageurl, keyed by question index, which is what the image dialog and
     * showPicture look up.
     */
    private HashMap<Integer, ArrayList<String>> mHashMap=new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_resolution);
        // Both extras must be present: getExtras() returns null for an intent without extras, and
        // the calls here would then throw.
        passid=getIntent().getExtras().getString("passid");
        position=getIntent().getExtras().getInt("position");
        outAnima = AnimationUtils.loadAnimation(this, R.anim.bottompull_out);
        inAnima = AnimationUtils.loadAnimation(this, R.anim.bottompull_in);
        // Views must be bound before getData, because its response handler writes to them.
        initView();
        getData();
    }

    private void initView(){
        title = (TextView) findViewById(R.id.title);
        loading = (ImageView) findViewById(R.id.loading);
        webview = (ResolutionCycle) findViewById(R.id.webview);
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
        gridview = (GridView) findViewById(R.id.gridview);
        rl_shandown = (RelativeLayout) findViewById(R.id.rl_shandown);
        ll_canhint = (LinearLayout) findViewById(R.id.ll_canhint);
        ll_labels = (LinearLayout) findViewById(R.id.ll_labels);
        tv_nolabel = (TextView) findViewById(R.id.tv_nolabel);
        rl_shandown.setOnClickListener(listener);
    }

    public void getData(){
        AppLoading.show(this);
        MainHttp.findTimuInfo(passid,new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                AppLoading.close();
                wdModel = new Gson().fromJson(response,WrongDetailModel.class);
                List<WrongDetailModel.ListBean> itemTimuList = wdModel.getList();
                // Each pass appends exactly one entry to every list, so entry i of each list
                // belongs to server item i.
                for (int i =0;i<itemTimuList.size();i++){
                    timuId.add(itemTimuList.get(i).getId());
                    Log.e("ResolutionPaperActivity", "MKSun-->"+i+" "+itemTimuList.get(i).getAliyunVideoCode());
                    videoCode.add(itemTimuList.get(i).getAliyunVideoCode());
                    isCollect.add("true");
                    // When HttpBase.wTimu has entries, the answer and correctness are taken from
                    // the wTimu entry with the same id. Only when it is null or empty, or has no
                    // entry with that id, do they come from the server item.
                    if (HttpBase.wTimu != null && HttpBase.wTimu.size() > 0) {
                        for (int j = 0; j < HttpBase.wTimu.size(); j++) {
                            if (itemTimuList.get(i).getId().equals(HttpBase.wTimu.get(j).getId())) {
                                answer.add(HttpBase.wTimu.get(j).userAnswer);
                                isRight.add(HttpBase.wTimu.get(j).isRight);
                                break;
                            }
                        }
                    }
                    // The size check tells whether the wTimu loop appended anything: if it found
                    // no matching id, answer still holds only i entries.
                    if (answer.size() == i) {
                        answer.add(itemTimuList.get(i).userAnswer);
                        isRight.add(itemTimuList.get(i).isRight);
                    }
                    isShortAnswer.add(Integer.valueOf(itemTimuList.get(i).getIsShortAnswer()));
                    imageurl.add(itemTimuList.get(i).getImgUrl());
                    // The cast relies on the parsed image list being an ArrayList, which Gson
                    // produces for a List field.
                    mHashMap.put(i, (ArrayList<String>) itemTimuList.get(i).getImgUrl());
                }
                title.setText("第"+(position+1)+"题" + "/共" + timuId.size() + "题");
                // The starting position must be smaller than the number of questions returned, or
                // get throws here.
                currentTimuId=wdModel.getList().get(position).getId();
                WrongDetailImgAdapter wdAdater = new WrongDetailImgAdapter(ResolutionPaperActivity.this, wdModel.getList().get(position).getImgUrl(),false);
                gridview.setAdapter(wdAdater);
                // The dialog looks up images through the field position at click time, so it shows
                // the images of the question currently on screen.
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int itemPosition, long id) {
                        final CustomDialog dialog = new CustomDialog(ResolutionPaperActivity.this, R.style.DialogActivity);
                        dialog.setContentView(R.layout.dialog_image);
                        LinearLayout viewGroup = (LinearLayout)dialog.findViewById(R.id.viewGroup);
                        ImageCycle imageCycle=(ImageCycle) dialog.findViewById(R.id.ad_view);
                        RelativeLayout rl_bg = (RelativeLayout)dialog.findViewById(R.id.rl_bg);
                        rl_bg.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                dialog.dismiss();
                                return true;
                            }
                        });
                        // The dialog's image pager starts at the tapped grid item.
                        imageCycle.setWebResources(viewGroup,mHashMap.get(position),itemPosition);
                        dialog.show();
                    }
                });
                if (wdModel.getList().get(position).getImgUrl() == null || wdModel.getList().get(position).getImgUrl().size() == 0) {
                    findViewById(R.id.tv_norecord).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.tv_norecord).setVisibility(View.GONE);
                }

                // Must run after the loop, since the pager receives these same list objects, not
                // copies.
                setData(5);
                getLabel(currentTimuId,position);
            }
            @Override
            public void onFailure(String message) {
                AppLoading.close();
                showText(message);
            }
        });
    }
    /**
     * Lays labels left to right in lable1 while the running width plus 40 fits in the screen width
     * minus 70 px; at the first label that does not fit, that label and the rest go to lable2
     * under the same test, and tv_morel appears at the first label that overflows lable2. Example:
     * screen 1080 gives width 1010; labels measuring 300 take 310 with margins, so three fit in
     * row one (930) and the fourth gives 930+310+40 = 1280 > 1010.
     */
    private void addLableValue(List<LabelListModel.ListBean> listshow) {
        lable1.removeAllViewsInLayout();
        lable2.removeAllViewsInLayout();
        lable2.setVisibility(View.GONE);
        tv_morel.setVisibility(View.GONE);
        WindowManager manager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels - 70;
        int sumw = 0;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 5;
        lp.rightMargin = 5;
        lp.topMargin = 5;
        lp.bottomMargin = 5;
        for (int i = 0; i < listshow.size(); i++) {
            TextView view = new TextView(this);
            view.setText(listshow.get(i).getName());
            view.setTextColor(ContextCompat.getColor(this, R.color.black));
            view.setBackgroundResource(R.drawable.label_bg);
            view.setMaxLines(1);
            // measure(0, 0) passes UNSPECIFIED specs, so the result is the label's natural
            // single-line width.
            view.measure(0, 0);
            int cw = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // If even the first label is too wide, row one stays empty and that label is tried in
            // row two.
            if (sumw + cw + 40 > width) {
                // First row is full: the remaining labels go to the second row
                Log.e("ResolutionPaperActivity", "MKSun--->"+i);
                lable2.setVisibility(View.VISIBLE);
                sumw=0;
                // The overflowing label i is built again as view1 here; the view made above for it
                // is never added.
                for (int j=i;j<listshow.size();j++){
                    TextView view1 = new TextView(this);
                    view1.setText(listshow.get(j).getName());
                    view1.setMaxLines(1);
                    view1.setTextColor(ContextCompat.getColor(this, R.color.black));
                    view1.setBackgroundResource(R.drawable.label_bg);
                    view1.measure(0, 0);
                    int cw1 = view1.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                    if (sumw + cw1 + 40 > width){
                        tv_morel.setVisibility(View.VISIBLE);
                        // Returning leaves the remaining labels undrawn; tv_morel marks that more
                        // exist.
                        return;
                    }
                    else {
                        sumw += cw1;
                        lable2.addView(view1, lp);
                        tv_morel.setVisibility(View.GONE);
                    }
                }
                // Every label from i onward was handled in the inner loop, so the outer loop
                // stops.
                break;
            }else {
                sumw += cw;
                lable1.addView(view, lp);
            }
        }
    }
    /**
     * positionnow is captured at call time. A response that lands after the pager has moved on is
     * dropped, and onPageSelected asks again when that question is shown.
     */
    private  void getLabel(final String currentTimuId, final int positionnow){
        MainHttp.findStudentLabel(currentTimuId,new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                AppLoading.close();
                // Example: paging from 2 to 3 to 4 quickly, the reply for 3 arrives with position
                // 4 and is ignored; page 4 has its own request.
                if (positionnow != position) {
                    return;
                }
                LabelListModel lm = (new Gson()).fromJson(response, LabelListModel.class);
                List<LabelListModel.ListBean> list = lm.getList();
                if (list != null && list.size() != 0) {
                    tv_nolabel.setVisibility(View.GONE);
                    mHashLabel.put(positionnow,list);
                    addLableValue(mHashLabel.get(positionnow));
                } else {
                    // The rows are not cleared in this branch; callers clear them before asking.
                    tv_nolabel.setVisibility(View.VISIBLE);
                }

            }
            @Override
            public void onFailure(String message) {
                AppLoading.close();
                showText(message);
            }
        });
    }
    /**
     * Handles two clicks: the shade toggles the bottom panel, and the label area opens the label
     * editor.
     */
    View.OnClickListener listener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.rl_shandown:
                    // Hiding waits for the slide-out animation to end before setting GONE, so the
                    // panel stays visible while it moves; showing sets VISIBLE at once with the
                    // slide-in.
                    if((ll_canhint.isShown())){
                        ll_bottom.startAnimation(outAnima);
                        // The listener is replaced on every hide, so only one is ever attached.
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
                    }else {
                        ll_bottom.startAnimation(inAnima);
                        ll_canhint.setVisibility(View.VISIBLE);

                    }
                    break;
                case R.id.ll_labels:
                    Bundle bundle=new Bundle();
                    // Passes the cached labels of the current question, which is null when none
                    // are cached; putSerializable then stores null.
                    bundle.putSerializable("list", (Serializable) mHashLabel.get(position));
                        // Request code 1001 is what onActivityResult checks to reload the labels.
                        startActivityForResult(new Intent(ResolutionPaperActivity.this,LabelEditActivity.class).putExtra("timuId", currentTimuId).putExtras(bundle),1001);
                    break;
            }

        }
    };

    /**
     * Builds the pager's data from the filled lists and positions it. Only getData calls it, once
     * per successful load; each call adds another page listener.
     */
    private void setData(int type) {
        WebviewCycleData mWebdata=new WebviewCycleData();
        mWebdata.isCollect=isCollect;
        mWebdata.searchId=0;
        mWebdata.timuId=timuId;
        mWebdata.videoCode=videoCode;
        mWebdata.answer=answer;
        mWebdata.isRight=isRight;
        mWebdata.Type=type;
        mWebdata.isShortAnswer=isShortAnswer;
        mWebdata.imageurl=imageurl;
        // The moban extra defaults to 1 when the intent lacks it.
        webview.setWebResources(mWebdata,tv_act1,tv_act3,tv_act2,position,2,getIntent().getExtras().getInt("moban",1),this);
        // The page listener is added after the jump to position, so this first selection does not
        // reach onPageSelected; that is why getData draws the starting question's images and
        // labels itself.
        webview.mAdvPager.setCurrentItem(position);
        webview.mAdvPager.addOnPageChangeListener(new GuidePageChangeListener());
    }

    /**
     * Shows the image grid of one question; null or empty lists show the no-record text instead.
     * Called from onPageSelected after position is updated, so the dialog's mHashMap.get(position)
     * matches this grid.
     */
    private void showPicture( ArrayList<String> listbe){
        WrongDetailImgAdapter wdAdater = new WrongDetailImgAdapter(this,listbe,false);
        gridview.setAdapter(wdAdater);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int itemPosition, long id) {
                final CustomDialog dialog = new CustomDialog(ResolutionPaperActivity.this, R.style.DialogActivity);
                dialog.setContentView(R.layout.dialog_image);
                LinearLayout viewGroup = (LinearLayout)dialog.findViewById(R.id.viewGroup);
                ImageCycle imageCycle=(ImageCycle) dialog.findViewById(R.id.ad_view);
                RelativeLayout rl_bg = (RelativeLayout)dialog.findViewById(R.id.rl_bg);
                rl_bg.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        dialog.dismiss();
                        return true;
                    }
                });
                imageCycle.setWebResources(viewGroup,mHashMap.get(position),itemPosition);
                dialog.show();
            }
        });
        if (listbe==null||listbe.size() == 0) {
            findViewById(R.id.tv_norecord).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_norecord).setVisibility(View.GONE);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Labels are fetched again for the current question whenever the editor started with
        // request code 1001 returns, whatever its result code. The wrong book reloads its rows
        // on return, since their labels may have changed.
        if(requestCode == 1001){
            HttpBase.ISNEEDREFRESH = true;
            lable1.removeAllViewsInLayout();
            lable2.removeAllViewsInLayout();
            AppLoading.show(this);
            // Unlike getLabel there is no stale check; the reply is stored under the position
            // current when it arrives.
            MainHttp.findStudentLabel(currentTimuId,new ResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    AppLoading.close();
                    LabelListModel lm = (new Gson()).fromJson(response, LabelListModel.class);
                    List<LabelListModel.ListBean> list = lm.getList();
                    if (list !=null && list.size()!=0){
                        tv_nolabel.setVisibility(View.GONE);
                        mHashLabel.put(position,list);
                        addLableValue(mHashLabel.get(position));
                    }else{
                        tv_nolabel.setVisibility(View.VISIBLE);
                        // An empty list is cached here, but onPageSelected treats an empty entry
                        // like a missing one and fetches again.
                        mHashLabel.put(position,new ArrayList<LabelListModel.ListBean>());
                    }

                }
                @Override
                public void onFailure(String message) {
                    AppLoading.close();
                    showText(message);
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Required by the callback interfaces; both methods do nothing here.
     */
    @Override
    public void click(View v) {

    }

    @Override
    public void show() {

    }
    /**
     * Keeps the activity's per-question state in step with the pager once setData has attached it.
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int index) {
            title.setText("第"+(index+1)+"题" + "/共" + timuId.size() + "题");
            // position must change before showPicture and getLabel run, because the image dialog
            // and getLabel's stale check compare against it.
            position = index;
            // Tells the pager widget which page is now current.
            webview.itemClicked(index);
            showPicture(mHashMap.get(index));
            currentTimuId=wdModel.getList().get(index).getId();
            // Cached non-empty labels are drawn at once; otherwise a request is sent and the rows
            // are emptied so the previous question's labels do not stay on screen.
            if (mHashLabel.get(index)!=null&&mHashLabel.get(index).size()!=0){
                tv_nolabel.setVisibility(View.GONE);
                addLableValue(mHashLabel.get(index));
            }else {
                AppLoading.show(ResolutionPaperActivity.this);
                // index is passed as the request's own position, so a reply for a page that is no
                // longer selected is dropped.
                getLabel(currentTimuId,index);
                tv_nolabel.setVisibility(View.VISIBLE);
                lable1.removeAllViewsInLayout();
                lable2.removeAllViewsInLayout();
                tv_morel.setVisibility(View.GONE);
            }
        }

    }
}
