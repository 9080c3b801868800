/*
 * Entry screen that takes a token from its launching intent and exchanges it through
 * MainHttp.hxyAccount. On success it sets HttpBase.refresh, opens HomeActivity and closes. With no
 * token it closes at once.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.brirora.ldz.R;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;

public class CompoentActivity extends BaseActivity {

    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen runs full screen with the status bar hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        token = getIntent().getStringExtra("token");
        // Logs only whether a token arrived, never its value.
        Log.e("Tag","token received="+(token != null));
        if (token != null){
            GetHeXiaoYuanUser();
        }else {
            finish();
        }
    }

    private void GetHeXiaoYuanUser(){
        MainHttp.hxyAccount(token, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                HttpBase.refresh = true;
                startActivity(new Intent(CompoentActivity.this, HomeActivity.class));
                finish();
            }

            // On failure the message is shown and the screen closes, as it does without a token.
            @Override
            public void onFailure(String message) {
                showText(message);
                finish();
            }
        });
    }
}
