/*
 * Shows and edits the signed-in student's profile. GetCustomer fetches it through
 * MainHttp.myCenter, fills the text fields, avatar and class list, and stores the password flag,
 * degree ids and class id in fields that the click and result handlers read later. Edits go out
 * through UpdateCustomer, editClasses, classesCode or the avatar upload, and each successful call
 * runs GetCustomer again so the screen matches the server. Child screens report back through
 * result codes that onActivityResult maps to fields. A non-empty HttpBase.token makes the screen
 * read-only, and logout clears the stored login and returns to LoginActivity.
 */
package com.brirora.ldz.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.R;
import com.brirora.ldz.adapter.ClassAdapter;
import com.brirora.ldz.adapter.TypeAdapter;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.MyApplication;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.model.MyCenter;
import com.brirora.ldz.utils.ImageLoader;
import com.brirora.ldz.utils.Utils;
import com.brirora.ldz.widget.AppLoading;
import com.brirora.ldz.widget.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick serves only the grade, class and add-class views, and GetCustomer registers it for them
 * only when HttpBase.token is empty.
 */
public class UserActivity extends BaseActivity implements OnClickListener {

    /**
     * Copied from the profile on each successful fetch and handed to ListGrade. When it is empty,
     * the grade row sends the user to SchoolActivity first.
     */
    private String schoolDegreeIds;
    /**
     * Read by onActivityResult for result codes 4 and 5. Zero means the school or grade is saved
     * directly; any other value moves on to the grade picker or the invitation-code dialog
     * instead.
     */
    private int classesId; //班级id
    /**
     * Kept only so onDestroy can recycle the last cropped avatar.
     */
    private Bitmap bitmap;
    /**
     * Taken from the profile. UpdatePassword opens SetPassword2 when it is true and ResetPassword
     * otherwise, and result code 6 sets it to true without a new fetch.
     */
    private Boolean isPassword = true; //初始密码修改
    /**
     * Set to true after an avatar upload succeeds, which makes the next GetCustomer rewrite the
     * saved accounts entry with the new picture. Nothing in this class sets it back to false.
     */
    private Boolean uploadHeadPic = false; //是否上传头像
    /**
     * Default shared preferences, read for the login and account list and written when the
     * accounts entry is rebuilt.
     */
    private SharedPreferences mPerferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        mPerferences = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty default keeps the length check below from failing when no username is stored.
        String acc = mPerferences.getString("username", "");
        // A stored username longer than 19 characters hides the password-change row before any
        // profile data arrives.
        if (acc.length() > 19) {
            findViewById(R.id.UpdatePassword).setVisibility(View.GONE);
        }

        // A non-empty token turns the profile into a read-only view: the avatar and rows stop
        // taking clicks, and password change and logout disappear.
        if (!HttpBase.token.isEmpty()) {
            findViewById(R.id.PictureUrl).setClickable(false);
            findViewById(R.id.layout1).setClickable(false);
            findViewById(R.id.layout2).setClickable(false);
            findViewById(R.id.layout3).setClickable(false);
            findViewById(R.id.layout4).setClickable(false);
            findViewById(R.id.layout5).setClickable(false);
            findViewById(R.id.UpdateGrade).setClickable(false);
            findViewById(R.id.UpdateClass).setClickable(false);
            findViewById(R.id.UpdatePassword).setVisibility(View.GONE);
            findViewById(R.id.exit).setVisibility(View.GONE);
        }
        // With no network the fetch is skipped, so the fields keep their layout defaults.
        if (isNetworkAvailable()) {
            GetCustomer("");
        }
    }

    /**
     * key names the field that UpdateCustomer just saved. "schoolId" goes on to open ListGrade
     * with the refreshed degree ids, "gradeId" opens the invitation-code dialog, and any other
     * value only refreshes the screen.
     */
    private void GetCustomer(final String key) {
        AppLoading.show(this);
        MainHttp.myCenter(new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // The raw response is parsed by Gson into MyCenter, and most values below are read
                // from its student member.
                final MyCenter model = new Gson().fromJson(response, new TypeToken<MyCenter>() {
                }.getType());
                isPassword = model.isPassword;
                schoolDegreeIds = model.student.schoolDegreeIds;
                classesId = model.student.classesId;
                String headPic = model.student.headPic;
                String name = model.student.name;
                String realName = model.student.realName;
                Boolean sex = model.student.sex;
                String mobile = model.student.mobile;
                String schoolName = model.student.schoolName;
                String gradeName = model.student.gradeName;
                String classesName = model.student.classesName;
                String source = model.student.source; //用户来源

                // The header name falls back in order from realName to mobile to name. For
                // example, an empty realName with an empty mobile shows the account name.
                String NickName = realName;
                if (TextUtils.isEmpty(NickName)) {
                    if (TextUtils.isEmpty(model.student.mobile)) {
                        NickName = model.student.name;
                    } else {
                        NickName = model.student.mobile;
                    }
                }

                // The class list appears only for token-less sessions that have at least one
                // class. Tapping a row passes that class's id to editClasses.
                if (HttpBase.token.isEmpty()) {
                    if (model.classList != null && model.classList.size() > 0) {
                        findViewById(R.id.addClass).setVisibility(View.VISIBLE);
                        findViewById(R.id.UpdateClass).setVisibility(View.GONE);
                        findViewById(R.id.classLayout).setVisibility(View.VISIBLE);
                        ListView listview = (ListView) UserActivity.this.findViewById(R.id.listview);
                        ClassAdapter adapter = new ClassAdapter(UserActivity.this, model.classList);
                        listview.setAdapter(adapter);
                        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                String classId = model.classList.get(i).id;
                                editClasses(classId);
                            }

                        });
                        // At exactly four classes the add-class button is hidden again, right
                        // after being made visible above.
                        if (model.classList.size() == 4) {
                            findViewById(R.id.addClass).setVisibility(View.GONE);
                        }
                    } else {
                        findViewById(R.id.addClass).setVisibility(View.GONE);
                        findViewById(R.id.UpdateClass).setVisibility(View.VISIBLE);
                        findViewById(R.id.classLayout).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.addClass).setVisibility(View.GONE);
                    findViewById(R.id.UpdateClass).setVisibility(View.VISIBLE);
                    findViewById(R.id.classLayout).setVisibility(View.GONE);
                }

                ((TextView) findViewById(R.id.NickName)).setText(NickName);
                ((TextView) findViewById(R.id.nickName)).setText(name == null || name.equals("null") ? "" : name);
                ((TextView) findViewById(R.id.realName)).setText(realName == null || realName.equals("null") ? "" : realName);
                ((TextView) findViewById(R.id.sex)).setText(sex == null ? "" : sex ? "男" : "女");
                ((TextView) findViewById(R.id.mobile)).setText(mobile == null || mobile.equals("null") ? "" : mobile);
                ((TextView) findViewById(R.id.schoolName)).setText(schoolName == null || schoolName.equals("null") ? "" : schoolName);
                ((TextView) findViewById(R.id.gradeName)).setText(gradeName == null || gradeName.equals("null") ? "" : gradeName);
                ((TextView) findViewById(R.id.classesName)).setText(classesName == null || classesName.equals("null") ? "" : classesName);

                // Accounts from the "system" or "mh" source lose the password row even when the
                // earlier checks left it visible.
                if ("system".equals(source) || "mh".equals(source)) { //隐藏密码修改
                    findViewById(R.id.UpdatePassword).setVisibility(View.GONE);
                }

                // An empty head picture loads the default circular image. The isFinishing checks
                // keep images from loading into an activity that is closing.
                if (TextUtils.isEmpty(headPic)) {
                    if (!isFinishing())
                        ImageLoader.circle2(UserActivity.this, new Utils.CircleTransform(UserActivity.this), (ImageView) findViewById(R.id.PictureUrl));
                } else {
                    if (!isFinishing())
                        ImageLoader.circle(UserActivity.this, headPic, new Utils.CircleTransform(UserActivity.this), (ImageView) findViewById(R.id.PictureUrl));
                }

                //上传头像成功需刷新账户头像
                if (uploadHeadPic) {
                    // The saved accounts string is a comma-separated list of entries shaped
                    // id-username-realname%password%headPic. Only the entries containing studentId
                    // are rebuilt with the new headPic, and the others are copied in order.
                    String studentId = mPerferences.getString("studentId", "");
                    String realname = mPerferences.getString("realname", "");
                    String username = mPerferences.getString("username", "");
                    String password = mPerferences.getString("password", "");
                    String accounts = mPerferences.getString("accounts", "");
                    if (accounts.contains(studentId)) {
                        String[] acc = accounts.split(",");
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < acc.length; i++) {
                            if (!acc[i].contains(studentId)) {
                                builder.append(acc[i] + ",");
                            } else {
                                // Commas in the password become *** and percent signs become ###,
                                // so the password cannot break the entry and field separators.
                                builder.append(studentId + "-" + username + "-" + realname + "%" +
                                        password.replace(",", "***").replace("%", "###") + "%" + headPic + ",");
                            }
                        }
                        SharedPreferences.Editor editor = mPerferences.edit();
                        editor.putString("accounts", builder.toString());
                        editor.apply();
                    }
                }

                // Listeners are attached again after every fetch. Token sessions never get them,
                // which matches the clicks disabled in onCreate.
                if (HttpBase.token.isEmpty()) {
                    findViewById(R.id.UpdateGrade).setOnClickListener(UserActivity.this);
                    findViewById(R.id.UpdateClass).setOnClickListener(UserActivity.this);
                    findViewById(R.id.addClass).setOnClickListener(UserActivity.this);
                }
                AppLoading.close();
                // The follow-up runs only after the loading indicator closes, so the school and
                // grade edits chain into the next step with fresh data.
                if (key.equals("schoolId")) {
                    Intent intent = new Intent(getApplicationContext(), ListGrade.class);
                    intent.putExtra("schoolDegreeIds", schoolDegreeIds);
                    startActivityForResult(intent, 0);
                } else if (key.equals("gradeId")) {
                    classesCode("请输入班级邀请码");
                }
            }

            @Override
            public void onFailure(String error) {
                AppLoading.close();
                showText(error);
            }
        });
    }

    /**
     * 上传头像
     *
     * @param view
     */
    public void UpdatePicture(View view) {
        // The photo source chooser opens only without a token. Item 0 starts the camera with
        // request code 1, and item 1 opens the gallery with request code 2.
        if (HttpBase.token.isEmpty()) {
            final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
            dialog.setContentView(R.layout.dialog_sex);
            dialog.show();
            dialog.findViewById(R.id.title).setVisibility(View.GONE);
            ListView listview = (ListView) dialog.findViewById(R.id.listview);
            String[] name = {"相机", "相册"};
            TypeAdapter adapter = new TypeAdapter(UserActivity.this, name);
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    if (position == 0) {
                        // On Android 6.0 and later, a missing camera permission is requested under
                        // code 1, and onRequestPermissionsResult starts the camera once it is
                        // granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //版本为Android 6.0及以上，用户授权
                            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                            } else {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                startActivityForResult(intent, 1);
                            }
                        } else {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intent, 1);
                        }
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            startActivityForResult(intent, 2);
                        } catch (ActivityNotFoundException exception) {
                            showText("未能找到照片");
                        }
                    }
                }
            });

            dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Only request code 1, the camera permission, is handled. A denied or empty result shows a
     * failure message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 1);
            } else {
                showText("系统相机打开失败");
            }
        }
    }

    /**
     * 修改昵称
     *
     * @param view
     */
    public void NickName(View view) {
        // Opens UpdateName as type 1. onActivityResult maps result code 1 to the "name" field.
        Intent intent = new Intent(this, UpdateName.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 0);
    }

    /**
     * 修改真实姓名
     *
     * @param view
     */
    public void RealName(View view) {
        // Type 2 of UpdateName. Result code 2 is saved as "realName".
        Intent intent = new Intent(this, UpdateName.class);
        intent.putExtra("type", 2);
        startActivityForResult(intent, 0);
    }

    /**
     * 修改性别
     *
     * @param view
     */
    public void UpdateSex(View view) {
        final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.dialog_sex);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.title)).setText("选择性别");
        ListView listview = (ListView) dialog.findViewById(R.id.listview);
        // The list position is sent as the value, so the first item saves "0" and the second saves
        // "1". GetCustomer shows true as the second label.
        String[] name = {"女", "男"};
        TypeAdapter adapter = new TypeAdapter(UserActivity.this, name);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // Saving with key "sex" matches neither follow-up key, so success only refreshes
                // the screen.
                UpdateCustomer("sex", position + "");
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 修改手机号
     *
     * @param view
     */
    public void bindPhone(View view) {
        Intent intent = new Intent(this, BindActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * 修改学校
     *
     * @param view
     */
    public void updateSchool(View view) {
        Intent intent = new Intent(this, SchoolActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * 密码修改
     *
     * @param view
     */
    public void UpdatePassword(View view) {
        // isPassword chooses the flow. SetPassword2 is started without a result, while
        // ResetPassword can return result code 6.
        if (isPassword) {
            startActivity(new Intent(getApplicationContext(), SetPassword2.class));
        } else {
            startActivityForResult(new Intent(getApplicationContext(), ResetPassword.class), 0);
        }
    }

    /**
     * 修改信息
     */
    private void UpdateCustomer(final String key, String value) {
        AppLoading.show(this);
        MainHttp.saveInfo(key, value, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                AppLoading.close();
                GetCustomer(key);
            }

            @Override
            public void onFailure(String error) {
                AppLoading.close();
                showText(error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch is on resultCode, not requestCode. RESULT_OK means a photo came back, and
        // child screens use the codes 1 to 6.
        switch (resultCode) {
            case Activity.RESULT_OK:
                AppLoading.show(this);
                // requestCode (1 for camera, 2 for gallery) is passed on so Utils.getPhoto can
                // read the intent the right way.
                bitmap = Utils.getPhoto(requestCode, data, UserActivity.this);
                // The photo is cropped to a centred 300-pixel square before it is base64-encoded
                // and uploaded.
                bitmap = Utils.centerSquareScaleBitmap(bitmap, 300);
                MainHttp.uploadHeadPic(Utils.getBase64(bitmap), new ResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        AppLoading.close();
                        // The flag is set before the refresh, so GetCustomer updates the cached
                        // accounts entry with the new picture URL.
                        uploadHeadPic = true;
                        GetCustomer("");
                    }

                    @Override
                    public void onFailure(String error) {
                        AppLoading.close();
                        showText(error);
                    }
                });
                break;
            case 1:
                UpdateCustomer("name", data.getStringExtra("name"));
                break;
            case 2:
                UpdateCustomer("realName", data.getStringExtra("name"));
                break;
            case 3:
                // Result code 3 saves nothing here and only reloads the profile.
                GetCustomer("");
                break;
            case 4:
                // With no class, the school is saved and GetCustomer("schoolId") then opens
                // ListGrade. With a class, ListGrade opens at once with the returned degree ids
                // and the school is not saved yet.
                if (classesId == 0) {
                    UpdateCustomer("schoolId", data.getStringExtra("schoolId"));
                } else {
                    Intent intent = new Intent(getApplicationContext(), ListGrade.class);
                    intent.putExtra("schoolDegreeIds", data.getStringExtra("schoolDegreeIds"));
                    startActivityForResult(intent, 0);
                }
                break;
            case 5:
                // With no class, the grade is saved and the follow-up opens the code dialog. With
                // a class, the code dialog opens without saving the grade.
                if (classesId == 0) {
                    UpdateCustomer("gradeId", data.getStringExtra("gradeId"));
                } else {
                    classesCode("请输入班级邀请码");
                }
                break;
            case 6:
                // Flips the flag locally, so the next password tap opens SetPassword2 without a
                // new fetch.
                isPassword = true;
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 编辑班级
     */
    private void editClasses(final String classesId) {
        final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.dialog_classes);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.title)).setText("请输入班级邀请码");
        Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
        Button cancel = (Button) dialog.findViewById(R.id.negativeButton);
        final EditText code = (EditText) dialog.findViewById(R.id.code);
        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The length check runs before the dialog closes, so a wrong-length code keeps the
                // dialog open and only shows a hint.
                if (code.getText().toString().trim().length() == 8) {
                    dialog.dismiss();
                    AppLoading.show(UserActivity.this);
                    MainHttp.editClasses(code.getText().toString().trim(), classesId, new ResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            AppLoading.close();
                            GetCustomer("");
                        }

                        @Override
                        public void onFailure(String error) {
                            AppLoading.close();
                            showText(error);
                        }
                    });
                } else {
                    showText("请输入8位邀请码");
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }


    /**
     * 邀请码弹框
     */
    private void classesCode(String title) {
        final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.dialog_classes);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
        Button cancel = (Button) dialog.findViewById(R.id.negativeButton);
        final EditText code = (EditText) dialog.findViewById(R.id.code);
        confirm.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                if (code.getText().toString().trim().length() == 8) {
                    dialog.dismiss();
                    AppLoading.show(UserActivity.this);
                    MainHttp.classesCode(code.getText().toString().trim(), new ResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            AppLoading.close();
                            // The refresh starts before the response is parsed, so the screen
                            // reloads even when the parsing below fails.
                            GetCustomer("");
                            try {
                                JSONObject data = new JSONObject(response);
                                // A non-empty "tips" value reopens this dialog with the tip as its
                                // title, so the server can ask for further codes. A missing tips
                                // key throws JSONException, which is only printed.
                                if (!data.getString("tips").equals("")) {
                                    classesCode(data.getString("tips"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            AppLoading.close();
                            showText(error);
                        }
                    });
                } else {
                    showText("请输入8位邀请码");
                }
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.addClass:
                classesCode("请输入班级邀请码");
                break;
            case R.id.UpdateGrade:
                // Without degree ids there is no grade list to show, so the user picks a school
                // first, and its result comes back as code 4.
                if (!TextUtils.isEmpty(schoolDegreeIds)) {
                    Intent intent = new Intent(this, ListGrade.class);
                    intent.putExtra("schoolDegreeIds", schoolDegreeIds);
                    startActivityForResult(intent, 0);
                } else {
                    Intent intent = new Intent(this, SchoolActivity.class);
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.UpdateClass:
                classesCode("请输入班级邀请码");
                break;
        }
    }

    /**
     * Runs after the server logout call. It clears the in-memory token, flags a refresh, and
     * empties studentId, realname, password and token in preferences. Username and accounts are
     * kept.
     */
    private void exit() {
        AppLoading.close();
        //标记需要刷新
        HttpBase.refresh = true;
        HttpBase.token = "";
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        //清除本地登录信息
        editor.putString("studentId", "");
        editor.putString("realname", "");
        editor.putString("password", "");
        editor.putString("token", "");
        editor.apply();
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        // HomeActivity is destroyed and this screen finishes, so Back cannot return to the
        // signed-in screens after LoginActivity starts.
        MyApplication.destoryActivity("HomeActivity");
        finish();
    }

    /**
     * 退出登录
     *
     * @param view
     */
    public void exit(View view) {
        final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.dialog_notice);
        dialog.show();
        Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
        Button cancel = (Button) dialog.findViewById(R.id.negativeButton);
        ((TextView) dialog.findViewById(R.id.notice)).setText("是否退出当前登录状态?");
        confirm.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
                AppLoading.show(UserActivity.this);
                // Both success and failure call exit(), so the local logout happens even when the
                // server call fails.
                MainHttp.exitLogin(new ResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        exit();
                    }

                    @Override
                    public void onFailure(String error) {
                        exit();
                    }
                });
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recycled bitmap is set to null so no later code draws from it.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        System.gc();
    }
}
