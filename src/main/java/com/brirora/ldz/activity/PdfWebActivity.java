/*
 * Fetches the page content for the "url" extra through MainHttp.getTimu while a loading indicator
 * shows, then renders the returned HTML in the WebView. A failure closes the indicator and shows
 * the error text instead. Only the back key sets result code 1000 before finishing.
 */
package com.brirora.ldz.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.brirora.ldz.R;
import com.brirora.ldz.http.ContentHandler;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.widget.AppLoading;

/**
 * 打印预览: shows the print page of the selected wrong questions, fetched from the "url" extra.
 * Leaving answers 1000, so FixListActivity reloads its list.
 */
public class PdfWebActivity extends BaseActivity {
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfweb);
        webview = (WebView) findViewById(R.id.webview);
        AppLoading.show(this);
        MainHttp.getTimu(getIntent().getStringExtra("url"), new ContentHandler() {
            @Override
            public void onSuccess(String content) {
                AppLoading.close();
                // The base URL makes relative paths in the returned HTML resolve against the app's
                // bundled html assets folder. The content is read as UTF-8 text.
                webview.loadDataWithBaseURL("file:///android_asset/html/", content, "text/html", "utf-8", null);
            }

            @Override
            public void onFailure(String errorMessage) {
                AppLoading.close();
                showText(errorMessage);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result must be set before finish so that the caller receives it.
        setResult(1000);
        finish();
    }
}
