package com.brirora.ldz.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.brirora.ldz.R;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放. Asks the server for the play auth of the video code "vid", plays it in the platform
 * VideoView (the video SDK is not part of the build), and on leaving reports the watched seconds
 * through videoLog.
 */
public class SkinActivity extends BaseActivity {

    private VideoView videoView;
    private String vid, timuId;
    private int searchId, source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin);
        vid = getIntent().getStringExtra("vid");
        timuId = getIntent().getStringExtra("timuId");
        searchId = getIntent().getIntExtra("searchId", 0);
        source = getIntent().getIntExtra("source", 0);
        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        MainHttp.getVideoPlayAuth(vid, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The play auth is the address the player loads.
                    videoView.setVideoURI(Uri.parse(new JSONObject(response).getString("playAuth")));
                    videoView.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                showText(message);
            }
        });
    }

    @Override
    protected void onPause() {
        // The position is read before the player lets go of the video; a finishing screen sends
        // it as the watched time in seconds.
        if (isFinishing()) {
            MainHttp.videoLog(vid, timuId, searchId, source, videoView.getCurrentPosition() / 1000, new ResponseHandler() {
                @Override
                public void onSuccess(String response) {
                }

                @Override
                public void onFailure(String message) {
                }
            });
        }
        super.onPause();
    }
}
