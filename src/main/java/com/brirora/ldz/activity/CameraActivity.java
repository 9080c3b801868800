/*
 * Shows a live camera preview, takes one picture per tap, writes it as a JPEG to the app's cache
 * directory, uploads it and passes the returned picture reference to the search request. onResume
 * opens the camera and onPause releases it, while the surface callbacks set the surface flag;
 * whichever of the two is ready last starts the preview. The busy flag blocks new shots until
 * restart clears it after a failed upload, a failed search or an empty result. A successful search
 * hands the local photo path and search id to the next screen and closes this one.
 */
package com.brirora.ldz.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.R;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.model.Search;
import com.brirora.ldz.widget.AppLoading;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 拍照搜题: 相机预览 (九宫格参考线), 拍下的图片上传后搜题, 搜到的题目在 QuestionRecordActivity 显示.
 * subjectId (25/27/28) 可选, 没有时由服务器识别学科.
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Null until openCamera succeeds and again after onPause releases it; every use checks for
     * null first.
     */
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * True between surfaceCreated and surfaceDestroyed; the preview can only be attached and
     * started while it holds.
     */
    private boolean surface = false;
    /**
     * Set when a shot starts, so a second tap cannot call takePicture while the photo is being
     * saved, uploaded and searched.
     */
    private boolean busy = false;
    private int subjectId;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // 0 when the caller gives no subject; it is passed to the search as it is.
        subjectId = getIntent().getIntExtra("subjectId", 0);
        holder = ((SurfaceView) findViewById(R.id.surfaceView)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera permission is asked for at run time only from API 23; earlier releases grant
        // it at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant needs no action here: the activity resumes once the permission dialog closes,
        // and onResume then finds the permission and opens the camera. A denial, or an empty
        // result from a cancelled request, closes the screen.
        if (requestCode == 1 && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            showText("系统相机打开失败");
            finish();
        }
    }

    private void openCamera() {
        try {
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            // If the surface is not ready yet, surfaceCreated starts the preview later with the
            // camera opened here.
            if (surface) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showText("系统相机打开失败");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = true;
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = false;
    }

    public void takePhoto(View view) {
        if (camera == null || busy)
            return;
        busy = true;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                // The current time in milliseconds names the file, so each shot gets a new one;
                // path stays set for the record screen.
                path = getCacheDir() + "/" + System.currentTimeMillis() + ".jpg";
                try (FileOutputStream out = new FileOutputStream(new File(path))) {
                    out.write(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                upload();
            }
        });
    }

    private void upload() {
        AppLoading.show(this);
        ArrayList<String> mList = new ArrayList<>();
        mList.add(path);
        MainHttp.upload(mList, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The upload answers with a JSON object whose "picture" string identifies the
                    // stored image for the search; a response without it lands in the catch, which
                    // re-arms the camera.
                    search(new JSONObject(response).getString("picture"));
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLoading.close();
                    restart();
                }
            }

            @Override
            public void onFailure(String error) {
                AppLoading.close();
                showText(error);
                restart();
            }
        });
    }

    private void search(String picture) {
        MainHttp.search(picture, subjectId, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                AppLoading.close();
                Search model = new Gson().fromJson(response, new TypeToken<Search>() {
                }.getType());
                // A null or empty timus list counts as no result and returns to the preview.
                if (model.timus != null && model.timus.size() > 0) {
                    Intent intent = new Intent(CameraActivity.this, QuestionRecordActivity.class);
                    intent.putExtra("id", model.searchId);
                    // The local file, not the uploaded reference, is passed on as "picture".
                    intent.putExtra("picture", path);
                    startActivity(intent);
                    finish();
                } else {
                    showText("未搜到题目");
                    restart();
                }
            }

            @Override
            public void onFailure(String error) {
                AppLoading.close();
                showText(error);
                restart();
            }
        });
    }

    private void restart() {
        // takePicture stops the preview, so it must be started again before the next shot; busy is
        // cleared even if the camera has been released meanwhile.
        busy = false;
        if (camera != null && surface) {
            camera.startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The camera is released on each pause so it is free while the screen is away;
            // onResume opens it again.
            camera.release();
            camera = null;
        }
    }
}
