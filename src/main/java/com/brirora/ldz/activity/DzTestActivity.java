/*
 * Correction-practice screen that shows a question's HTML template in a BridgeWebView and hands
 * the answer on to the result screen. getTimu fetches the template, and on a first failure
 * createTemplateAll asks the server to build it before fetching again. The page reports the user's
 * answer through the sendData bridge handler, and correctness is worked out there. That answer,
 * the ids it arrived with and the attached photo paths are forwarded to DzTestActivity2, which
 * replaces this screen. For short-answer questions the user can attach up to three compressed
 * camera photos, kept in a folder that is emptied each time the screen is created.
 */
package com.brirora.ldz.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.R;
import com.brirora.ldz.adapter.ShortAnswerAdapter;
import com.brirora.ldz.http.ContentHandler;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.jsbridge.BridgeHandler;
import com.brirora.ldz.jsbridge.BridgeWebView;
import com.brirora.ldz.jsbridge.CallBackFunction;
import com.brirora.ldz.jsbridge.DefaultHandler;
import com.brirora.ldz.model.SendData;
import com.brirora.ldz.utils.GlideCatchUtil;
import com.brirora.ldz.utils.ImageUtils;
import com.brirora.ldz.widget.AppLoading;
import com.brirora.ldz.widget.CustomDialog;
import com.brirora.ldz.widget.ImageCycle;

import java.io.File;
import java.util.ArrayList;

public class DzTestActivity extends BaseActivity implements ShortAnswerAdapter.Callback {

    /**
     * Paths of the compressed photos in capture order. Disabling the camera button at three
     * entries keeps the list at three or fewer.
     */
    private ArrayList<String> mList = new ArrayList<>();
    private BridgeWebView webview;
    /**
     * path holds the file for the photo being taken. It is set just before the camera starts and
     * read again in onActivityResult.
     */
    private String timuId, similarTimuId, path, folderPath;
    private int searchId, source, sourceId,isShortAnswer;
    private Bitmap bitmap;
    private Boolean isCollect = false;
    private ShortAnswerAdapter adapter;
    private GridView gridview;
    /**
     * Time of the last accepted sendData call, used to ignore repeats within one second.
     */
    private long clicktime = 0;
    /** Set once the template has been asked for, so a page that still fails is not built again. */
    private boolean generated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dztest);
        timuId = getIntent().getStringExtra("timuId");
        similarTimuId = getIntent().getStringExtra("similarTimuId");
        source = getIntent().getIntExtra("source", 0);
        sourceId = getIntent().getIntExtra("sourceId", 0);
        searchId = getIntent().getIntExtra("searchId", 0);
        isShortAnswer = getIntent().getIntExtra("isShortAnswer", 0);
        isCollect = getIntent().getBooleanExtra("isCollect",false);
        // An existing folder is emptied, deleting photos from an earlier visit, and a missing one
        // is created.
        folderPath = Environment.getExternalStorageDirectory() + "/Android/data/com.brirora.ldz/images/";
        File files = new File(folderPath);
        if (!files.exists()) {
            files.mkdirs();
        } else {
            GlideCatchUtil.deleteFolderFile(folderPath);
        }

        webview = (BridgeWebView) findViewById(R.id.webview);
        webview.setDefaultHandler(new DefaultHandler());
        // The loading overlay stays up until the page reaches 100% or building the template fails.
        AppLoading.show(this);
        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At full progress the loading views are hidden and the feedback button is shown.
                // The camera button is shown only when isShortAnswer is 1.
                if (newProgress == 100) {
                    AppLoading.close();
                    findViewById(R.id.loading).setVisibility(View.GONE);
                    findViewById(R.id.feedBack).setVisibility(View.VISIBLE);
                    if (isShortAnswer == 1) {
                        findViewById(R.id.takePhoto).setVisibility(View.VISIBLE);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        getTimu(similarTimuId, webview);

        webview.registerHandler("sendData", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The bridge JSON is parsed into SendData, and its userAnswer, inputAnswer and
                // timuId are read below.
                SendData model = new Gson().fromJson(data, new TypeToken<SendData>() {
                }.getType());

                Log.e("Tag", data);
                String userAnswer = model.userAnswer;
                String input_answer = model.inputAnswer;
                String similarTimuId = model.timuId;
                Boolean isShort = true;
                Boolean isRight;
                // The value "-1" marks a short answer as wrong and "0" marks it as right. Any
                // other value is an objective answer that is right only when it equals
                // inputAnswer. For example, "B" against "B" gives isShort false and isRight true.
                if (userAnswer.equals("-1")) {
                    isRight = false;
                } else if (userAnswer.equals("0")) {
                    isRight = true;
                } else {
                    isShort = false;
                    isRight = userAnswer.equals(input_answer);
                }

                Log.e("DzTestActivity", "MKSun--->jump处理连续跳转2次的问题");
                // A second report within 1000 ms of the last accepted one returns without opening
                // the next screen. clicktime moves only when a report is accepted.
                if (System.currentTimeMillis() - clicktime < 1000) {
                    return;
                }else {
                    clicktime = System.currentTimeMillis();
                }
                Intent intent = new Intent(getApplicationContext(), DzTestActivity2.class);
                intent.putExtra("timuId", timuId);
                intent.putExtra("similarTimuId", similarTimuId);
                intent.putExtra("isCollect",isCollect);
                intent.putExtra("searchId", searchId);
                intent.putExtra("answer", userAnswer);
                intent.putExtra("isRight", isRight);
                intent.putExtra("source", source);
                intent.putExtra("sourceId", sourceId);
                intent.putExtra("isShort", isShort);
                // The photo paths travel with the answer so the result screen receives them.
                intent.putStringArrayListExtra("mList", mList);
                startActivity(intent);
                // Finishing means Back from the result screen does not return to this question.
                finish();
            }
        });
    }

    private void getTimu(final String timuid, final BridgeWebView webview) {
        // The URL is a fixed base followed by the similarTimuId field and .html.
        String timuUrl = "https://queshtml.oss-cn-hangzhou.aliyuncs.com/version5/template2/" + similarTimuId + ".html";
        MainHttp.getTimu(timuUrl, new ContentHandler() {
            @Override
            public void onSuccess(String response) {
                // The base URL points at the app's html asset folder, so relative references in
                // the template resolve there.
                webview.loadDataWithBaseURL("file:///android_asset/html/", response, "text/html", "utf-8", null);
                webview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String message) {
                // On a first fetch failure the server is asked to build the template, and the fetch
                // runs again once that succeeds. If building fails, the loading closes with the
                // message.
                if (!generated) {
                    // The flag is set before the build request, so once the build succeeds a
                    // second failed fetch ends here and the loading stays up.
                    generated = true;
                    createTemplateAll(timuid, webview);
                }
            }
        });
    }

    private void createTemplateAll(final String timuid, final BridgeWebView webview) {
        // Passes 2 as the template argument, the same value feedBack sends as template.
        MainHttp.createTemplateAll(timuid, 2, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // Fetches the template again once the server reports it built.
                getTimu(timuid, webview);
            }

            @Override
            public void onFailure(String message) {
                AppLoading.close();
                showText(message);
            }
        });
    }

    /**
     * Opens the error-report screen for similarTimuId with template 2.
     */
    public void feedBack(View view) {
        Intent intent = new Intent(this, FeedbackActivity.class);
        intent.putExtra("timuId", similarTimuId);
        intent.putExtra("template", 2);
        startActivity(intent);
    }

    public void takePhoto(View v) {
        // Below Android M the camera permission needs no runtime request. From M it is requested
        // with code 1 when it is missing, and the photo is taken at once when it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                takePhoto();
            }
        } else {
            takePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // A denied or empty result shows the camera-failure message instead of starting capture.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                showText("系统相机打开失败");
            }
        }
    }

    private void takePhoto() {
        // The file name comes from the current time in milliseconds, which keeps each photo in a
        // separate file.
        path = folderPath + System.currentTimeMillis() + ".jpg";
        File file = new File(path);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(DzTestActivity.this, "com.brirora.ldz.fileprovider", file));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture adds nothing. The photo is recompressed in place at quality 80, and
        // it is not added if compression fails.
        if (resultCode == RESULT_OK) {
            if (ImageUtils.compressImage(path, path, 80)) {
                mList.add(path);
                // The third photo disables the camera button. Deleting one enables it again in
                // click.
                if (mList.size() == 3) {
                    findViewById(R.id.takePhoto).setEnabled(false);
                }
                // The first photo creates the adapter, shows the grid and sets the tap listener,
                // and later photos only refresh it. After every photo is deleted, the next photo
                // builds a new adapter.
                if (mList.size() == 1) {
                    adapter = new ShortAnswerAdapter(this, mList, this, true);
                    gridview = (GridView) findViewById(R.id.gridview);
                    gridview.setVisibility(View.VISIBLE);
                    gridview.setAdapter(adapter);
                    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                            // Tapping a thumbnail opens a dialog whose image pager starts at that
                            // photo.
                            CustomDialog dialog = new CustomDialog(DzTestActivity.this, R.style.DialogActivity);
                            dialog.setContentView(R.layout.dialog_image);
                            LinearLayout viewGroup = (LinearLayout) dialog.findViewById(R.id.viewGroup);
                            ImageCycle imageCycle = (ImageCycle) dialog.findViewById(R.id.ad_view);
                            imageCycle.setWebResources(viewGroup, mList, position);
                            dialog.show();
                        }
                    });
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Delete callback from ShortAnswerAdapter. The photo's position is read from the tapped view's
     * tag after the user confirms.
     */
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
            public void onClick(View arg0) {
                dialog.dismiss();
                int position = (Integer) v.getTag();
                // After removal the grid refreshes, the camera button is enabled again and the
                // grid is hidden when no photos remain.
                mList.remove(mList.get(position));
                adapter.notifyDataSetChanged();
                findViewById(R.id.takePhoto).setEnabled(true);
                if (mList.size() == 0) {
                    gridview.setVisibility(View.GONE);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The web view is detached from its parent before being stopped and destroyed.
            // JavaScript is switched off and history cleared first.
            ViewParent parent = webview.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webview);
            }
            webview.stopLoading();
            webview.getSettings().setJavaScriptEnabled(false);
            webview.clearHistory();
            webview.removeAllViews();
            webview.destroy();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
