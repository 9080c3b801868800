/*
 * Logs in with a typed username and password and adds the account to the comma-terminated list
 * under "accounts" in default SharedPreferences, keeping at most eight entries with the newest
 * last. The login button is enabled only while both fields hold six or more characters. On success
 * the account also becomes the current session, HttpBase is flagged for refresh, result code 1 is
 * returned and the activity closes.
 */
package com.brirora.ldz.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.R;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.model.Login;
import com.brirora.ldz.utils.ClearEditText;
import com.brirora.ldz.widget.AppLoading;

public class AccountAddActivity extends BaseActivity implements View.OnClickListener {
    private Button Btn_Login;
    private ClearEditText Login_Id, Login_PassWord;
    private SharedPreferences mPerferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_add);
        Btn_Login = (Button) findViewById(R.id.Btn_Login);
        Login_Id = (ClearEditText) findViewById(R.id.Login_Id);
        Login_PassWord = (ClearEditText) findViewById(R.id.Login_PassWord);
        Btn_Login.setOnClickListener(this);
        mPerferences = PreferenceManager.getDefaultSharedPreferences(this);
        // On press the cursor is shown and moved to the end of the text; returning false lets the
        // field's own touch handling still run.
        Login_Id.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Login_Id.setCursorVisible(true);
                    Login_Id.setSelection(Login_Id.getText().length());
                }
                return false;
            }
        });
        Login_Id.addTextChangedListener(mTextWatcher);
        Login_PassWord.addTextChangedListener(mTextWatcher);
    }

    // 账号和密码均至少6位时启用登录按钮
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (Login_Id.getText().toString().length() >= 6 && Login_PassWord.getText().toString().length() >= 6) {
                Btn_Login.setEnabled(true);
            } else {
                Btn_Login.setEnabled(false);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Btn_Login:
                Login();
                break;
        }
    }

    private void Login() {
        final String username = Login_Id.getText().toString();
        final String password = Login_PassWord.getText().toString();
        if (password.length() < 6) {
            showText("密码为6-18位");
        } else {
            // 请求登录
            AppLoading.show(this);
            MainHttp.passwordLogin(username, password, new ResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    AppLoading.close();
                    Login model = new Gson().fromJson(response, new TypeToken<Login>() {
                    }.getType());
                    // The returned token serves both as the account's id inside the stored list
                    // and as the saved studentId.
                    String studentId = model.token;
                    String realname = TextUtils.isEmpty(model.real_name)?(TextUtils.isEmpty(model.mobile)?username:model.mobile):model.real_name;
                    String headPic = TextUtils.isEmpty(model.head_pic) ? "headPic" : model.head_pic;
                    StringBuilder builder = new StringBuilder();
                    String oldText = mPerferences.getString("accounts", "");
                    // split drops the empty piece after the final comma, but an empty string still
                    // yields one empty element, which is why the loop below is skipped for an
                    // empty list.
                    String[] array = oldText.split(",");
                    int len = array.length, j = 0;
                    // Skips the oldest entries so eight remain after appending: with eight saved
                    // and a new id, j is 1 and entries 1 to 7 are kept; with the id already saved,
                    // j is 0 and only its old entry is dropped below.
                    if (len > 7) {
                        if (oldText.contains(studentId)) {
                            j = len - 8;
                        } else {
                            j = len - 7;
                        }
                    }
                    if (!oldText.isEmpty()) {
                        for (int i = j; i < len; i++) {
                            // Dropping any entry holding this id before appending moves a re-added
                            // account to the end with its fresh details.
                            if (!array[i].contains(studentId))
                                builder.append(array[i] + ",");
                        }
                    }
                    // Escapes commas as *** and percent signs as ### so the password cannot break
                    // the entry or list separators.
                    builder.append(studentId + "-" + username + "-" + realname + "%" +
                            password.replace(",", "***").replace("%", "###") + "%" +
                            headPic + ",");
                    // Result code 1 is what AccountActivity checks to reload its list.
                    HttpBase.refresh = true;
                    SharedPreferences.Editor editor = mPerferences.edit();
                    editor.putString("accounts", builder.toString());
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
                    showText(message);
                }
            });
        }
    }

    /**
     * 点击屏幕任何位置，账户输入完成后，隐藏键盘
     *
     * @see android.app.Activity#onTouchEvent(MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When a view has focus, the keyboard-hiding result is returned and super is not called.
        if (getCurrentFocus() != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }
}
