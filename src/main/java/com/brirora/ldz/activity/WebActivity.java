/*
 * Shows a titled web page from the "title" and "url" extras in a BridgeWebView. onBack is public
 * and takes a View, and it only closes the screen.
 */
package com.brirora.ldz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.jsbridge.BridgeWebView;

/**
 * 网页: extras "title" (标题) 和 "url" (打开的地址).
 */
public class WebActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        BridgeWebView webview = (BridgeWebView) findViewById(R.id.webview);
        // The page is loaded once in onCreate, and nothing in this class reloads it.
        webview.loadUrl(getIntent().getStringExtra("url"));
    }

    public void onBack(View view) {
        finish();
    }
}
