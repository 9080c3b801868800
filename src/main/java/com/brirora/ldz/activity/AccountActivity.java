/*
 * Manages the saved accounts kept in default SharedPreferences under "accounts" as
 * comma-terminated entries of the form studentId-username-realname%password%headPic, with commas
 * and percent signs in the password stored as *** and ###. setAdapter rereads that string and
 * rebinds the grid after every change. The delete toggle switches item taps between removing an
 * entry after confirmation and logging in with its stored credentials through
 * MainHttp.passwordLogin. A successful login makes that account current, returns result code 1 and
 * closes; adding goes through AccountAddActivity, whose result 1 triggers a reload.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.R;
import com.brirora.ldz.adapter.AccountAdapter;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.model.Login;
import com.brirora.ldz.utils.Utils;
import com.brirora.ldz.widget.AppLoading;
import com.brirora.ldz.widget.CustomDialog;

public class AccountActivity extends BaseActivity implements View.OnClickListener {
    private String accounts;
    private String studentId;
    private GridView gridview;
    private TextView delBtn;
    private SharedPreferences mPerferences;
    /**
     * Passed to the adapter and read by the item click listener, so setAdapter must run again
     * whenever this flag changes.
     */
    private Boolean delete = false;
    private AccountAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        initData();
    }

    private void initData() {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(this);
        gridview = findViewById(R.id.gridview);
        setAdapter();
        delBtn = findViewById(R.id.delBtn);
        delBtn.setOnClickListener(this);
        findViewById(R.id.addBtn).setOnClickListener(this);
    }

    /**
     * Rereads studentId and accounts on every call so the grid matches the latest saved list; an
     * empty string clears the grid without creating a new adapter.
     */
    private void setAdapter() {
        studentId = mPerferences.getString("studentId", "");
        accounts = mPerferences.getString("accounts", "");
        if (!accounts.isEmpty()) {
            // split drops the empty piece after the final comma, so each array element is one
            // whole entry.
            adapter = new AccountAdapter(this, studentId, accounts.split(","), delete);
            gridview.setAdapter(adapter);
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // In delete mode a tap acts only on items whose delete view is visible;
                    // otherwise it logs in only when the item's status view is hidden.
                    if (delete) {
                        if (view.findViewById(R.id.delete).isShown())
                            onDelete(position);
                    } else {
                        if (!view.findViewById(R.id.status).isShown())
                            onAccount(position);
                    }
                }
            });
        } else {
            gridview.setAdapter(null);
        }
    }

    private void onDelete(int position) {
        final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.dialog_notice);
        dialog.show();
        Button confirm = dialog.findViewById(R.id.positiveButton);
        Button cancel = dialog.findViewById(R.id.negativeButton);
        ((TextView) dialog.findViewById(R.id.notice)).setText("是否确定删除?");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Removes the entry together with its terminating comma, e.g. "a,b,c," minus entry
                // b gives "a,c,", then rebuilds the grid from the saved string.
                String account = adapter.accounts[position];
                String newAccounts = accounts.replace(account + ",", "");
                SharedPreferences.Editor editor = mPerferences.edit();
                editor.putString("accounts", newAccounts);
                editor.apply();
                setAdapter();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void onAccount(int position) {
        if (Utils.isNetworkConnected(this)) {
            AppLoading.show(this);
            // For an entry "42-alice-Alice%p###w***d%headPic" the username is alice, the second
            // dash field before the first %, and the password p###w***d is unescaped to p%w,d.
            final String username = adapter.accounts[position].split("%")[0].split("-")[1];
            final String password = adapter.accounts[position].split("%")[1]
                    .replace("###", "%")
                    .replace("***", ",");
            MainHttp.passwordLogin(username, password, new ResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    AppLoading.close();
                    final SharedPreferences.Editor editor = mPerferences.edit();
                    final Login model = new Gson().fromJson(response, new TypeToken<Login>() {
                    }.getType());
                    final String studentId = model.token;
                    // The display name falls back from real_name to mobile to the typed username;
                    // a missing head picture is stored as the literal "headPic".
                    final String realname = TextUtils.isEmpty(model.real_name) ? (TextUtils.isEmpty(model.mobile) ? username : model.mobile) : model.real_name;
                    final String headPic = TextUtils.isEmpty(model.head_pic) ? "headPic" : model.head_pic;
                    // Only an account already in the list is rewritten, replacing its entry in
                    // place with the fresh name, escaped password and picture; the list never
                    // grows here.
                    if (accounts.contains(studentId)) {
                        String[] account = accounts.split(",");
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < account.length; i++) {
                            if (!account[i].contains(studentId)) {
                                builder.append(account[i] + ",");
                            } else {
                                builder.append(studentId + "-" + username + "-" + realname + "%"
                                        + password.replace(",", "***").replace("%", "###") + "%"
                                        + headPic + ",");
                            }
                        }
                        editor.putString("accounts", builder.toString());
                    }
                    // Makes this account current: refresh is flagged, name, username and password
                    // are saved with an empty token, and result code 1 goes back to the caller.
                    HttpBase.refresh = true;
                    editor.putString("studentId", studentId);
                    editor.putString("realname", realname);
                    editor.putString("username", username);
                    editor.putString("password", password);
                    editor.putString("token", "");
                    editor.apply();
                    setResult(1, getIntent());
                    finish();
                }

                @Override
                public void onFailure(String message) {
                    AppLoading.close();
                    // A failure message containing the error keyword offers to re-add the account
                    // instead of showing the message; the dialog is skipped once the activity is
                    // finishing.
                    if (message.contains("错误")) {
                        if (!isFinishing())
                            showTip(0);
                    } else {
                        showText(message);
                    }
                }
            });
        } else {
            showText("您已进入没有网络的异次元");
        }
    }

    /**
     * type 0 says the saved login no longer works; any other value warns that the eight-account
     * limit is reached. Either way, confirming opens AccountAddActivity for a result.
     */
    private void showTip(int type) {
        final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.dialog_notice);
        dialog.show();
        Button confirm = dialog.findViewById(R.id.positiveButton);
        Button cancel = dialog.findViewById(R.id.negativeButton);
        TextView notice = dialog.findViewById(R.id.notice);
        confirm.setText("去添加");
        cancel.setText("返回");
        if (type == 0)
            notice.setText("该账号的登录信息已被修改，请重新添加!");
        else
            notice.setText("常用账号数目已达上限(8个)，继续添加会顶替掉最早关联的账号。");
        notice.setGravity(Gravity.NO_GRAVITY);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(AccountActivity.this, AccountAddActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addBtn:
                // adapter stays null until a non-empty list has loaded; at exactly eight entries
                // the user is warned before adding.
                if (adapter != null && adapter.getCount() == 8) {
                    showTip(1);
                } else {
                    Intent intent = new Intent(this, AccountAddActivity.class);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.delBtn:
                // Toggles delete mode and its button label, then rebuilds the adapter so the items
                // pick up the new flag.
                if (delete) {
                    delete = false;
                    delBtn.setText("清除登录痕迹");
                } else {
                    delete = true;
                    delBtn.setText("取消");
                }
                setAdapter();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 means an account was added or changed; delete mode is left and the list
        // reloaded.
        if (resultCode == 1) {
            if (delete) {
                delete = false;
                delBtn.setText("清除登录痕迹");
            }
            setAdapter();
        }
    }
}
