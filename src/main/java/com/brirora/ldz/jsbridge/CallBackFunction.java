/*
 * Single-method callback that receives a string of data.
 */
package com.brirora.ldz.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
