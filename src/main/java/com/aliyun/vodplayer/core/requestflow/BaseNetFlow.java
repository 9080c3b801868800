/*
 * Drives a two-step network flow for a video source: request() asks the subclass for play info,
 * and only after that succeeds asks it for media info. The final success, or a failure from either
 * step, goes to the outer flow listener. Subclasses supply the credentials and the two request
 * steps. The media list they store in mMediaListInfo later supplies the play-info list, the client
 * rand and the quality chooser.
 */
package com.aliyun.vodplayer.core.requestflow;

import android.content.Context;

import com.aliyun.vodplayer.core.QualityChooser;
import com.aliyun.vodplayer.core.requestflow.mtsrequest.bean.MediaListInfo;
import com.aliyun.vodplayer.core.requestflow.mtsrequest.bean.PlayInfoList;
import com.aliyun.vodplayer.core.requestflow.vidsource.VidFlow;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import java.lang.ref.WeakReference;

public abstract class BaseNetFlow extends BaseFlow {

    private static final String TAG = BaseNetFlow.class.getSimpleName();

    /**
     * Filled by a subclass's media-info step and null until that step succeeds, so the getters
     * below return null before then.
     */
    protected MediaListInfo mMediaListInfo;
    protected String mClientRand;

    /**
     * Held weakly so the flow does not keep the context alive; get() can therefore yield null, and
     * that null is passed straight to the subclass request methods.
     */
    private WeakReference<Context> mContextWeak;


    public BaseNetFlow(Context context) {
        this.mContextWeak = new WeakReference<>(context);
    }

    @Override
    public void request() {
        // The media-info step starts only from this success callback, so a failed play-info step
        // ends the flow with one onFail and no second request.
        requestPlayInfo(mContextWeak.get(), new OnFlowResultListener() {
            @Override
            public void onSuccess(String requestId) {
                setBusinessId();
                requestMediaInfo();
            }

            @Override
            public void onFail(int code, String msg, String requestId) {
                if (mOutFlowListener != null) {
                    mOutFlowListener.onFail(code, msg, requestId);
                }
            }
        });

    }

    private void setBusinessId() {
    }

    /**
     * Last step of the flow: its success or failure is what the outer listener finally sees, and
     * both are dropped when no outer listener is set.
     */
    private void requestMediaInfo() {
        requestMediaInfo(mContextWeak.get(), new OnFlowResultListener() {
            @Override
            public void onSuccess(String requestId) {
                if (mOutFlowListener != null) {
                    mOutFlowListener.onSuccess(requestId);
                }
            }

            @Override
            public void onFail(int code, String msg, String requestId) {
                if (mOutFlowListener != null) {
                    mOutFlowListener.onFail(code, msg, requestId);
                }
            }
        });
    }

    @Override
    public QualityChooser createQualityChooser() {

        PlayInfoList playInfoList = this.getPlayInfoList();
        String clientRand = getClientRand();
        VcPlayerLog.w("dev1018", "playInfoList = " + playInfoList
                + " , clientRand = " + clientRand);
        // VidFlow results come from the media-info request, so its chooser is built with
        // InfoFrom.Mts; every other flow uses the two-argument constructor. Called before media
        // info arrives, both the list and the rand passed in are null.
        if (this instanceof VidFlow) {
            VcPlayerLog.w("dev1022", "createQualityChooser = VidFlow");
            return new QualityChooser(playInfoList, clientRand, QualityChooser.InfoFrom.Mts);

        } else {

            VcPlayerLog.w("dev1022", "createQualityChooser = otherFlow");
            return new QualityChooser(playInfoList, clientRand);
        }
    }

    protected PlayInfoList getPlayInfoList() {

        if (mMediaListInfo != null) {
            return mMediaListInfo.getPlayInfoList();
        }
        return null;
    }

    /**
     * Reads the rand stored on the media list rather than mClientRand, so it stays null until a
     * media list has been saved with it.
     */
    protected String getClientRand() {

        if (mMediaListInfo != null) {
            return mMediaListInfo.getClientRand();
        }

        return null;
    }

    protected abstract String getCustomId();

    protected abstract String getRegion();

    protected abstract String getAccessKeyId();

    protected abstract String getAccessKeySecret();

    protected abstract String getAuthInfo();

    protected abstract String getSecurityToken();

    protected abstract String getVideoId();

    protected abstract String getPlayDomain();

    /**
     * An implementation must call one of the listener's methods, or request() never moves on to
     * the media-info step or reports an outcome.
     */
    protected abstract void requestPlayInfo(Context context, OnFlowResultListener onFlowResultListener);

    protected abstract void requestMediaInfo(Context context, OnFlowResultListener onFlowResultListener);

}
