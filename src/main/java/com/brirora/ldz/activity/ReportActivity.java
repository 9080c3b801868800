/*
 * Shows the day, week or month report page for this device in a BridgeWebView, switched by three
 * radio buttons. initData picks the first page from the intent extra type and checks the matching
 * button before initLayout attaches the listeners, so that initial check does not load the page a
 * second time. The loading overlay is shown before each load and closed by the WebChromeClient
 * when progress reaches 100. onDestroy detaches the web view and tears it down.
 */
package com.brirora.ldz.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.brirora.ldz.R;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.jsbridge.BridgeWebView;
import com.brirora.ldz.jsbridge.DefaultHandler;
import com.brirora.ldz.widget.AppLoading;

public class ReportActivity extends BaseActivity {
    private BridgeWebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        initData();
        initLayout();
    }

    private void initData() {
        AppLoading.show(this);
        webview = (BridgeWebView) findViewById(R.id.webview);
        webview.setDefaultHandler(new DefaultHandler());
        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only full progress closes the overlay; a load that never reaches 100 leaves it
                // showing.
                if (newProgress == 100) {
                    AppLoading.close();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Type 0 (also the default when the extra is absent) and type 1 both open the day report;
        // any value outside 0 to 3 checks no button and loads nothing, so the overlay stays up.
        switch (getIntent().getIntExtra("type", 0)) {
            case 1:
            case 0:
                ((RadioButton) findViewById(R.id.title1)).setChecked(true);
                // Each report URL carries MainHttp.deviceId as its query parameter.
                webview.loadUrl("https://api.app-server.example/app/api/report/dayReport?deviceId=" + MainHttp.deviceId);
                break;
            case 2:
                ((RadioButton) findViewById(R.id.title2)).setChecked(true);
                webview.loadUrl("https://api.app-server.example/app/api/report/weekReport?deviceId=" + MainHttp.deviceId);
                break;
            case 3:
                ((RadioButton) findViewById(R.id.title3)).setChecked(true);
                webview.loadUrl("https://api.app-server.example/app/api/report/monthReport?deviceId=" + MainHttp.deviceId);
                break;
        }
    }

    /**
     * Each listener acts only on becoming checked, because unchecking a button fires its listener
     * too.
     */
    private void initLayout() {
        ((RadioButton) findViewById(R.id.title1)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppLoading.show(ReportActivity.this);
                    webview.loadUrl("https://api.app-server.example/app/api/report/dayReport?deviceId=" + MainHttp.deviceId);
                }
            }
        });
        ((RadioButton) findViewById(R.id.title2)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppLoading.show(ReportActivity.this);
                    webview.loadUrl("https://api.app-server.example/app/api/report/weekReport?deviceId=" + MainHttp.deviceId);
                }
            }
        });
        ((RadioButton) findViewById(R.id.title3)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppLoading.show(ReportActivity.this);
                    webview.loadUrl("https://api.app-server.example/app/api/report/monthReport?deviceId=" + MainHttp.deviceId);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is detached from its parent before destroy; then loading is stopped and
        // JavaScript disabled so no page code runs during teardown.
        ViewParent parent = webview.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webview);
        }
        webview.stopLoading();
        webview.getSettings().setJavaScriptEnabled(false);
        webview.clearHistory();
        webview.removeAllViews();
        webview.destroy();
    }
}
