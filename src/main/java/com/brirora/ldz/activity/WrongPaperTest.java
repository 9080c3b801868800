/*
 * Shows a set of questions in a paging WrongCycle and lets the user attach up to three camera
 * photos to each question. Questions are fetched only when the "practice" extra is true. The
 * fetched list is kept in the static HttpBase.wTimu, which other screens read as well. Local photo
 * paths are kept per question in mHashMap, keyed by page index, and mPosition marks the page on
 * screen. When the user leaves a page, by paging or by opening the answer card, that page's photos
 * are uploaded and the returned picture value is stored on its question.
 */
package com.brirora.ldz.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brirora.ldz.R;
import com.brirora.ldz.adapter.ShortAnswerAdapter;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.model.WrongDetailModel;
import com.brirora.ldz.utils.GlideCatchUtil;
import com.brirora.ldz.utils.ImageUtils;
import com.brirora.ldz.widget.AppLoading;
import com.brirora.ldz.widget.CustomDialog;
import com.brirora.ldz.widget.ImageCycle;
import com.brirora.ldz.widget.WrongCycle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WrongPaperTest extends BaseActivity implements ShortAnswerAdapter.Callback, WrongCycle.Callback {

    private TextView title;
    private WrongCycle webview;
    private ImageView loading;
    private Button feedBack;
    /**
     * Used both as the title text and as the "name" extra passed to the answer card.
     */
    private String name;    //卷子名称
    private GridView gridview;
    private ShortAnswerAdapter adapter;
    /**
     * Each list holds local file paths in capture order and is capped at three by
     * onActivityResult.
     */
    private HashMap<Integer, ArrayList<String>> mHashMap = new HashMap<>();  //用户上传的图片
    /**
     * Index of the page on screen, used as the key into mHashMap and as the index into
     * HttpBase.wTimu.
     */
    private int mPosition = 0;
    private Button takePhoto;
    /**
     * Path of the most recent camera shot, read back in onActivityResult once the camera returns.
     */
    private String path;
    private String folderPath;  //保存图片的路径
    private String id; //真题id
    private int studentExampaperId; //试卷id
    /**
     * Boxed Boolean; it is read in getData, onSave and onCard and passed on to the answer card.
     */
    private Boolean practice = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_wrong);
        getData();
    }

    // 界面初始化
    private void getData() {
        loading = (ImageView) findViewById(R.id.loading);
        title = (TextView) findViewById(R.id.title);
        feedBack = (Button) findViewById(R.id.feedBack);
        takePhoto = (Button) findViewById(R.id.takePhoto);
        webview = (WrongCycle) findViewById(R.id.webview);
        gridview = (GridView) findViewById(R.id.gridview);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
                final CustomDialog dialog = new CustomDialog(WrongPaperTest.this, R.style.DialogActivity);
                dialog.setContentView(R.layout.dialog_image);
                LinearLayout viewGroup = (LinearLayout) dialog.findViewById(R.id.viewGroup);
                ImageCycle ad_view = (ImageCycle) dialog.findViewById(R.id.ad_view);
                // The dialog pages through the current question's photo list, starting at the
                // tapped thumbnail.
                ad_view.setWebResources(viewGroup, mHashMap.get(mPosition), position);
                dialog.show();

            }
        });

        // Page 0 gets its list before any page is selected, so a photo taken on the first question
        // finds a list to add to.
        mHashMap.put(mPosition, new ArrayList<String>());

        // Captured photos are written here by takePhoto. An existing folder is handed to
        // GlideCatchUtil.deleteFolderFile before new photos are taken.
        folderPath = Environment.getExternalStorageDirectory()+ "/Android/data/com.brirora.ldz/images/";
        File file = new File(folderPath);
        if (!file.exists()) {
            file.mkdirs();
        } else {
            GlideCatchUtil.deleteFolderFile(folderPath);
        }

        name = getIntent().getStringExtra("name");
        id = getIntent().getStringExtra("id");
        studentExampaperId = getIntent().getIntExtra("studentExampaperId",0);
        // Only the practice path requests questions, and only it shows the loader.
        practice = getIntent().getBooleanExtra("practice", true);
        ((TextView) findViewById(R.id.name)).setText(name);

        if (practice){
            AppLoading.show(this);
            MainHttp.findTimuInfo(id, new ResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    // Results go into static HttpBase fields, so WrongResultActivity can later
                    // read the same question list through HttpBase.wTimu.
                    HttpBase.wdmodel = new Gson().fromJson(content, WrongDetailModel.class);
                    loading.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(name)) {//没有卷子名称时显示订正错题
                        name = "订正错题";
                        ((TextView) findViewById(R.id.name)).setText("订正错题");
                    }
                    HttpBase.wTimu = HttpBase.wdmodel.getList();  //Json解析显示的题目
                    webview.setWebResources(HttpBase.wTimu, true, name, id, studentExampaperId, WrongPaperTest.this);
                    // Page changes drive the title, mPosition, photo display and the deferred
                    // upload of the page just left.
                    webview.mAdvPager.addOnPageChangeListener(new GuidePageChangeListener());
                    // The counter starts at question 1 of webview.model.size(), e.g. "第1题/共5题" for
                    // five questions.
                    title.setText("第" + 1 + "题/共" + webview.model.size() + "题");

                    findViewById(R.id.card).setVisibility(View.VISIBLE);
                    AppLoading.close();
                }

                @Override
                public void onFailure(String info) {
                    AppLoading.close();
                    showText(info);
                }
            });
        }
    }

    //上传指定题目的图片
    @Override
    public void upload(final int position) {
        uploadPicture(position, false);
    }

    //上传图片
    private void uploadPicture(final int position, final Boolean save) {
        try {
            if (HttpBase.wTimu != null) {
                ArrayList<String> mList = mHashMap.get(position);
                String picture = HttpBase.wTimu.get(position).picture;
                String isRight = HttpBase.wTimu.get(position).isRight;
                //判断图片是否为空和网络图片是否为空
                if (mList != null && mList.size() > 0 && TextUtils.isEmpty(picture) && isRight != null) {

                    // Setting upload to "" marks the question as handled, so onCard and
                    // onPageSelected, which retry only while upload is null, won't send it again.
                    // A failed upload sets it back to null.
                    HttpBase.wTimu.get(position).upload = "";
                    if (save) {
                        AppLoading.show(this);
                    }

                    MainHttp.upload(mList, new ResponseHandler() {
                        @Override
                        public void onSuccess(String info) {
                            try {
                                JSONObject jo = new JSONObject(info);
                                // The server's "picture" string replaces the empty value, so later
                                // calls skip this question because the picture test fails.
                                HttpBase.wTimu.get(position).picture = jo.getString("picture");
                                if (save) {
                                    onSave();
                                } else {
                                    // Refreshes the page on screen (mPosition), which may differ
                                    // from the position just uploaded.
                                    showPicture();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String failure) {
                            HttpBase.wTimu.get(position).upload = null;
                            if (save) {
                                AppLoading.close();
                                showText(failure);
                            }
                        }
                    });
                } else {
                    // Nothing to send, so a save goes straight on to onSave.
                    if (save) {
                        AppLoading.show(this);
                        onSave();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 答题卡
     *
     * @param view
     */
    public void onCard(View view) {

        Intent intent = new Intent(this, WrongCard.class);
        intent.putExtra("name", name);  //卷子的名称
        intent.putExtra("id", id);      //真题id
        intent.putExtra("studentExampaperId",studentExampaperId);//试卷id
        intent.putExtra("practice",practice);
        // Request code 1 is also used by the camera; onActivityResult tells them apart by
        // resultCode.
        startActivityForResult(intent, 1);
        // Uploads the current question's photos before the user moves away through the card.
        if (HttpBase.wTimu != null && HttpBase.wTimu.get(mPosition).upload == null)
            uploadPicture(mPosition, false);
    }

    /**
     * Builds one JSON object per question whose isRight is set; questions with isRight null are
     * left out.
     */
    public void onSave() {
        if (practice){
            List<WrongDetailModel.ListBean> timu = HttpBase.wTimu;

            JSONArray answerJson = new JSONArray();
            for (int i = 0; i < timu.size(); i++) {
                JSONObject answer = new JSONObject();
                if (timu.get(i).isRight != null) {
                    try {
                        answer.put("answer", timu.get(i).userAnswer);
                        answer.put("mainKnowledgeId", timu.get(i).main_knowledge_id);
                        answer.put("timuId", timu.get(i).getId());
                        // A missing start or end time falls back to the current time in
                        // milliseconds, as a string.
                        answer.put("startTime", timu.get(i).getStartTime() == null ? "" + System.currentTimeMillis() : timu.get(i).getStartTime());
                        answer.put("endTime", timu.get(i).getEndTime() == null ? "" + System.currentTimeMillis() : timu.get(i).getEndTime());
                        // A question without an uploaded picture sends an empty string instead of
                        // null.
                        answer.put("picture", timu.get(i).picture == null ? "" : timu.get(i).picture);
                        answer.put("isRight", timu.get(i).isRight);
                        answer.put("id", timu.get(i).studentPracticeAnswerId);
                        answerJson.put(answer);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    //返回
    public void onBack(View view) {
        saveAnswer();
    }
    //退出
    @Override
    public void onBackPressed() {
        saveAnswer();
    }
    //提示是否保存
    private void saveAnswer(){
        final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.dialog_save);
        dialog.show();
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView version = (TextView) dialog.findViewById(R.id.version);
        tv_title.setText("您确定要离开此页面吗?");
        version.setText("您所有的作答将不会被保存");

        Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
        confirm.setText("确定");

        Button cancel = (Button) dialog.findViewById(R.id.negativeButton);
        cancel.setText("取消");

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }
    //问题反馈
    public void feedBack(View view) {
        Intent intent = new Intent(this, FeedbackActivity.class);
        // Reports on the question on screen; template 3 selects the feedback form variant.
        intent.putExtra("timuId", webview.model.get(mPosition).getId());
        intent.putExtra("template", 3);
        startActivity(intent);
    }

    public void takePhoto(View view) {
        // From API 23 the camera permission is granted at run time, so the camera opens only once
        // the permission is held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {

                // The answer arrives in onRequestPermissionsResult with request code 1, which
                // opens the camera when it is granted.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);

            } else {
                takePhoto();
            }
        } else {
            takePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                showText("系统相机打开失败");
            }
        }
    }

    private void takePhoto() {
        // A millisecond timestamp names each shot, e.g. ".../images/1700000000000.jpg".
        path = folderPath + System.currentTimeMillis() + ".jpg";
        File file = new File(path);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.brirora.ldz.fileprovider", file));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        startActivityForResult(intent, 1);
    }

    //显示图片
    private void showPicture() {
        try {
            // A value of 1 marks a short-answer question, the only kind that shows the camera
            // button.
            int isShortAnswer = HttpBase.wTimu.get(mPosition).getIsShortAnswer();

            if (isShortAnswer == 1) {
                takePhoto.setVisibility(View.VISIBLE);
            } else {
                takePhoto.setVisibility(View.GONE);
            }

            // Re-enabled on every refresh; it is disabled again below only when three photos are
            // shown.
            takePhoto.setEnabled(true);

            String picture = "";
            ArrayList<String> mList = new ArrayList<>();
            if (!TextUtils.isEmpty(picture) && !picture.equals("[]")) {
                takePhoto.setVisibility(View.GONE);
                canDel = false;
                JSONArray jo = new JSONArray(picture.replace("\\", ""));
                for (int i = jo.length() - 1; i >= 0; i--) {
                    mList.add(jo.getJSONObject(i).getString("original_url"));
                    mHashMap.put(mPosition, mList);
                }
            } else {
                if (isShortAnswer == 1) {
                    takePhoto.setVisibility(View.VISIBLE);
                }
                canDel = true;
                // A list is created only when the position has none, so photos already taken for
                // this question are kept.
                if (mHashMap.get(mPosition) == null) {
                    mHashMap.put(mPosition, mList);
                }
            }

            // canDel tells the adapter whether thumbnails may be deleted through the click
            // callback.
            adapter = new ShortAnswerAdapter(this, mHashMap.get(mPosition), this, canDel);
            gridview.setAdapter(adapter);

            if (adapter.getCount() > 0) {
                gridview.setVisibility(View.VISIBLE);
                // Three is the photo cap, matching the size check in onActivityResult, so the
                // camera button is disabled once it is reached.
                if (adapter.getCount() == 3) {
                    takePhoto.setEnabled(false);
                }
            } else {
                gridview.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 翻页的监听
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            try {
                title.setText("第" + (index + 1) + "题/共" + webview.model.size() + "题");
                // The old position is kept before mPosition is overwritten, so the upload below
                // targets the page that was left.
                int left = mPosition;
                mPosition = index;
                showPicture();
                // Photos of the page just left are uploaded if they were not sent yet.
                if (HttpBase.wTimu != null && HttpBase.wTimu.get(left).upload == null) {
                    uploadPicture(left, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set by showPicture on each refresh and passed to the adapter.
     */
    private Boolean canDel = true;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 comes from the answer card and carries the page to jump to. Result 2 closes
        // this screen with result 1000. Otherwise RESULT_OK (-1) means a camera shot.
        if (resultCode == 1) {//答题卡返回

            webview.mAdvPager.setCurrentItem(data.getIntExtra("item", 0));

        } else if (resultCode == 2) {
            setResult(1000);
            finish();
        } else {
            if (resultCode == RESULT_OK) {
                // The shot is kept only while fewer than three photos exist and the compression to
                // quality 80 in place succeeds. For example, with two photos the third is added,
                // and after that further shots are ignored.
                if (mHashMap.get(mPosition).size() < 3 && ImageUtils.compressImage(path, path, 80)) {
                    mHashMap.get(mPosition).add(path);
                    showPicture();
                }
            }
        }
    }

    //显示当前题目的图片
    @Override
    public void show() {
        loading.setVisibility(View.GONE);
        showPicture();
    }

    //图片删除
    @Override
    public void click(final View v) {
        final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.dialog_notice);
        dialog.show();
        Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
        Button cancel = (Button) dialog.findViewById(R.id.negativeButton);
        TextView notice = (TextView) dialog.findViewById(R.id.notice);
        notice.setText("是否确定删除?");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // The tag holds the thumbnail's index in the current photo list.
                int position = (Integer) v.getTag();
                // Removes the path stored at that index by value; remove(Object) takes out the
                // first equal entry in the list.
                mHashMap.get(mPosition).remove(mHashMap.get(mPosition).get(position));
                showPicture();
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
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
