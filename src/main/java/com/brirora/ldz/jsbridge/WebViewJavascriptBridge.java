/*
 * Sending contract: data alone, or data plus a response CallBackFunction.
 */
package com.brirora.ldz.jsbridge;

public interface WebViewJavascriptBridge {

    void send(String data);
    void send(String data, CallBackFunction responseCallback);

}
