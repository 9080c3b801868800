/*
 * Version-check response: a version string, a download URL and a boxed forced-update flag.
 */
package com.brirora.ldz.model;

/**
 * 版本更新Model
 */
public class VersionInfo extends BaseModel {
    public Version version;

    public static class Version{
        public String version; //版本号
        public String down_url; //更新地址
        public Boolean is_force_update; //是否强制更新
    }
}
