/*
 * Checks an access key pair on a new background thread through an AuthControl and hands the
 * outcome to a callback on the main thread. authInner stores the callback and a new AuthControl.
 * The worker thread then calls checkTopValid and posts a success or failure message to a
 * main-looper Handler, and that Handler invokes the callback. The is…Authed queries read the same
 * AuthControl and report false until authInner has been called.
 */
package com.aliyun.vodplayer.authorize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aliyun.vodplayer.utils.VcPlayerLog;

/**
 * 用来授权的Task
 * 主要完成了播放器相关授权信息的获取以及校验
 */
public class AuthTask {
    private static final String TAG = AuthTask.class.getSimpleName();

    // 鉴权处理函数
    private AuthControl mAuthControl = null;

    // 播放器 内部主线程授权回调
    private AuthCallBack mAuthCallBack = null;

    private static final int WHAT_FAIL = 0;
    private static final int WHAT_SUCCESS = 1;
    /**
     * Bound to the main looper, so onSuccess and onFail run on the main thread whichever thread
     * called authInner.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (mAuthCallBack != null) {
                switch (msg.what) {
                    case WHAT_FAIL:
                        mAuthCallBack.onFail();
                        break;
                    case WHAT_SUCCESS:
                        mAuthCallBack.onSuccess();
                        break;
                }
                // Clearing the shared field makes each callback fire at most once. If authInner
                // runs again before a result arrives, the first message to arrive goes to the
                // newest callback, and the later message finds null and is dropped.
                mAuthCallBack = null;
            }
        }
    };

    /**
     * 播放器内部授权方法，在子线程中校验，结果回调到主线程
     */
    public void authInner(final String AccessKeyId, final String AccessKeySecret, AuthCallBack callBack) {

        mAuthCallBack = callBack;
        mAuthControl = new AuthControl();

        new Thread() {

            public void run() {
                boolean authed = mAuthControl.checkTopValid(AccessKeyId, AccessKeySecret);
                VcPlayerLog.d(TAG, "auth success = " + authed);
                if (authed) {
                    // 授权成功
                    mMainHandler.sendEmptyMessage(WHAT_SUCCESS);
                } else {
                    // 授权失败
                    mMainHandler.sendEmptyMessage(WHAT_FAIL);
                }
            }
        }.start();
    }

    public boolean isPlayerAuthed() {
        return mAuthControl != null ? mAuthControl.isPlayerAuthed() : false;
    }

    public boolean isSoftDecodeAuthed() {
        return mAuthControl != null ? mAuthControl.isSoftDecodeAuthed() : false;
    }

    public boolean isInfoReportAuthed() {
        return mAuthControl != null ? mAuthControl.isInfoReportAuthed() : false;
    }

    public interface AuthCallBack {
        public void onFail();
        public void onSuccess();
    }
}
