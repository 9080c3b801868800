/*
 * Loads the questions with any saved answers, shows them in the TestCycle pager and tracks each
 * page's photos until the user leaves. getData picks the request: practice fetches at once, and a
 * paper without a student paper id generates one first; both end in timuHandler, which parses the
 * same JSON into the shared models and sets up the pager. Page changes, the answer card and
 * leaving each call uploadPicture for the page being left, and a question's upload field, null
 * until its photos go up, keeps them from being sent twice. Leaving goes through a confirm dialog,
 * then the upload of the current page, then onSave, which clears the shared models on success.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brirora.ldz.R;
import com.brirora.ldz.adapter.ShortAnswerAdapter;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.model.GetExampaper;
import com.brirora.ldz.model.GetPractice;
import com.brirora.ldz.model.TimuInfo;
import com.brirora.ldz.utils.ImageUtils;
import com.brirora.ldz.widget.AppLoading;
import com.brirora.ldz.widget.CustomDialog;
import com.brirora.ldz.widget.TestCycle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes a weekly practice or a teacher's paper one question a page (TestCycle, template 3). The
 * questions and the answers saved before fill HttpBase.timuInfoModel, and HttpBase.practiceModel
 * (practice) or HttpBase.exampaperModel (paper), which PaperCard reads. Short answers take up to
 * three photos a page, uploaded once the page is answered or left. Leaving saves the answers
 * (submit type 0).
 */
public class PaperTest extends BaseActivity implements ShortAnswerAdapter.Callback, TestCycle.Callback {

    private TextView title;
    private TestCycle webview;
    private ImageView loading;
    private GridView gridview;
    private Button takePhoto;
    /**
     * Maps a page index to its photo list: local paths of shots taken here, or the server's URLs
     * of photos saved before; a page gets its entry when it is first shown.
     */
    private HashMap<Integer, ArrayList<String>> mHashMap = new HashMap<>();  //用户上传的图片
    /**
     * Index of the page shown; a page change updates it before the new page's photos are drawn.
     */
    private int mPosition = 0;
    private String name;    //卷子名称
    private String path;
    private String folderPath;  //保存图片的路径
    private int id; //练习或试卷id
    private int studentExampaperId; //学生试卷id
    private Boolean practice = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_test);
        getData();
    }

    private void getData() {
        loading = (ImageView) findViewById(R.id.loading);
        title = (TextView) findViewById(R.id.title);
        takePhoto = (Button) findViewById(R.id.takePhoto);
        webview = (TestCycle) findViewById(R.id.webview);
        gridview = (GridView) findViewById(R.id.gridview);

        // Photos go to the app's folder on external storage, which is created here if missing.
        folderPath = Environment.getExternalStorageDirectory() + "/Android/data/com.brirora.ldz/images/";
        new File(folderPath).mkdirs();

        name = getIntent().getStringExtra("name");
        id = getIntent().getIntExtra("id", 0);
        studentExampaperId = getIntent().getIntExtra("studentExampaperId", 0);
        // A missing extra means practice.
        practice = getIntent().getBooleanExtra("practice", true);
        ((TextView) findViewById(R.id.name)).setText(name);

        AppLoading.show(this);
        if (practice) {
            MainHttp.getPracticeTimuAndAnswer(id, timuHandler);
        } else if (studentExampaperId == 0) {
            // 试卷还没有生成学生试卷
            MainHttp.generateStudentExampaper(id, new ResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    try {
                        studentExampaperId = new JSONObject(content).getInt("studentExampaperId");
                        // The paper's questions can only be fetched once the generated id is
                        // known.
                        MainHttp.getExampaperTimuIdsAndAnswer(id, studentExampaperId, timuHandler);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String info) {
                    AppLoading.close();
                    showText(info);
                }
            });
        } else {
            MainHttp.getExampaperTimuIdsAndAnswer(id, studentExampaperId, timuHandler);
        }
    }

    private ResponseHandler timuHandler = new ResponseHandler() {
        @Override
        public void onSuccess(String content) {
            Gson gson = new Gson();
            // One response fills both the question list and the practice or paper model, which
            // PaperCard reads as statics.
            HttpBase.timuInfoModel = gson.fromJson(content, TimuInfo.class);
            if (practice) {
                HttpBase.practiceModel = gson.fromJson(content, GetPractice.class);
            } else {
                HttpBase.exampaperModel = gson.fromJson(content, GetExampaper.class);
            }
            // The pager receives the ids, including a student paper id generated just before.
            webview.setWebResources(HttpBase.timuInfoModel, practice, name, id, studentExampaperId, PaperTest.this);
            webview.mAdvPager.addOnPageChangeListener(new GuidePageChangeListener());
            // The pager starts on the first page.
            title.setText("第" + 1 + "题/共" + HttpBase.timuInfoModel.timuInfos.size() + "题");
            findViewById(R.id.card).setVisibility(View.VISIBLE);
            AppLoading.close();
        }

        @Override
        public void onFailure(String info) {
            AppLoading.close();
            showText(info);
        }
    };

    //上传指定题目的图片
    @Override
    public void upload(int position) {
        // Called by the pager; this is not a save, so the screen stays open.
        uploadPicture(position, false);
    }

    private void uploadPicture(final int position, final Boolean save) {
        final TimuInfo.TimuInfos timu = HttpBase.timuInfoModel.timuInfos.get(position);
        ArrayList<String> mList = mHashMap.get(position);
        // Photos go up only if the page has local photos, has no server picture yet and has been
        // answered (isRight set); otherwise upload stays null, so a later page change tries again.
        if (mList != null && mList.size() > 0 && TextUtils.isEmpty(timu.picture) && timu.isRight != null) {
            // "" marks the photos as sent, so the page change does not send them again.
            timu.upload = "";
            // Only a save shows the loading view; uploads on a page change run without it.
            if (save) {
                AppLoading.show(this);
            }
            MainHttp.upload(mList, new ResponseHandler() {
                @Override
                public void onSuccess(String info) {
                    try {
                        // The server's "picture" JSON becomes the page's picture, which onSave
                        // sends and showPicture reads as already-saved photos.
                        timu.picture = new JSONObject(info).getString("picture");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (save) {
                        onSave();
                    }
                }

                @Override
                public void onFailure(String failure) {
                    // A failed upload still lets the save go ahead, without the photos.
                    if (save) {
                        onSave();
                    }
                }
            });
        } else if (save) {
            AppLoading.show(this);
            onSave();
        }
    }

    /**
     * 答题卡
     */
    public void onCard(View view) {
        Intent intent = new Intent(this, PaperCard.class);
        intent.putExtra("name", name);
        intent.putExtra("id", id);
        intent.putExtra("studentExampaperId", studentExampaperId);
        intent.putExtra("practice", practice);
        // requestCode 1 is shared with the camera; onActivityResult tells them apart by
        // resultCode, since RESULT_OK is -1 and the card returns 1 or 2.
        startActivityForResult(intent, 1);
        // Opening the card also sends the current page's photos if they have not gone up.
        if (HttpBase.timuInfoModel.timuInfos.get(mPosition).upload == null) {
            uploadPicture(mPosition, false);
        }
    }

    /**
     * Saves the answered questions (isRight set) with submit type 0, then leaves.
     */
    private void onSave() {
        List<TimuInfo.TimuInfos> list = HttpBase.timuInfoModel.timuInfos;
        JSONArray answerJson = new JSONArray();
        Float score = 0f;
        for (int i = 0; i < list.size(); i++) {
            // Unanswered questions (isRight null) are neither sent nor scored.
            if (list.get(i).isRight != null) {
                // The score counts only questions whose isRight is the string "true" and that have
                // a score.
                if (list.get(i).isRight.equals("true") && list.get(i).score != null) {
                    score += list.get(i).score;
                }
                try {
                    JSONObject answer = new JSONObject();
                    answer.put("answer", list.get(i).userAnswer);
                    answer.put("mainKnowledgeId", list.get(i).mainKnowledgeId);
                    answer.put("timuId", list.get(i).timuId);
                    // A missing start or end time becomes the current time in milliseconds, as a
                    // string.
                    answer.put("startTime", list.get(i).startTime == null ? "" + System.currentTimeMillis() : list.get(i).startTime);
                    answer.put("endTime", list.get(i).endTime == null ? "" + System.currentTimeMillis() : list.get(i).endTime);
                    answer.put("picture", list.get(i).picture == null ? "" : list.get(i).picture);
                    answer.put("isRight", list.get(i).isRight);
                    if (practice) {
                        // Practice answers are matched by studentPracticeAnswerId; paper answers
                        // by studentExampaperAnswerId, and they also carry their score.
                        answer.put("id", list.get(i).studentPracticeAnswerId);
                    } else {
                        answer.put("score", list.get(i).score);
                        answer.put("id", list.get(i).studentExampaperAnswerId);
                    }
                    answerJson.put(answer);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                AppLoading.close();
                // With the models cleared, a later saveAnswer finishes at once.
                HttpBase.timuInfoModel = null;
                HttpBase.practiceModel = null;
                HttpBase.exampaperModel = null;
                finish();
            }

            @Override
            public void onFailure(String message) {
                AppLoading.close();
                showText(message);
            }
        };
        if (practice) {
            MainHttp.submitPractice(0, id, answerJson.toString(), handler);
        } else {
            // The score is rounded to one decimal: 7.25 becomes 72.5, rounds to 73 and ends as
            // 7.3.
            MainHttp.submitExampaper(0, studentExampaperId, (float) Math.round(score * 10) / 10, answerJson.toString(), handler);
        }
    }

    //返回
    public void onBack(View view) {
        // Both the on-screen back button and the system Back go through the confirm dialog.
        saveAnswer();
    }

    @Override
    public void onBackPressed() {
        saveAnswer();
    }

    //提示是否保存
    private void saveAnswer() {
        // The model is null before the questions have loaded, so there is nothing to save.
        if (HttpBase.timuInfoModel == null) {
            finish();
            return;
        }
        final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.dialog_save);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.tv_title)).setText("您确定要离开此页面吗?");
        ((TextView) dialog.findViewById(R.id.version)).setText("您的作答将会被保存");
        Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
        confirm.setText("确定");
        Button cancel = (Button) dialog.findViewById(R.id.negativeButton);
        cancel.setText("取消");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Confirming uploads the current page's photos with save set, and the save follows
                // whether or not the upload succeeds.
                uploadPicture(mPosition, true);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    public void takePhoto(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            // The camera starts at once when the permission is already granted or not asked for at
            // run time.
            takePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result of the camera request made in takePhoto(View); a grant goes straight on to
        // the camera.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                showText("系统相机打开失败");
            }
        }
    }

    private void takePhoto() {
        // Each shot is named by the current time in milliseconds inside folderPath;
        // onActivityResult reads path back.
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

    /**
     * Photos of the current page: those the server kept (not deletable, no more shots), or the
     * ones taken here; the camera only for short answers, at most three.
     */
    private void showPicture() {
        try {
            TimuInfo.TimuInfos timu = HttpBase.timuInfoModel.timuInfos.get(mPosition);
            // The camera button is shown only for short-answer pages (isShortAnswer 1) and is
            // re-enabled each time before the count check below.
            takePhoto.setVisibility(timu.isShortAnswer == 1 ? View.VISIBLE : View.GONE);
            takePhoto.setEnabled(true);
            boolean canDel = true;
            // "[]" counts as no saved photos, the same as null or empty.
            if (!TextUtils.isEmpty(timu.picture) && !timu.picture.equals("[]")) {
                takePhoto.setVisibility(View.GONE);
                canDel = false;
                ArrayList<String> mList = new ArrayList<>();
                // Backslashes are stripped before parsing; each element's original_url is listed,
                // and the list replaces any local shots for this page.
                JSONArray jo = new JSONArray(timu.picture.replace("\\", ""));
                for (int i = 0; i < jo.length(); i++) {
                    mList.add(jo.getJSONObject(i).getString("original_url"));
                }
                mHashMap.put(mPosition, mList);
            } else if (mHashMap.get(mPosition) == null) {
                // Created once per page, so local shots survive page changes.
                mHashMap.put(mPosition, new ArrayList<String>());
            }
            ShortAnswerAdapter adapter = new ShortAnswerAdapter(this, mHashMap.get(mPosition), this, canDel);
            gridview.setAdapter(adapter);
            gridview.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
            // Three photos disable the camera; onActivityResult also refuses a fourth.
            if (adapter.getCount() == 3) {
                takePhoto.setEnabled(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 翻页的监听: the photos of the page left go up if not sent yet.
     */
    private final class GuidePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int index) {
            title.setText("第" + (index + 1) + "题/共" + HttpBase.timuInfoModel.timuInfos.size() + "题");
            // The page being left is kept before mPosition moves, so showPicture draws the new
            // page and the upload goes to the old one.
            int left = mPosition;
            mPosition = index;
            showPicture();
            if (HttpBase.timuInfoModel.timuInfos.get(left).upload == null) {
                uploadPicture(left, false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {//答题卡返回
            // The card's result carries the page to jump to, 0 if absent.
            webview.mAdvPager.setCurrentItem(data.getIntExtra("item", 0));
        } else if (resultCode == 2) {//已提交
            finish();
        } else if (resultCode == RESULT_OK) {
            // The shot is compressed in place at quality 80, since source and target are the same
            // path; a failed compression drops it.
            if (mHashMap.get(mPosition).size() < 3 && ImageUtils.compressImage(path, path, 80)) {
                mHashMap.get(mPosition).add(path);
                showPicture();
            }
        }
    }

    //显示当前题目的图片
    @Override
    public void show() {
        // The pager calls this once a page is ready, and the loading image is hidden for good.
        loading.setVisibility(View.GONE);
        showPicture();
    }

    //图片删除
    @Override
    public void click(final View v) {
        final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.dialog_notice);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.notice)).setText("是否确定删除?");
        dialog.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // The tag holds the photo's index; unboxing it to int calls remove by index, not
                // remove by object.
                mHashMap.get(mPosition).remove((int) (Integer) v.getTag());
                showPicture();
            }
        });
        dialog.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }
}
