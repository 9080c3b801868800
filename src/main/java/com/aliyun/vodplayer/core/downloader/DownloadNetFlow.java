/*
 * Prepares a video for download in two network steps and reports the outcome to an
 * OnDownloadFlowListener. get() parses the play auth and requests the video's download config,
 * then maps the returned download mode to a quality-choosing priority. It then runs a BaseFlow to
 * fetch media info. When that flow succeeds, the media info and a QualityChooser are kept so that
 * getDownloadInfos can build one DownloadMediaInfo per matching stream. Callers set the listener,
 * call get(), and call getDownloadInfos only after onSuccess. The runinThread flag is passed to
 * both requests, and subclasses supply refreshPlayAuth for the start flow.
 */
package com.aliyun.vodplayer.core.downloader;

import android.content.Context;

import com.alivc.player.AliyunErrorCode;
import com.alivc.player.TBMPlayer;
import com.aliyun.vodplayer.core.QualityChooser;
import com.aliyun.vodplayer.core.downloader.bean.DownloadMediaInfo;
import com.aliyun.vodplayer.core.downloader.bean.VideoConfig;
import com.aliyun.vodplayer.core.downloader.request.GetVideoConfigRequest;
import com.aliyun.vodplayer.core.requestflow.BaseFlow;
import com.aliyun.vodplayer.core.requestflow.BaseRequest;
import com.aliyun.vodplayer.core.requestflow.authinfo.bean.AuthPlayInfo;
import com.aliyun.vodplayer.core.requestflow.mtsrequest.bean.PlayInfo;
import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载流程控制基类
 * 提供resquest、responce流程控制。
 */
public abstract class DownloadNetFlow {

    /**
     * Passed to both the config request and the BaseFlow so that both follow the same threading.
     * It is set through setRuninMainThread and defaults to true.
     */
    private boolean runinThread = true;
    private BaseFlow baseFlow;
    /**
     * This field and mAliyunMediaInfo are set only in the BaseFlow success callback, and
     * getDownloadInfos reads both of them.
     */
    private QualityChooser mQualityChooser;
    /**
     * The default priority is kept when the download mode is not "off" but is neither
     * "on-encryption" nor "on-normal".
     */
    private QualityChooser.ChoosePriority choosePriority = QualityChooser.ChoosePriority.EncryptionNormal;
    private OnDownloadFlowListener onDownloadFlowListener;
    private AliyunMediaInfo mAliyunMediaInfo;
    private String downloadMode;
    /**
     * The context is held weakly, so get() may yield null here, and that null is passed on to
     * getDescription and to the requests.
     */
    private WeakReference<Context> mContextWeak;
    private AliyunPlayAuth mPlayAuth;
    private FlowType mAuthFlowType;

    /**
     * Only stores its arguments; no request starts until get() is called.
     */
    public DownloadNetFlow(Context context, AliyunPlayAuth mPlayAuth, FlowType flowType) {
        mContextWeak = new WeakReference<Context>(context);
        this.mPlayAuth = mPlayAuth;
        this.mAuthFlowType = flowType;
    }

    public void setRuninMainThread(boolean flag) {
        this.runinThread = flag;
    }

    public void get() {
        // With a null play auth nothing happens, and the listener receives no callback.
        if (mPlayAuth != null) {
            downloadByDataSource();
        }
    }

    private void downloadByDataSource() {
        AuthPlayInfo authPlayInfo = AuthPlayInfo.getAuthPlayInfo(mPlayAuth);
        if (authPlayInfo == null) {
            // A play auth that cannot be parsed fails with an empty request id, because no request
            // was sent.
            if (onDownloadFlowListener != null) {
                Context context = mContextWeak.get();
                onDownloadFlowListener.onFail(AliyunErrorCode.ALIVC_ERROR_PLAYAUTH_PARSE_FAILED.getCode(),
                        AliyunErrorCode.ALIVC_ERROR_PLAYAUTH_PARSE_FAILED.getDescription(context), "");
            }
            return;
        }
        GetVideoConfigRequest getVideoHttpRequest = new GetVideoConfigRequest(mContextWeak.get(),
                authPlayInfo.getAuthInfo(), authPlayInfo.getAccessKeyId(), authPlayInfo.getAccessKeySecret(),
                authPlayInfo.getRegion(), authPlayInfo.getSecurityToken(),
                mPlayAuth.getVideoId(), new BaseRequest.OnRequestListener<VideoConfig>() {

            @Override
            public void onSuccess(VideoConfig requestInfo, String requestId) {

                // Mode mapping: "off" ends in a no-permission failure, "on-encryption" gives
                // EncryptionOnly, "on-normal" gives NormalOnly, and any other value keeps the
                // current priority. Every non-off mode is given to TBMPlayer before the media info
                // request begins.
                downloadMode = requestInfo.getDownloadMode();
                VcPlayerLog.d("downloadMode", " downloadMode = " + downloadMode);
                if (!downloadMode.equals("off")) {
                    if (downloadMode.equals("on-encryption")) {
                        choosePriority = QualityChooser.ChoosePriority.EncryptionOnly;
                    } else if (downloadMode.equals("on-normal")) {
                        choosePriority = QualityChooser.ChoosePriority.NormalOnly;
                    }
                    TBMPlayer.setDownloadMode(downloadMode);
                    requestDownloadMediaInfo();
                } else if (onDownloadFlowListener != null) {
                    Context context = mContextWeak.get();
                    onDownloadFlowListener.onFail(AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_PERMISSION.getCode(),
                            AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_PERMISSION.getDescription(context), requestId);
                }
            }

            @Override
            public void onFail(int errorCode, String message, String requestId) {
                if (onDownloadFlowListener != null) {
                    onDownloadFlowListener.onFail(errorCode, message, requestId);
                }
            }
        });
        // Threading must be set before get(), because get() sends the request.
        getVideoHttpRequest.setRuninThread(runinThread);
        getVideoHttpRequest.get();

    }

    /**
     * Returns null until the config request has succeeded.
     */
    public String getDownloadMode() {
        return downloadMode;
    }

    public QualityChooser.ChoosePriority getChoosePriority() {
        return choosePriority;
    }

    /**
     * Called only in the start flow, and its result replaces mPlayAuth before the BaseFlow is
     * built. isEncript is true exactly when getIsEncripted() returns 1.
     */
    abstract public AliyunPlayAuth refreshPlayAuth(String vid, String quality, String format, String title, boolean isEncript);

    private void requestDownloadMediaInfo() {
        if (mPlayAuth != null) {
            // The prepare flow uses the current auth as it is, while the start flow refreshes it
            // first with the same vid, quality, format and title.
            if (mAuthFlowType == FlowType.prepare) {
                baseFlow = BaseFlow.create(mContextWeak.get(), mPlayAuth);
            } else if (mAuthFlowType == FlowType.start) {
                mPlayAuth = refreshPlayAuth(mPlayAuth.getVideoId(), mPlayAuth.getQuality(), mPlayAuth.getFormat(), mPlayAuth.getTitle(), mPlayAuth.getIsEncripted() == 1);
                baseFlow = BaseFlow.create(mContextWeak.get(), mPlayAuth);
            }
        }
        baseFlow.setOnFlowResultListener(new BaseFlow.OnFlowResultListener() {
            @Override
            public void onSuccess(String requestId) {
                // The results are stored before the listener is notified, so the listener's
                // onSuccess can already call getDownloadInfos.
                mAliyunMediaInfo = baseFlow.getAliyunMediaInfo();
                mQualityChooser = baseFlow.createQualityChooser();
                if (onDownloadFlowListener != null) {
                    onDownloadFlowListener.onSuccess(requestId);
                }
            }

            @Override
            public void onFail(int errorCode, String message, String requestId) {
                if (onDownloadFlowListener != null) {
                    onDownloadFlowListener.onFail(errorCode, message, requestId);
                }
            }
        });
        baseFlow.setRuninMainThread(runinThread);
        baseFlow.request();
    }

    public void setOnDownloadFlowListener(OnDownloadFlowListener onDownloadFlowListener) {
        this.onDownloadFlowListener = onDownloadFlowListener;
    }

    public List<DownloadMediaInfo> getDownloadInfos() {
        // Keeps only the play infos allowed by choosePriority, and returns null rather than an
        // empty list when none match.
        List<PlayInfo> playInfos = mQualityChooser.getMatchPlayInfo(choosePriority);
        if (playInfos == null || playInfos.isEmpty()) {
            return null;
        }
        List<DownloadMediaInfo> downloadMediaInfos = new ArrayList<>();
        for (PlayInfo playInfo : playInfos) {
            String rand = playInfo.getRand();
            String plainText = playInfo.getPlainText();
            // The same client rand from the chooser is combined with each stream's rand, once with
            // its plain text to get the key and once with an empty string to get the circle count.
            String cipherText = mQualityChooser.getClientRand();
            String key = TBMPlayer.getKey(cipherText, rand, plainText);

            int circleCount = TBMPlayer.getCircleCount(cipherText, rand, "");
            DownloadMediaInfo downloadMediaInfo = new DownloadMediaInfo();
            downloadMediaInfo.setCircleCount(circleCount);
            downloadMediaInfo.setKey(key);
            downloadMediaInfo.setDownloadUrl(playInfo.getURL());

            // Each entry starts with progress 0, no save path and Prepare status. Its title, cover
            // and vid come from the media info and are shared by all entries, while quality,
            // format, duration and size come from the stream.
            AliyunDownloadMediaInfo outMediaInfo = new AliyunDownloadMediaInfo();
            outMediaInfo.setProgress(0);
            outMediaInfo.setSavePath(null);
            outMediaInfo.setStatus(AliyunDownloadMediaInfo.Status.Prepare);
            outMediaInfo.setQuality(QualityChooser.getQualityStr(playInfo));
            outMediaInfo.setFormat(playInfo.getFormat());
            outMediaInfo.setDuration(playInfo.getDuration());
            outMediaInfo.setSize(playInfo.getSize());
            outMediaInfo.setCoverUrl(mAliyunMediaInfo.getPostUrl());
            outMediaInfo.setTitle(mAliyunMediaInfo.getTitle());
            outMediaInfo.setVid(mAliyunMediaInfo.getVideoId());
            // The encryption flag is stored as an int: 1 for an encrypted stream and 0 otherwise.
            outMediaInfo.setEncripted(playInfo.isEncryption() ? 1 : 0);
            VcPlayerLog.d("aa", "downloadNetFlow ..title = " + outMediaInfo.getTitle());
            downloadMediaInfo.setOutMediaInfo(outMediaInfo);
            downloadMediaInfos.add(downloadMediaInfo);
        }
        return downloadMediaInfos;
    }

    /**
     * Receives exactly one of these calls per flow, and the request id is passed through from
     * whichever request ended it.
     */
    public interface OnDownloadFlowListener {
        void onSuccess(String requestId);

        void onFail(int errorCode, String message, String requestId);
    }

    /**
     * Chooses in requestDownloadMediaInfo whether the play auth is used as given or refreshed
     * first.
     */
    public enum FlowType {
        prepare,//prepare的流程
        start//开始下载的流程
    }
}
