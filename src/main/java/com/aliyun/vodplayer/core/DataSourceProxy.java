/*
 * Holds up to four independent playback sources: a data source, a play-auth, a vid source and a
 * local source, each set and read through its own accessor. Setting one never clears another, so
 * several can be present at once. The isUse… checks and getVideoId only test which fields are
 * non-null.
 */
package com.aliyun.vodplayer.core;

import com.aliyun.vodplayer.media.AliyunDataSource;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVidSource;

/**
 *  A proxy class to process AliyunDataSource, AliyunPlayAuth, AliyunVidSource and AliyunLocalSource.
 */

public class DataSourceProxy {

    /**
     * Source used when playing a remote resource through AliyunDataSource.
     */
    private AliyunDataSource mDataSource;

    /**
     * 点播授权信息 When playing a remote resource through AliyunPlayAuth ,
     * it is used to specify the resource to be played.
     */
    private AliyunPlayAuth mAuthInfo;

    /**
     * Vid源
     */
    private AliyunVidSource mVidSource;

    /**
     * 本地资源源
     */
    private AliyunLocalSource mLocalSource;

    public void setDataSource(AliyunDataSource dataSource) {
        this.mDataSource = dataSource;
    }

    public void setAuthInfo(AliyunPlayAuth authInfo) {
        mAuthInfo = authInfo;
    }

    public void setLocalSource(AliyunLocalSource localSource) {
        this.mLocalSource = localSource;
    }

    /**
     * The vid source has no isUse… check, and neither hasSetSource nor getVideoId looks at it.
     */
    public void setVidSource(AliyunVidSource vidSource) {
        this.mVidSource = vidSource;
    }

    public boolean isUseDataSource() {
        return mDataSource != null;
    }

    public boolean isUseAuthInfo() {
        return mAuthInfo != null;
    }

    public boolean isUseLocalSource() {
        return mLocalSource != null;
    }

    /**
     * Only the auth, data and local sources count, so a null proxy or one holding just a vid
     * source reports false.
     */
    public static boolean hasSetSource(DataSourceProxy dataSourceProxy) {
        return dataSourceProxy != null
                && (dataSourceProxy.isUseAuthInfo()
                || dataSourceProxy.isUseDataSource()
                || dataSourceProxy.isUseLocalSource());
    }

    public AliyunDataSource getDataSource() {
        return mDataSource;
    }

    public AliyunPlayAuth getAuthInfo() {
        return mAuthInfo;
    }

    public AliyunVidSource getVidSource() {
        return mVidSource;
    }

    public AliyunLocalSource getLocalSource() {
        return mLocalSource;
    }

    /**
     * The play-auth wins over the data source when both are set; a vid or local source on its own
     * yields null.
     */
    public String getVideoId() {
        if (isUseAuthInfo()) {
            return mAuthInfo.getVideoId();
        }

        if (isUseDataSource()) {
            return  mDataSource.getVideoId();
        }

        return null;
    }
}
