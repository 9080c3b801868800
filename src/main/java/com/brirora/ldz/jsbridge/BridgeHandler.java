/*
 * Handler receiving a data string together with a CallBackFunction.
 */
package com.brirora.ldz.jsbridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);

}
