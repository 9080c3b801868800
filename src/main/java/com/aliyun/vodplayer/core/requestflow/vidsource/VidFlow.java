/*
 * Supplies the VidSource variant of the network flow, using the source taken from DataSourceProxy
 * at construction for the vid, region, keys, auth info, security token, play domain and HLS token.
 * Its play-info step succeeds at once. Its media-info step sends those values, together with an
 * encrypted client rand, through GetMediaInfoRequest and stores the returned media list for
 * BaseNetFlow's getters. getAliyunMediaInfo then turns that list into qualities, sizes and a
 * duration.
 */
package com.aliyun.vodplayer.core.requestflow.vidsource;

import android.content.Context;

import com.alivc.player.TBMPlayer;
import com.aliyun.vodplayer.core.DataSourceProxy;
import com.aliyun.vodplayer.core.QualityChooser;
import com.aliyun.vodplayer.core.requestflow.BaseNetFlow;
import com.aliyun.vodplayer.core.requestflow.BaseRequest;
import com.aliyun.vodplayer.core.requestflow.datasource.saasrequest.bean.VideoInfo;
import com.aliyun.vodplayer.core.requestflow.mtsrequest.GetMediaInfoRequest;
import com.aliyun.vodplayer.core.requestflow.mtsrequest.bean.MediaListInfo;
import com.aliyun.vodplayer.core.requestflow.mtsrequest.bean.PlayInfo;
import com.aliyun.vodplayer.core.requestflow.mtsrequest.bean.PlayInfoList;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunVidSource;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import java.util.List;

/**
 * VidSource类型的请求流程
 */
public class VidFlow extends BaseNetFlow {

    /**
     * Null when the proxy holds no vid source; every source getter below then returns null, and
     * hasSource reports false.
     */
    private AliyunVidSource mVidSource;

    public VidFlow(Context context, DataSourceProxy dataSourceProxy) {
        super(context);
        this.mVidSource = dataSourceProxy.getVidSource();
    }

    @Override
    public boolean isForceQuality() {

        return mVidSource != null && mVidSource.isFourceQuality();

    }

    @Override
    public String getQuality() {
        // Falls back to "OD" when there is no source or the source has no quality set.
        if (mVidSource == null || mVidSource.getQuality() == null) {
            return "OD";
        }
        return mVidSource.getQuality();
    }

    @Override
    public AliyunMediaInfo getAliyunMediaInfo() {
        // Built fresh on each call; with no media list yet, it is returned without qualities or a
        // duration.
        AliyunMediaInfo mediaInfo = new AliyunMediaInfo();
        PlayInfoList playInfoList = getPlayInfoList();

        if (playInfoList != null) {
            List<PlayInfo> infos = playInfoList.getPlayInfos();
            int duration = 0;
            if (infos != null) {
                // Each entry adds its quality string and size, while duration is overwritten on
                // every pass so the last entry wins: durations 120 then 118 leave 118.
                for (PlayInfo info : infos) {
                    String quality = QualityChooser.getQualityStrMts(info);
                    VcPlayerLog.d("VidFlow", "quality = " + quality);
                    mediaInfo.addQuality(quality, info.getSize());

                    duration = info.getDuration();
                }
            }
            // A null or empty info list still sets the duration to 0.
            mediaInfo.setDuration(duration);
        }
        VideoInfo videoInfo = getVideoInfo();
        if (videoInfo != null) {
            mediaInfo.setTitle(videoInfo.getTitle());
            mediaInfo.setStatus(videoInfo.getStatus());
            mediaInfo.setVideoId(videoInfo.getVideoId());
            mediaInfo.setPostUrl(videoInfo.getCoverURL());
        }

        return mediaInfo;
    }

    private VideoInfo getVideoInfo() {
        return null;
    }

    @Override
    protected boolean hasSource() {
        return mVidSource != null;
    }

    @Override
    protected String getVideoId() {
        if (mVidSource != null) {
            return mVidSource.getVid();
        }

        return null;
    }

    /**
     * This flow has no custom id, so it always returns null.
     */
    @Override
    protected String getCustomId() {
        return null;
    }

    @Override
    protected String getRegion() {
        if (mVidSource != null) {
            return mVidSource.getDomainRegion();
        }
        return null;
    }

    @Override
    protected String getAccessKeyId() {
        if (mVidSource != null) {
            return mVidSource.getAcId();
        }
        return null;
    }

    @Override
    protected String getAccessKeySecret() {
        if (mVidSource != null) {
            return mVidSource.getAcKey();
        }
        return null;
    }

    @Override
    protected String getAuthInfo() {
        if (mVidSource != null) {
            return mVidSource.getAuthInfo();
        }
        return null;
    }

    @Override
    protected String getSecurityToken() {

        if (mVidSource != null) {
            return mVidSource.getStsToken();
        }
        return null;
    }

    @Override
    protected String getPlayDomain() {

        if (mVidSource != null) {

            return mVidSource.getDomain();
        }
        return null;
    }

    protected String getHlsUriToken() {

        if (mVidSource != null) {
            return mVidSource.getHlsUriToken();
        }
        return null;
    }

    @Override
    protected void requestPlayInfo(Context context, OnFlowResultListener onFlowResultListener) {

        // No request is made here; success is reported right away.
        if (onFlowResultListener != null) {
            onFlowResultListener.onSuccess("");
        }

    }

    @Override
    protected void requestMediaInfo(Context context, final OnFlowResultListener onFlowResultListener) {

        String regionId = getRegion();
        String key = this.getAccessKeyId();
        String keySec = this.getAccessKeySecret();
        String authInfo = this.getAuthInfo();
        String securityToken = this.getSecurityToken();
        String playDomain = this.getPlayDomain();
        String vid = this.getVideoId();

        String hlsKeyUri = getHlsUriToken();
        // The raw rand is kept in mClientRand and only its encrypted form goes into the request;
        // on success the raw value is attached to the media list so getClientRand can hand it to
        // the quality chooser.
        mClientRand = TBMPlayer.getClientRand();
        String clientRand = TBMPlayer.getEncryptRand(mClientRand);

        GetMediaInfoRequest getMediaListRequest = new GetMediaInfoRequest(context, regionId, vid, authInfo, key, keySec, securityToken, playDomain, clientRand, hlsKeyUri, new BaseRequest.OnRequestListener<MediaListInfo>() {

            @Override
            public void onSuccess(MediaListInfo mediaListInfo, String requestId) {

                // Storing the list here is what lets getPlayInfoList, getClientRand and
                // getAliyunMediaInfo return data instead of null.
                mMediaListInfo = mediaListInfo;
                mMediaListInfo.setClientRand(mClientRand);
                if (onFlowResultListener != null) {
                    onFlowResultListener.onSuccess(requestId);
                }
            }

            @Override
            public void onFail(int code, String msg, String requestId) {
                if (onFlowResultListener != null) {
                    onFlowResultListener.onFail(code, msg, requestId);
                }
            }
        });
        getMediaListRequest.setRuninThread(isRuninMainThread());

        // Sends the request; the listener then fires on the main thread or on the calling thread,
        // depending on the mode set just above.
        getMediaListRequest.get();

    }
}
