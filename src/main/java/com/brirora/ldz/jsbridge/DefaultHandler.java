package com.brirora.ldz.jsbridge;

/**
 * 网页调用了没有注册的处理器 (或用 send 不指定处理器) 时的处理: 不做事, 回一个空串.
 */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
