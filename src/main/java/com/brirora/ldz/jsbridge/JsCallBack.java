package com.brirora.ldz.jsbridge;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * 处理js回调
 */
public class JsCallBack {
    private WebView mWebView;

    public JsCallBack(WebView webView){
        this.mWebView = webView;
    }
    /**
     * js控制禁止touch event事件
     * requestDisallowInterceptTouchEvent会告诉父view不要去拦截自己的触摸事件。
     */
    @JavascriptInterface
    public void  requestEvent(final boolean isRequestDisallow){
        // JavaScript-interface methods run on a WebView background thread, not the main thread, so
        // the change is posted to the main thread. True asks the parent not to intercept this
        // view's touches.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.requestDisallowInterceptTouchEvent(isRequestDisallow);
            }
        });
        Log.e("Tag" , "requestEvent="+isRequestDisallow);
    }
}
