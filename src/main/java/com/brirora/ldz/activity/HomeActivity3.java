/*
 * Shows the user's personal page. onResume sets HomeActivity.TABTAG to 3 and calls MyHome, whose
 * network callback fills in the nickname, avatar and the message and practice markers. The account
 * and VIP rows are hidden by a rule on HttpBase.token and the saved username, checked in onCreate
 * and again in that callback; the VIP row is also hidden when the student's school_id is in the
 * response's vipWhiteList. The View-taking on* methods each open another screen. The back key
 * clears HttpBase's token and feedback list before finishing.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.R;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.model.MyHome;
import com.brirora.ldz.utils.ImageLoader;
import com.brirora.ldz.utils.Utils;
import com.brirora.ldz.widget.CustomDialog;

/**
 * 用户个人主页
 */
public class HomeActivity3 extends BaseActivity {

    /**
     * Default shared preferences, opened in onCreate. It supplies username and the showTip flag,
     * which onAccount writes back.
     */
    private SharedPreferences mPerferences;
    /**
     * Time of the last back press that showed the exit tip. Starting at 0 means the first press
     * without a token always shows the tip.
     */
    private long exitTime = 0;

    /**
     * Read once in onCreate and reused by the MyHome callback. It defaults to "" when the
     * preference is missing.
     */
    String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home3);
        mPerferences = PreferenceManager.getDefaultSharedPreferences(this);

        username = mPerferences.getString("username", "");
        // Hides the account row when a token is held or the saved username is longer than 19
        // characters. The VIP row is hidden only inside this branch, when the token is exactly 32
        // characters long.
        if (!HttpBase.token.isEmpty() || username.length() > 19) {
            findViewById(R.id.account).setVisibility(View.GONE);
            if (HttpBase.token.length() == 32) {
                findViewById(R.id.vipLayout).setVisibility(View.GONE);
            }
        }
    }

    public void onPersonal(View view) {
        Intent intent = new Intent(getApplicationContext(), UserActivity.class);
        startActivity(intent);
    }

    public void onMessage(View view) {
        Intent intent = new Intent(this, ListMessage.class);
        startActivity(intent);
    }

    public void onCollect(View view) {
        Intent intent = new Intent(this, MyCollection.class);
        startActivity(intent);
    }

    public void onTest(View view) {
        Intent intent = new Intent(this, MyTestActivity.class);
        startActivity(intent);
    }

    public void onCount(View view) {
        Intent intent = new Intent(this, MyCountActivity.class);
        startActivity(intent);
    }

    public void onVip(View view) {
        Intent intent = new Intent(this, MyVipActivity.class);
        startActivity(intent);
    }

    public void onHelp(View view) {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }

    public void onSetup(View view) {
        Intent intent = new Intent(this, SetupActivity.class);
        startActivity(intent);
    }

    public void onAccount(View view) {
        // Defaults to true, so the tip dialog shows until its confirm button stores false.
        boolean showTip = mPerferences.getBoolean("showTip", true);

        if (showTip) {
            final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
            dialog.setContentView(R.layout.dialog_account);
            dialog.show();

            TextView confirm = (TextView) dialog.findViewById(R.id.confirm);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    // The flag is saved before AccountActivity opens, so the tip is not shown
                    // again on later taps.
                    SharedPreferences.Editor mEditor = mPerferences.edit();
                    mEditor.putBoolean("showTip", false);
                    mEditor.apply();

                    // Request code 1; onActivityResult checks only the result code, not this
                    // value.
                    startActivityForResult(new Intent(HomeActivity3.this, AccountActivity.class),
                            1);
                }
            });
        } else {
            startActivityForResult(new Intent(this, AccountActivity.class), 1);
        }
    }

    /**
     * Runs on every onResume, so the page reloads each time it comes to the front. Views are only
     * set in the success callback, and a failure just shows the message.
     */
    private void MyHome() {
        MainHttp.myHome(new ResponseHandler() {
            @Override
            public void onSuccess(String result) {
                final MyHome model = new Gson().fromJson(result, new TypeToken<MyHome>() {
                }.getType());

                String headPic = model.student.headPic;
                String NickName = model.student.real_name;
                String source = model.student.source;
                // With a null list this check is skipped. Otherwise the first entry whose
                // school_id equals the student's hides the VIP row, and the loop stops there.
                if (model.vipWhiteList != null) {
                    for (MyHome.vipWhiteList bean : model.vipWhiteList) {
                        Log.e("AAAAA", "MKSun-->" + model.student.school_id);
                        Log.e("BBBBB", "MKSun-->" + bean.school_id);
                        if (model.student.school_id.equals(bean.school_id)) {
                            findViewById(R.id.vipLayout).setVisibility(View.GONE);
                            break;
                        }
                    }
                }

                // Reapplies the onCreate visibility rule. This file only ever sets vipLayout to
                // GONE, so once hidden by either path it stays hidden on this screen.
                if (!HttpBase.token.isEmpty() || username.length() > 19) {
                    findViewById(R.id.account).setVisibility(View.GONE);

                    if (HttpBase.token.length() == 32) {
                        findViewById(R.id.vipLayout).setVisibility(View.GONE);
                    }
                }
                // The name falls back from real_name to mobile, then to name, taking the first
                // non-empty one.
                if (TextUtils.isEmpty(NickName)) {
                    if (TextUtils.isEmpty(model.student.mobile)) {
                        NickName = model.student.name;
                    } else {
                        NickName = model.student.mobile;
                    }
                }
                ((TextView) findViewById(R.id.NickName)).setText(NickName);
                // With no headPic, circle2 is called without a URL. Both branches skip loading if
                // the activity is already finishing when the response arrives.
                if (TextUtils.isEmpty(headPic)) {
                    if (!isFinishing()) {
                        ImageLoader.circle2(HomeActivity3.this,
                                new Utils.CircleTransform(HomeActivity3.this),
                                (ImageView) findViewById(R.id.PictureUrl));
                    }
                } else {
                    if (!isFinishing()) {
                        ImageLoader.circle(HomeActivity3.this,
                                headPic,
                                new Utils.CircleTransform(HomeActivity3.this),
                                (ImageView) findViewById(R.id.PictureUrl));
                    }
                }
                if (model.isMessage) {
                    findViewById(R.id.isMessage).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.isMessage).setVisibility(View.GONE);
                }

                if (model.isPractice) {
                    findViewById(R.id.isPractice).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.isPractice).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String error_msg) {
                showText(error_msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 changes TABTAG, here to 1; any other result leaves the value of 3 set
        // in onResume.
        if (resultCode == 1) {
            HomeActivity.TABTAG = 1;
        }
    }

    @Override
    protected void onResume() {
        // TABTAG is set before the reload, so the tab is marked even if the request fails.
        HomeActivity.TABTAG = 3;
        MyHome();
        super.onResume();
    }

    /**
     * 再按一次退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With a token, one back press clears the HttpBase state and finishes. Without one, two
        // presses are needed within 2000 ms: a press at t sets exitTime to t, and one at t+1500
        // gives 1500 < 2000, so it finishes; one at t+2500 shows the tip again.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (!HttpBase.token.isEmpty()) {
                HttpBase.refresh = true;
                HttpBase.feedbackList = null;
                HttpBase.token = "";
                finish();
            } else if ((System.currentTimeMillis() - exitTime) >= 2000) {
                showText("再按一次退出");
                exitTime = System.currentTimeMillis();
            } else {
                HttpBase.refresh = true;
                HttpBase.feedbackList = null;
                HttpBase.token = "";
                finish();
            }
            // The back event is consumed here, so the superclass never handles it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
