/*
 * Shows an answer card for a practice set of wrong questions and submits the answers. getList
 * reads the intent extras and splits the shared HttpBase.wTimu list into objective and subjective
 * groups for the list adapter. onSubmit turns the same shared list into a JSON array of answers.
 * If every question has an isRight value it posts at once; otherwise a confirmation dialog posts
 * on confirm. A successful post opens the result screen and finishes with result code 2; the
 * submit button stays disabled while a request runs and during the first three seconds.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.R;
import com.brirora.ldz.adapter.WCardListAdapter;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.model.ImageModel;
import com.brirora.ldz.model.WrongCardModel;
import com.brirora.ldz.model.WrongDetailModel;
import com.brirora.ldz.model.WrongSumitBackModel;
import com.brirora.ldz.widget.AppLoading;
import com.brirora.ldz.widget.CustomDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WrongCard extends BaseActivity {
    private String name, id;
    private int studentExampaperId;
    private Button submit;
    /**
     * Defaults to practice mode; getList replaces it with the "practice" extra, which also
     * defaults to true.
     */
    private Boolean practice = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_card);
        submit = ((Button) findViewById(R.id.submit));

        // A failure while building the card is only logged, so the screen still opens, possibly
        // with an empty list.
        try {
            getList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Submit is enabled three seconds after creation even if getList threw. A failed submit
        // enables it again so the user can retry.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                submit.setEnabled(true);
            }
        }, 3 * 1000);
    }

    private void getList() {
        name = getIntent().getStringExtra("name");
        id = getIntent().getStringExtra("id");
        // The value 0 is used when the caller passes no exam paper id.
        studentExampaperId = getIntent().getIntExtra("studentExampaperId", 0);
        practice = getIntent().getBooleanExtra("practice", true);

        ((TextView) findViewById(R.id.name)).setText(name);

        ListView listview = (ListView) findViewById(R.id.listview);
        List<WrongDetailModel.ListBean> timu;
        // Outside practice mode no adapter is set and showTiresult stays null.
        if (practice) {
            timu = HttpBase.wTimu;
            showTiresult = new ArrayList<>();
            showTiresult.add(new WrongCardModel(1, "客观题", new ArrayList<WrongDetailModel.ListBean>()));
            showTiresult.add(new WrongCardModel(2, "主观题", new ArrayList<WrongDetailModel.ListBean>()));

            // Split questions into objective and subjective groups
            for (int i = 0; i < timu.size(); i++) {
                // tinum stores each question's index in wTimu on the shared object itself, so a
                // question keeps its overall number after it is moved into a group.
                timu.get(i).tinum = i;
                // An isShortAnswer of 0 means objective; any other value puts the question in the
                // subjective group.
                if (timu.get(i).getIsShortAnswer() == 0)
                    showTiresult.get(0).getItems().add(timu.get(i));
                else
                    showTiresult.get(1).getItems().add(timu.get(i));
            }
                Log.e("WrongCard", "MKSun--->" + showTiresult.get(0).getItems().size() + "  " + showTiresult.get(1).getItems().size());

            // An empty group is dropped so the adapter gets no empty section. Because of the
            // else-if, an empty wTimu removes only the objective group and leaves one empty
            // subjective group.
            if (showTiresult.get(0).getItems().size() == 0) {
                showTiresult.remove(0);
            } else if (showTiresult.get(1).getItems().size() == 0) {
                showTiresult.remove(1);
            }

            WCardListAdapter adapter = new WCardListAdapter(this, showTiresult);
            listview.setAdapter(adapter);
        }
    }

    /**
     * Groups built by getList, also sent as a Serializable extra to the result screen after a
     * successful submit.
     */
    private List<WrongCardModel> showTiresult;

    public void onSubmit(View view) {
        if (practice) {
            List<WrongDetailModel.ListBean> timu = HttpBase.wTimu;
            JSONArray answerJson = new JSONArray();
            // Becomes false as soon as any question has a null isRight, meaning it was not marked.
            Boolean finished = true;
            for (int i = 0; i < timu.size(); i++) {
                JSONObject answer = new JSONObject();
                // Both branches build the same object; they differ only in the isRight value and
                // in clearing finished.
                if (timu.get(i).isRight != null) {
                    try {
                        Log.e("WrongCard", "MKSun--->" + timu.get(i).main_knowledge_id);
                        answer.put("mainKnowledgeId", timu.get(i).main_knowledge_id);
                        answer.put("timuId", timu.get(i).getId());
                        if (TextUtils.isEmpty(timu.get(i).picture)){
                            answer.put("imgUrls", "");
                        }else {
                            String str=timu.get(i).picture;
                            // Removing every backslash turns escaped quotes into plain ones so
                            // Gson can parse the picture list, for example
                            // [{\"original_url\":\"a\"}] becomes [{"original_url":"a"}].
                            str=str.replace("\\", "");

                            List<ImageModel> picture = new Gson().fromJson(str, new TypeToken<List<ImageModel>>() {}.getType());
                            String passimg = "";
                            for (int j = 0; j < picture.size(); j++) {
                                // Each URL is prefixed with a comma: urls a and b give ",a,b", and
                                // the substring below trims this to "a,b".
                                passimg=passimg+","+picture.get(j).getOriginal_url();
                            }
                            // An empty picture list leaves passimg as "", so the substring is
                            // skipped.
                            if (!TextUtils.isEmpty(passimg)){
                                passimg=passimg.substring(1, passimg.length());
                            }
                            answer.put("imgUrls", passimg);
                        }

                        answer.put("isRight", timu.get(i).isRight);
                        answerJson.put(answer);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Log.e("WrongCard", "MKSun--->" + timu.get(i).main_knowledge_id);
                        answer.put("mainKnowledgeId", timu.get(i).main_knowledge_id);
                        answer.put("timuId", timu.get(i).getId());
                        if (TextUtils.isEmpty(timu.get(i).picture)){
                            answer.put("imgUrls", "");
                        }else {
                            String str=timu.get(i).picture;
                            str=str.replace("\\", "");

                            List<ImageModel> picture = new Gson().fromJson(str, new TypeToken<List<ImageModel>>() {}.getType());
                            String passimg = "";
                            for (int j = 0; j < picture.size(); j++) {
                                passimg=passimg+","+picture.get(j).getOriginal_url();
                            }
                            if (!TextUtils.isEmpty(passimg)){
                                passimg=passimg.substring(1, passimg.length());
                            }
                            answer.put("imgUrls", passimg);
                        }

                        // org.json removes a key when it is put with a null value, so unanswered
                        // entries are sent without isRight.
                        answer.put("isRight", null);
                        answerJson.put(answer);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    finished = false;
                }
            }
            // Unanswered questions remain: ask for confirmation first
            if (finished) {
                submitPractice(answerJson.toString());
            } else {
                // Unfinished answers are not sent until the user confirms in the dialog.
                showDialog(Float.valueOf(0), answerJson.toString());
            }
        }
    }

    /**
     * Posts the practice answers; the button stays disabled until a failure enables it again, so a
     * second request cannot start while one is running.
     */
    private void submitPractice(String answer) {
        AppLoading.show(this);
        submit.setEnabled(false);
        MainHttp.saveWrongAnswer(answer, new ResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                AppLoading.close();
                showText("提交成功");
                // The response's list of results is passed on to WrongResultActivity together with
                // the grouped questions.
                WrongSumitBackModel ws=new Gson().fromJson(responseString, WrongSumitBackModel.class);
                List<WrongSumitBackModel.ListBean> list = ws.getList();
                Log.e("WrongCard", "MKSun--->" + list.size());
                Intent intent = new Intent(getApplicationContext(), WrongResultActivity.class);
                intent.putExtra("list", (Serializable)list);
                intent.putExtra("showTiresult", (Serializable)showTiresult);
                startActivity(intent);
                // The result is set before finish so the calling activity receives code 2 with the
                // original intent.
                setResult(2, getIntent());
                finish();
            }

            @Override
            public void onFailure(String errString) {
                AppLoading.close();
                submit.setEnabled(true);
                showText(errString);
            }
        });
    }

    /**
     * Submits an exam paper with a score. On success it clears the three cached HttpBase models
     * and opens PaperReport with the same name, id, paper id and mode extras this screen received.
     */
    private void submitExampaper(Float score, String answer) {
        AppLoading.show(this);
        submit.setEnabled(false);
        MainHttp.submitExampaper(1, studentExampaperId, score, answer, new ResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                AppLoading.close();
                showText("提交成功");
                HttpBase.timuInfoModel = null;
                HttpBase.practiceModel = null;
                HttpBase.exampaperModel = null;
                Intent intent = new Intent(getApplicationContext(), PaperReport.class);
                intent.putExtra("name", name);
                intent.putExtra("id", id);
                intent.putExtra("studentExampaperId", studentExampaperId);
                intent.putExtra("practice", practice);
                startActivity(intent);
                setResult(2, getIntent());
                finish();
            }

            @Override
            public void onFailure(String errString) {
                AppLoading.close();
                submit.setEnabled(true);
                showText(errString);
            }
        });
    }

    /**
     * Confirm closes the dialog and, in practice mode, posts the prepared answers. Cancel only
     * closes it, so the user can keep marking questions and submit again.
     */
    private void showDialog(Float score, String answer) {
        final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.dialog_commit);
        dialog.show();

        Button confirm = ((Button) dialog.findViewById(R.id.positiveButton));
        Button cancel = ((Button) dialog.findViewById(R.id.negativeButton));

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (practice) {
                    submitPractice(answer);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
