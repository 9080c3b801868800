/*
 * Listener with one method that receives a tag string.
 */
package com.brirora.ldz.jsbridge;

public interface WebViewJavaScriptFunction {
    void onJsFunctionCalled(String tag);
}
