/*
 * OkHttp callback base that hands results to subclasses on the Android main thread. onResponse
 * reads the whole body on the calling thread, then posts one task: HTTP 200 goes to onSuccess, and
 * any other code goes to onFailure with a fixed network-error message. Transport failures take the
 * same failure path.
 */
package com.brirora.ldz.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class ContentHandler implements Callback {
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public abstract void onSuccess(String content);

    public abstract void onFailure(String errorMessage);

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final String body;
        try {
            // The body is read here, before posting, so the blocking read stays off the main
            // thread; a read error is routed to onFailure(Call, IOException).
            body = response.body().string();
        } catch (IOException e) {
            onFailure(call, e);
            return;
        }
        final int code = response.code();
        Log.e("ContentHandler", "MKSun--->"+response);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only exactly 200 succeeds; 201 or 204 also get the failure message.
                if(code == 200) {
                    onSuccess(body);
                }
                else {
                    onFailure("您的网络不给力");
                }
            }
        });
    }

    @Override
    public void onFailure(Call call, IOException e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure("您的网络不给力");
            }
        });
    }
}
