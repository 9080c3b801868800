/*
 * OkHttp callback base that, like ContentHandler, reads the body off the main thread and delivers
 * the result on it, but also checks the JSON envelope. A 200 response whose status field is 0
 * reaches onSuccess with the raw body. Other statuses, HTTP errors, malformed JSON and transport
 * failures all reach onFailure(String).
 */
package com.brirora.ldz.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseHandler implements Callback {
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public abstract void onSuccess(String content);

    public abstract void onFailure(String errorMessage);

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final String body;
        try {
            body = response.body().string();
        } catch (IOException e) {
            onFailure(call, e);
            return;
        }
        final int code = response.code();
        // 日志单条长度有限，分段输出
        if (body.length() > 2000) {
            // Long bodies are logged in 2000-character chunks: a 4500-character body logs
            // [0,2000), [2000,4000) and [4000,4500). A body of exactly 2000 characters takes the
            // single-line branch.
            for (int i = 0; i < body.length(); i += 2000) {
                if (i + 2000 < body.length())
                    Log.e("Tag" , body.substring(i, i + 2000));
                else
                    Log.e("Tag" , body.substring(i, body.length()));
            }
        } else {
            Log.e("Tag" , body);
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(code == 200) {
                    try{
                        JSONObject jsonObject = new JSONObject(body);
                        // result is read before status, so a body with no result key throws and
                        // ends as the network message even when status is 0.
                        String result = jsonObject.getString("result");
                        int status = jsonObject.getInt("status");
                        switch(status) {
                            case 0:
                                onSuccess(body);
                                break;
                            // Statuses 7 and 8 both map to the not-logged-in message; 80 puts the
                            // not-purchased message in front of the server's result text.
                            case 7:
                            case 8:
                                onFailure("未登录");
                                break;
                            case 80:
                                onFailure("未购买"+result);
                                break;
                            default:
                                onFailure(result);
                                break;
                        }
                    }
                    catch (JSONException e){
                        Log.e("ResponseHandler","MKSun-->"+e.toString());
                        onFailure("您的网络不给力");
                    }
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
