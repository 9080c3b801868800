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
 * encodeURIComponent 过) 放在 yy://return/_fetchQueue/ 后面再打开一次, 由 handlerReturnData 分发:
 * {handlerName, data, callbackId} 交给 registerHandler 注册的处理器 (没有时交给 setDefaultHandler 的),
 * 处理器的回调把 {responseId, responseData} 送回网页; {responseId, responseData} 交给 send 时给的回调.
 */
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {

    private static final String TAG = "BridgeWebView";
    public static final String SCHEME = "yy://";
    public static final String QUEUE_MESSAGE = "yy://__QUEUE_MESSAGE__/";
    public static final String RETURN_DATA = "yy://return/_fetchQueue/";
    private static final String JS_FILE = "WebViewJavascriptBridge.js";

    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient());
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** 网页以 handlerName 调用时交给 handler. */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    @Override
    public void send(String data) {
        send(data, null);
    }

    /** 把 data 发给网页的默认处理器, 网页的回复交给 responseCallback. */
    @Override
    public void send(String data, CallBackFunction responseCallback) {
        try {
            JSONObject message = new JSONObject();
            message.put("data", data);
            if (responseCallback != null) {
                String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
                responseCallbacks.put(callbackId, responseCallback);
                message.put("callbackId", callbackId);
            }
            dispatchToPage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatchToPage(JSONObject message) {
        loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(message.toString()) + ");");
    }

    /** 网页放在 yy://return/_fetchQueue/ 后面的消息队列. */
    public void handlerReturnData(String url) {
        String json = Uri.decode(url.substring(RETURN_DATA.length()));
        try {
            JSONArray messages = new JSONArray(json);
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                String responseId = message.optString("responseId", "");
                if (!responseId.isEmpty()) {
                    CallBackFunction function = responseCallbacks.remove(responseId);
                    if (function != null) {
                        function.onCallBack(message.optString("responseData", ""));
                    }
                    continue;
                }
                final String callbackId = message.optString("callbackId", "");
                CallBackFunction response = new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        if (callbackId.isEmpty()) {
                            return;
                        }
                        try {
                            JSONObject reply = new JSONObject();
                            reply.put("responseId", callbackId);
                            reply.put("responseData", data);
                            dispatchToPage(reply);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                BridgeHandler handler = messageHandlers.get(message.optString("handlerName", ""));
                if (handler == null) {
                    handler = defaultHandler;
                }
                if (handler != null) {
                    handler.handler(message.optString("data", ""), response);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "bad bridge message: " + json, e);
        }
    }

    private void injectBridgeJs() {
        try (InputStream in = getContext().getAssets().open(JS_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            loadUrl("javascript:" + out.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 截住 yy:// 的地址; 页面加载完时注入网页一侧的桥. */
    public class BridgeWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(RETURN_DATA)) {
                handlerReturnData(url);
                return true;
            } else if (url.startsWith(SCHEME)) {
                loadUrl("javascript:WebViewJavascriptBridge._fetchQueue();");
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            injectBridgeJs();
        }
    }
}
