/*
 * Base class for the app's screens that handles visit reporting and shared messages. On create it
 * registers the crash reporter and adds the screen to MyApplication's activity list. It then
 * either warns when no network is connected or, when HttpBase.token is a non-empty 36-character
 * string, stamps operTime. On stop, with the same token check and a recorded start, it sends the
 * start and stop times, the simple class name and a title from pageTitle through
 * MainHttp.userVisit. showText turns the exact text 未登录 into a one-button dialog that clears
 * stored credentials, and shows any other text in one reused toast. The other reporting helpers
 * send to MainHttp and ignore the response.
 */
package com.brirora.ldz.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirora.ldz.R;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.MyApplication;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.utils.Utils;
import com.brirora.ldz.widget.CustomDialog;
import com.pgyersdk.crash.PgyCrashManager;

import java.text.SimpleDateFormat;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    /**
     * Created on first use and then reused, so a new message replaces the text of the visible
     * toast instead of queueing another.
     */
    private Toast toast = null;
    /**
     * Built once on the first 未登录 message and shown again on later ones.
     */
    private CustomDialog dialog = null;
    private MyApplication myApplication = new MyApplication();
    /**
     * Formatted start time of the visit. It stays null until onCreate sees a valid token or
     * userVisit(long, String) sets it, and onStop sends nothing while it is null.
     */
    private String operTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PgyCrashManager.register();
        myApplication.addActivity(this);
        if (!isNetworkAvailable()) {
            showText("您已进入没有网络的异次元");
        }else if (!HttpBase.token.isEmpty() && HttpBase.token.length() == 36){
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            operTime = df.format(System.currentTimeMillis());
            Log.e("Tag","operTime="+operTime);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A screen created without a network never gets operTime from onCreate, so it reports no
        // visit unless a subclass called userVisit(long, String).
        if (!HttpBase.token.isEmpty() && HttpBase.token.length() == 36 && operTime != null){
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String leaveTime = df.format(System.currentTimeMillis());
            Log.e("Tag","leaveTime="+leaveTime);
            // The page is identified by its simple class name. The title is the fixed prefix plus
            // the label from pageTitle.
            userVisit(operTime, leaveTime, getClass().getSimpleName(), "乐冲刺辅导_"+pageTitle(getClass().getSimpleName()));
        }
    }

    /**
     * Shows a message to the user. The exact string 未登录 goes to the login dialog and anything else
     * goes to the toast.
     */
    protected void showText(String text) {
        try {
            if (text.equals("未登录")) {
                if (dialog == null) {
                    dialog = new CustomDialog(BaseActivity.this, R.style.DialogActivity);
                    dialog.setContentView(R.layout.dialog_notice);
                    Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
                    Button cancel = (Button) dialog.findViewById(R.id.negativeButton);
                    cancel.setVisibility(View.GONE);
                    TextView notice = (TextView) dialog.findViewById(R.id.notice);
                    // The notice text depends on whether an in-memory token exists. It is chosen
                    // only when the dialog is first built, and reshowing keeps that text.
                    if (HttpBase.token.isEmpty()){
                        notice.setText("登录过期，请重新登录。");
                    }else {
                        notice.setText("您的登录数据已过期，请从和教育进入！");
                    }
                    confirm.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            try {
                                // Confirming sets HttpBase.refresh and blanks the saved password
                                // and token. It then either opens LoginActivity when there is no
                                // token or clears the in-memory token, closes HomeActivity through
                                // MyApplication and finishes this screen.
                                HttpBase.refresh = true;
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BaseActivity.this).edit();
                                editor.putString("password", "");
                                editor.putString("token", "");
                                editor.apply();
                                if (HttpBase.token.isEmpty()){
                                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                }else {
                                    HttpBase.token = "";
                                }
                                MyApplication.destoryActivity("HomeActivity");
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.show();
                    // Back presses and outside taps cannot dismiss the dialog, so confirm is the
                    // only way out.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                } else {
                    dialog.show();
                }
            } else {
                if (toast == null) {
                    toast = Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT);
                    // The platform's default toast layout is styled where the platform still gives one.
                    if (toast.getView() instanceof LinearLayout) {
                        LinearLayout layout = (LinearLayout) toast.getView();
                        layout.setBackgroundColor(Color.parseColor("#000000"));
                        TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
                        v.setTextColor(Color.WHITE);
                        // Tablets get 20 sp text and other devices 16 sp.
                        if (Utils.isTabletDevice(this)) {
                            v.setTextSize(20);
                        }else {
                            v.setTextSize(16);
                        }
                    }
                } else {
                    toast.setText(text);
                }
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true as soon as any reported network is CONNECTED. It returns false when the service
     * is missing, when the array is null or empty, or when none is connected.
     */
    boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        @SuppressLint("MissingPermission") NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
        if (networkInfo != null && networkInfo.length > 0) {
            for (NetworkInfo aNetworkInfo : networkInfo) {
                if (aNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps a screen's simple class name to its page label. Names not listed fall to the default,
     * which is the same label that UserActivity and HomeActivity3 get.
     */
    protected String pageTitle(String pageUrl) {
        switch (pageUrl) {
            case "AboutActivity":return "关于我们";
            case "AccountActivity":return "切换账号";
            case "AccountAddActivity":return "登录";
            case "CameraActivity":return "搜题";
            case "CaptureActivity":return "扫码识卷";
            case "CompoentActivity":return "和校园";
            case "DzTestActivity":return "订正练习";
            case "DzTestActivity2":return "订正结果";
            case "FeedbackActivity":return "我要纠错";
            case "HelpActivity":return "帮助与反馈";
            case "HelpActivity2":return "问题分类";
            case "HelpActivity3":return "帮助与反馈";
            case "HelpActivity4":return "帮助与反馈";
            case "HomeActivity1":return "拍题";
            case "HomeActivity2":return "订正";
            case "HomeActivity3":return "我的";
            case "KnowledgeActivity":return "知识点";
            case "ListGrade":return "选择年级";
            case "ListMessage":return "我的消息";
            case "LoginActivity":return "登录";
            case "LoginBind":return "绑定手机号";
            case "LoginFindPwd":return "忘记密码";
            case "LoginHeEdu":return "和教育登录";
            case "LoginPoverty":return "扶贫登录";
            case "LoginRegister":return "手机号快捷登录";
            case "LoginSetPwd":return "设置密码";
            case "MainActivity":return "启动";
            case "MyCollection":return "题目收藏";
            case "MyCollection2":return "题目详情";
            case "MyTestActivity":return "我的练习";
            case "MyTestActivity2":return "每周一练";
            case "MyTestActivity3":return "教师试卷";
            case "MyVipActivity":return "乐冲刺会员";
            case "MyVipBill":return "账单详情";
            case "MyVipBill2":return "订单详情";
            case "MyVipPay":return "订单详情";
            case "PaperAnalysis":return "练习报告";
            case "PaperCard":return "答题卡";
            case "PaperReport":return "试卷信息";
            case "PaperTest":return "试卷练习";
            case "QuestionRecordActivity":return "切换账号";
            case "ReportActivity":return "时间轴";
            case "ResetPassword":return "设置密码";
            case "SchoolActivity":return "选择学校";
            case "SchoolActivity2":return "搜索附近学校";
            case "SchoolActivity3":return "添加学校";
            case "SetupActivity":return "通用设置";
            case "ShowActivity":return "搜题结果";
            case "SkinActivity":return "视频播放";
            case "UpdateActivity":return "版本更新";
            case "UpdateMobile":return "绑定手机号";
            case "UpdateName":return "用户名";
            case "UpdatePassword":return "修改密码";
            case "UserActivity":return "我的";
            case "WebActivity":return "网页";
            default:return "我的";
        }
    }

    /**
     * Sends one visit record. Both callbacks are empty, so a failed report is dropped silently.
     */
    protected void userVisit(String operTime, String leaveTime, String pageUrl, String pageTitle) {
        MainHttp.userVisit(operTime, leaveTime, pageUrl, pageTitle, new ResponseHandler() {
            @Override
            public void onFailure(String message) {

            }

            @Override
            public void onSuccess(String response) {

            }
        });
    }

    /**
     * Marks the start of a visit at this time; onStop reports it.
     */
    protected void userVisit(long operTime, String pageUrl) {
        // Formats with the same pattern as onCreate, which lets onStop's check pass even when
        // onCreate set nothing.
        this.operTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(operTime);
    }

    /**
     * Sends a click record and ignores both success and failure.
     */
    protected void userClick(String operTime, String pageUrl) {
        MainHttp.userClick(operTime, pageUrl, new ResponseHandler() {
            @Override
            public void onFailure(String message) {

            }

            @Override
            public void onSuccess(String response) {

            }
        });
    }

    /**
     * Sends a learning record for the given study id and ignores the response.
     */
    protected void userLearning(String operTime, String studyId) {
        MainHttp.userLearning(operTime, studyId, new ResponseHandler() {
            @Override
            public void onFailure(String message) {

            }

            @Override
            public void onSuccess(String response) {

            }
        });
    }
}
