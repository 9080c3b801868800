/*
 * Lists subjects with the student's wrong-answer counts. Each onResume sets HomeActivity.TABTAG to
 * 4 and requests the counts through MainHttp. The success callback parses the JSON into
 * SubjectModel, filters the subjects and binds them to a new SubjectClassAdapter on lv_list. A
 * failure closes the loading indicator and shows the error text.
 */
package com.brirora.ldz.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.google.gson.Gson;
import com.brirora.ldz.R;
import com.brirora.ldz.adapter.SubjectClassAdapter;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.model.SubjectModel;
import com.brirora.ldz.widget.AppLoading;

import java.util.ArrayList;
import java.util.List;

/**
 * 学情评估
 */
public class HomeActivity4 extends BaseActivity {
    private static final String TAG = "HomeActivity4";

    private SubjectClassAdapter adapter;

    private ListView lv_list;
    /**
     * Rebuilt from scratch on every successful response, so nothing carries over between
     * refreshes.
     */
    private List<SubjectModel.SubjectWrongCountBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home4);
        initLayout();
    }

    private void initLayout() {
        lv_list = (ListView) findViewById(R.id.lv_list);
    }

    @Override
    protected void onResume() {
        // Data is requested again on each resume, so counts changed on other screens show up when
        // the user returns.
        initData();
        HomeActivity.TABTAG = 4;
        super.onResume();
    }

    private void initData() {
        // The loading indicator is shown here only when the network is up, but getListview shows
        // it again in every case.
        if (isNetworkAvailable()) {
            AppLoading.show(this);
        }
        getListview();
    }

    private void getListview() {
        AppLoading.show(this);
        MainHttp.findStudentWrongCount(new ResponseHandler() {
            @Override
            public void onSuccess(String result) {
                AppLoading.close();

                Log.e(TAG, "MKSun-->" + result);
                SubjectModel sm = new Gson().fromJson(result, SubjectModel.class);
                list = new ArrayList<>();
                List<SubjectModel.SubjectWrongCountBean> lista = sm.getSubjectWrongCount();
                for (int i = 0; i < lista.size(); i++) {
                    // A subject is kept when its name is a substring of this fixed string,
                    // whatever its count; any other subject is kept only with a count above 0. An
                    // empty name always matches, since contains("") is true.
                    if ("物理化学生物数学".contains(lista.get(i).getName())) {
                        list.add(lista.get(i));
                    } else if (lista.get(i).getWrongCount() > 0) {
                        list.add(lista.get(i));
                    }
                }

                // A new adapter replaces the old one each time, carrying the response's type value
                // along with the filtered list.
                adapter = new SubjectClassAdapter(HomeActivity4.this, list, sm.getType());
                lv_list.setAdapter(adapter);
            }

            @Override
            public void onFailure(String error_msg) {
                AppLoading.close();
                showText(error_msg);
            }
        });
    }
}
