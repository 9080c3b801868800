package com.brirora.ldz.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * WebView 与网页之间的桥.
 * 网页一侧是 assets 里的 WebViewJavascriptBridge.js (页面加载完时注入): 网页 callHandler/send 把消息放进队列,
 * 再让 iframe 打开 yy://__QUEUE_MESSAGE__/ ; 这里截住后调用 _fetchQueue(), 网页把队列 (JSON 数组,
 * encodeURIComponent 过) 放在 yy://return/_fetchQueue/ 后面再打开一次. 每条 {handlerName, data, callbackId}
 * 交给 registerHandler 注册的处理器 (没有时交给 setDefaultHandler 的), 处理器的回调把 {responseId, responseData}
 * 送回网页.
 */
public class BridgeWebView extends WebView {

    private static final String TAG = "BridgeWebView";
    private static final String SCHEME = "yy://";
    public static final String RETURN_DATA = "yy://return/_fetchQueue/";
    private static final String JS_FILE = "WebViewJavascriptBridge.js";

    /**
     * Keyed by handlerName; registering the same name again replaces the earlier handler.
     */
    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    /**
     * Starts as DefaultHandler, which answers every unmatched message with an empty string until
     * setDefaultHandler replaces it.
     */
    private BridgeHandler defaultHandler = new DefaultHandler();

    @SuppressLint("SetJavaScriptEnabled")
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needed for the injected script and for every evaluateJavascript call below.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient());
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** 网页以 handlerName 调用时交给 handler. */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        messageHandlers.put(handlerName, handler);
    }

    /** 网页放在 yy://return/_fetchQueue/ 后面的消息队列. */
    private void handlerReturnData(String url) {
        String json = Uri.decode(url.substring(RETURN_DATA.length()));
        try {
            JSONArray messages = new JSONArray(json);
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                // A message without callbackId gets "", and its callback then sends nothing back.
                final String callbackId = message.optString("callbackId", "");
                CallBackFunction response = new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        if (callbackId.isEmpty()) {
                            return;
                        }
                        try {
                            // The reply JSON is turned into a JavaScript string literal by
                            // JSONObject.quote, so _handleMessageFromNative receives a JSON
                            // string, not an object.
                            JSONObject reply = new JSONObject();
                            reply.put("responseId", callbackId);
                            reply.put("responseData", data);
                            // evaluateJavascript, not a javascript: url, so the text is taken as it is (no % decoding).
                            evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(reply.toString()) + ");", null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // A missing handlerName reads as "" and an unknown one finds no entry; both fall
                // back to defaultHandler, and absent data is passed as "".
                BridgeHandler handler = messageHandlers.get(message.optString("handlerName", ""));
                (handler != null ? handler : defaultHandler).handler(message.optString("data", ""), response);
            }
        } catch (Exception e) {
            // The try wraps the whole loop, so one bad message stops the rest of the batch from
            // being dispatched.
            Log.e(TAG, "bad bridge message: " + json, e);
        }
    }

    private void injectBridgeJs() {
        try (InputStream in = getContext().getAssets().open(JS_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; the whole script is
            // buffered before it is evaluated.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // As a javascript: url the line breaks would be dropped and the first // comment would swallow the script.
            evaluateJavascript(out.toString("UTF-8"), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 截住 yy:// 的地址; 页面加载完时注入网页一侧的桥. */
    private class BridgeWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // RETURN_DATA also starts with SCHEME, so it must be tested first, or queue data would
            // only trigger another fetch.
            if (url.startsWith(RETURN_DATA)) {
                handlerReturnData(url);
                return true;
            } else if (url.startsWith(SCHEME)) {
                // The rest of such an address is ignored; it only signals that the page has queued
                // messages.
                evaluateJavascript("WebViewJavascriptBridge._fetchQueue();", null);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload forwards to the string version, so both callback paths
            // share one routing rule.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs on every finished page load, so each new page gets its own copy of the bridge
            // script.
            injectBridgeJs();
        }
    }
}
