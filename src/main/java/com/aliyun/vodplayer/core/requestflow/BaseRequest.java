/*
 * Base for request tasks: get() runs the subclass's runInBackground either on a worker thread or
 * on the caller's thread. The subclass reports back through sendSuccessResult or sendFailResult.
 * In threaded mode each result is wrapped in a Message and posted to a main-looper Handler, so
 * listeners run on the main thread; otherwise the same Message is handled at once on the calling
 * thread. The request id travels in the Message's Bundle under KEY_REQUEST_ID and reaches the
 * listener through innerListener.
 */
package com.aliyun.vodplayer.core.requestflow;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aliyun.vodplayer.core.PlayerProxy;

import java.util.concurrent.ExecutorService;

/**
 * Des:用于所有请求任务的基类，封装了切换子线程，回掉主线程等操作
 */

public abstract class BaseRequest {

    public static final String KEY_REQUEST_ID = "requestId";
    private OnRequestListener outerListener = null;

    public static final int WHAT_FAIL = 0;
    public static final int WHAT_SUCCESS = 1;

    /**
     * Read by get(), getMessage() and dispatchResult(); set it before get() so the work and its
     * result use the same mode.
     */
    private boolean runinThread = true;

    public BaseRequest(OnRequestListener requestListener) {
        this.outerListener = requestListener;
    }


    /**
     * Forwards to the listener passed to the constructor; with a null listener, results are
     * dropped silently.
     */
    private OnRequestListener innerListener = new OnRequestListener() {
        @Override
        public void onSuccess(Object requestInfo, String requestId) {

            if (outerListener != null) {
                outerListener.onSuccess(requestInfo, requestId);
            }
        }

        @Override
        public void onFail(int code, String msg, String requestId) {
            if (outerListener != null) {
                outerListener.onFail(code, msg, requestId);
            }
        }
    };

    public void setRuninThread(boolean runinThread) {
        this.runinThread = runinThread;
    }


    /**
     * 将请求结果分发到主线程
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            dealMsg(msg);

        }
    };

    /**
     * A missing bundle or key gives an empty request id. A what other than WHAT_SUCCESS or
     * WHAT_FAIL reaches no listener. For a failure, arg1 carries the code and obj the message
     * text.
     */
    private void dealMsg(Message msg) {
        Bundle bundle = msg.getData();
        String requestId = "";
        if (bundle != null) {
            requestId = bundle.getString(KEY_REQUEST_ID, "");
        }
        if (msg.what == WHAT_SUCCESS) {

            innerListener.onSuccess(msg.obj, requestId);
        } else if (msg.what == WHAT_FAIL) {
            innerListener.onFail(msg.arg1, (String) msg.obj, requestId);
        }
    }

    public void get() {

        if (runinThread) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    runInBackground();
                }
            };
            // Uses the shared executor when PlayerProxy has one; with none, each request gets its
            // own new thread.
            ExecutorService serivce = PlayerProxy.getExecutorService();
            if (serivce == null) {
                new Thread(task).start();

            } else {
                serivce.execute(task);
            }

        } else {
            // Direct mode: any result sent during runInBackground is delivered to the listener
            // before get() returns.
            runInBackground();
        }
    }

    /**
     * 方法内部实现，子线程耗时操作（发起网络请求）
     */
    public abstract void runInBackground();

    /**
     * 派发成功消息
     */
    public void sendSuccessResult(Object requstInfo, String requestId) {
        Message msg = getMessage();
        msg.what = WHAT_SUCCESS;
        msg.obj = requstInfo;
        Bundle bundle = new Bundle();
        bundle.putString(KEY_REQUEST_ID, requestId);
        msg.setData(bundle);
        dispatchResult(msg);
    }

    /**
     * 派发失败消息
     */
    public void sendFailResult(int code, String msgStr, String requestId) {
        Message msg = getMessage();
        msg.what = WHAT_FAIL;
        msg.arg1 = code;
        msg.obj = msgStr;
        Bundle bundle = new Bundle();
        bundle.putString(KEY_REQUEST_ID, requestId);
        msg.setData(bundle);
        dispatchResult(msg);
    }

    /**
     * obtainMessage takes a pooled message already targeted at the handler; in direct mode the
     * message is never sent, so a plain Message is enough.
     */
    private Message getMessage() {
        Message msg = null;
        if (runinThread) {
            msg = handler.obtainMessage();
        } else {
            msg = new Message();
        }
        return msg;
    }

    /**
     * Threaded mode hops to the main looper, so the listener runs later on the main thread; direct
     * mode calls dealMsg right away on the current thread.
     */
    private void dispatchResult(Message msg) {
        if (runinThread) {
            handler.sendMessage(msg);
        } else {
            dealMsg(msg);
        }
    }


    public interface OnRequestListener<T> {

        void onSuccess(T requestInfo, String requestId);

        void onFail(int code, String msg, String requestId);
    }
}
