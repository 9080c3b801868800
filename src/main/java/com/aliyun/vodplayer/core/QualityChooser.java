/*
 * Picks which entry of a PlayInfoList to play, by quality rank and by encrypted or unencrypted
 * stream. Each entry gets a rank from 0 to 6 (FD up to OD): for Saas it comes from its definition
 * string, and for Mts from its activity name and then its getMaxWH size. The string-and-priority
 * getMatchPlayInfo either uses the requested quality as given or steps outward from it through
 * qualityOffsets to the nearest rank present. It records that quality as current and returns the
 * best-format entry at that rank. The list form instead keeps one entry per definition, and the
 * static helpers turn single entries into quality labels.
 */
package com.aliyun.vodplayer.core;

import android.text.TextUtils;

import com.aliyun.vodplayer.core.requestflow.mtsrequest.bean.PlayInfo;
import com.aliyun.vodplayer.core.requestflow.mtsrequest.bean.PlayInfoList;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 播放之前选择清晰度
 */

public class QualityChooser {
    private static final String TAG = QualityChooser.class.getSimpleName();

    /**
     * 从这两个平台选清晰度
     */
    public enum InfoFrom {
        /**
         * Mts ranks entries by activity name and then by size; Saas ranks them by their definition
         * string.
         */
        Mts,
        Saas;
    }

    /**
     * 选择策略
     */
    public enum ChoosePriority {
        /**
         * NormalOnly looks only at unencrypted entries and EncryptionOnly only at encrypted ones.
         * EncryptionNormal tries encrypted entries first and falls back to unencrypted ones.
         */
        NormalOnly,
        EncryptionOnly,
        EncryptionNormal
    }

    /**
     * 查找可用清晰度时依次尝试的偏移量
     */
    private static final int[] qualityOffsets = new int[6 * 2 + 1];
    /**
     * 所有支持的清晰度顺序排列
     */
    private static final int i_fd = 0;
    private static final int i_ld = 1;
    private static final int i_sd = 2;
    private static final int i_hd = 3;
    private static final int i_2k = 4;
    private static final int i_4k = 5;
    private static final int i_od = 6;
    /**
     * Rank for labels, names and sizes that match no known quality; getSupportQualities leaves it
     * out.
     */
    private static final int i_unknow = -1;

    /**
     * 所有支持的清晰度字符串列表
     */
    private static final String[] quality_index = {"FD", "LD", "SD", "HD", "2K", "4K", "OD"};

    // 偏移量顺序：0, -1, +1, -2, +2 ... 选取清晰度时按此优先级
    static {
        // The stored values are the offsets 0, -1, +1, -2, +2 … -6, +6, tried in that order, so at
        // equal distance the lower quality wins. Example: asking for HD (3) when only LD (1) and
        // 4K (5) exist tries 3, 2 and 4, then finds 1 and settles on LD.
        qualityOffsets[0] = i_fd;
        qualityOffsets[1] = i_unknow;
        qualityOffsets[2] = i_ld;
        qualityOffsets[3] = -2;
        qualityOffsets[4] = i_sd;
        qualityOffsets[5] = -3;
        qualityOffsets[6] = i_hd;
        qualityOffsets[7] = -4;
        qualityOffsets[8] = i_2k;
        qualityOffsets[9] = -5;
        qualityOffsets[10] = i_4k;
        qualityOffsets[11] = -6;
        qualityOffsets[12] = i_od;
    }

    private PlayInfoList mPlayInfoList; // 所有的清晰度
    private String mClientRand; // 客户端随机数
    /**
     * Stays OD until a selection succeeds. getMatchPlayInfo overwrites it with the chosen label
     * even when no entry with that label is found afterwards.
     */
    private String currentQualityStr = "OD"; // 当前清晰度的字符串（一些特殊计算后的实际清晰度）

    private InfoFrom mInfoFrom = null; // 清晰度来源

    /**
     * 构造函数
     * @param playInfoList 所有播放源
     * @param clientRand 客户端随机数
     * @param from 清晰度来源
     */
    public QualityChooser(PlayInfoList playInfoList, String clientRand, InfoFrom from) {
        this.mPlayInfoList = playInfoList;
        this.mClientRand = clientRand;
        this.mInfoFrom = from;
    }

    /**
     * The two-argument form ranks entries by definition string (Saas).
     */
    public QualityChooser(PlayInfoList playInfoList, String clientRand) {
        this(playInfoList, clientRand, InfoFrom.Saas);
    }

    public String getClientRand() {
        return mClientRand;
    }

    public String getCurrentQuality() {
        return currentQualityStr;
    }

    /**
     * 按 EncryptionNormal 策略选取播放源
     */
    public PlayInfo getMatchPlayInfo(String qualityStr, boolean isQualityNomal) {
        return getMatchPlayInfo(qualityStr, isQualityNomal, ChoosePriority.EncryptionNormal);
    }


    /**
     * 每种清晰度选出一个播放源
     * @param priority  NormalOnly，EncryptionOnly，EncryptionNormal
     * @return 匹配的播放源列表，没有时返回null
     */
    public List<PlayInfo> getMatchPlayInfo(ChoosePriority priority) {

        if (mPlayInfoList == null) {
            VcPlayerLog.w(TAG, "mPlayInfoList == null");
            return null;
        }

        List<PlayInfo> playInfos = mPlayInfoList.getPlayInfos(); // 所有清晰度列表

        if (playInfos == null) {
            VcPlayerLog.w(TAG, "playInfos == null");
            return null;
        }

        boolean encryption =  priority == ChoosePriority.EncryptionNormal
                || priority == ChoosePriority.EncryptionOnly;

        boolean normal = priority == ChoosePriority.EncryptionNormal
                || priority == ChoosePriority.NormalOnly;


        /**
         * 存放所有匹配优先级
         */
        List<PlayInfo> matchPriorityNormalList = new ArrayList<>();
        List<PlayInfo> matchPriorityEncryptList = new ArrayList<>();
        Map<String, PlayInfo> finalPlayInfoEncryptMap = new HashMap<>();
        Map<String, PlayInfo> finalPlayInfoNormalMap = new HashMap<>();
        Map<String, PlayInfo> finalPlayInfoMap = new HashMap<>();

        /**
         * 筛选出所有匹配的
         */
        for (PlayInfo playInfo : playInfos) {
            // Each entry lands in at most one list, and entries the priority excludes are dropped
            // here, so with EncryptionOnly the normal list stays empty.
            if (playInfo.isEncryption() && encryption) {
                matchPriorityEncryptList.add(playInfo);
            } else if (!playInfo.isEncryption() && normal) {
                matchPriorityNormalList.add(playInfo);
            }
        }

        /**
         * 每种清晰度只保留一个播放源
         */

        for (PlayInfo finalInfo : matchPriorityEncryptList) {
            // Per definition, an m3u8 entry once held is never replaced, while any other held
            // entry is replaced by each later one. The map therefore ends with an m3u8 entry if
            // one exists and otherwise with the last entry seen. Keys are the raw definition
            // strings, not ranks.
            PlayInfo mapInfo = finalPlayInfoEncryptMap.get(finalInfo.getDefinition());

            if (mapInfo != null) { // 如果已经存在当前清晰度
                if (mapInfo.getFormat().equalsIgnoreCase("m3u8")) {
                    // 已有m3u8时保留
                    continue;
                } else {
                    finalPlayInfoEncryptMap.put(finalInfo.getDefinition(), finalInfo);
                }
            } else {
                finalPlayInfoEncryptMap.put(finalInfo.getDefinition(), finalInfo);
            }
        }

        // Same rule as the encrypted loop, applied to unencrypted entries.
        for (PlayInfo finalInfo : matchPriorityNormalList) {
            PlayInfo mapInfo = finalPlayInfoNormalMap.get(finalInfo.getDefinition());

            if (mapInfo != null) { // 如果已经存在当前清晰度
                if (mapInfo.getFormat().equalsIgnoreCase("m3u8")) {
                    // 已有m3u8时保留
                    continue;
                } else {
                    finalPlayInfoNormalMap.put(finalInfo.getDefinition(), finalInfo);
                }
            } else {
                finalPlayInfoNormalMap.put(finalInfo.getDefinition(), finalInfo);
            }
        }

        // 加密源覆盖同清晰度的普通源
        finalPlayInfoMap.putAll(finalPlayInfoNormalMap);
        // Added after the normal map, so encrypted entries replace unencrypted ones of the same
        // definition. The returned order follows HashMap iteration, not quality.
        finalPlayInfoMap.putAll(finalPlayInfoEncryptMap);
        Collection<PlayInfo> collection = finalPlayInfoMap.values();

        // An empty map, for example when no entry passes the priority filter, gives null rather
        // than an empty list.
        if (collection != null && !collection.isEmpty()) {
            List<PlayInfo> finalPlayInfoList = new ArrayList<>(collection);
            return finalPlayInfoList;
        } else {
            return null;
        }
    }

    /**
     * Returns the list held by the PlayInfoList as it is, which may be null, with no priority
     * filtering.
     */
    public List<PlayInfo> getAllPlayInfo() {

        if (mPlayInfoList == null) {
            VcPlayerLog.w(TAG, "mPlayInfoList == null");
            return null;
        }

        List<PlayInfo> playInfos = mPlayInfoList.getPlayInfos(); // 所有清晰度列表

        return playInfos;
    }

    /**
     * 按清晰度和选择策略选取播放源，同一清晰度下格式优先级为 mp4 > flv > m3u8
     * @param qualityStr  请求的清晰度
     * @param isQualityNomal 是否直接使用请求的清晰度
     * @param priority 选择策略
     * @return 匹配的播放源，没有时返回null
     */
    public PlayInfo getMatchPlayInfo(String qualityStr, boolean isQualityNomal, ChoosePriority priority) {

        if (mPlayInfoList == null) {
            VcPlayerLog.w(TAG, "mPlayInfoList == null");
            return null;
        }

        List<PlayInfo> playInfos = mPlayInfoList.getPlayInfos(); // 所有清晰度列表

        if (playInfos == null) {
            VcPlayerLog.w(TAG, "playInfos == null");
            return null;
        }

        String finalQualityStr;

        /**
         *  1.确定最终清晰度，不直接使用时取最接近的可用清晰度
         */
        if (isQualityNomal) {
            // Used as given, so a label outside FD…OD maps to rank -1 below and can match only
            // entries that themselves rank -1.
            finalQualityStr = qualityStr;
        } else {
            // A rank of -1 here becomes null, and the method stops at the emptiness check just
            // below.
            int finalQualityInt = getFinalQuality(qualityStr);
            //清晰度String
            finalQualityStr = finalQualityInt < 0 ? null : quality_index[finalQualityInt];
        }
        VcPlayerLog.w(TAG, "finalQualityStr == " + finalQualityStr);

        // An empty request, or one with no known rank to fall back on, returns here, before
        // currentQualityStr is updated.
        if(TextUtils.isEmpty(finalQualityStr))return null;

        //保存 所选的 清晰度
        currentQualityStr = finalQualityStr;

        //清晰度int
        int finalQualityInt = mapQualityStrToIndex(finalQualityStr);
        int i_quality = 0;

        /**
         *  2.找到当前的清晰度的视频源最优
         */

        HashMap<String, PlayInfo> normalPlayInfoList = new HashMap<>();
        HashMap<String, PlayInfo> encryptPlayInfoList = new HashMap<>();

        // Keeps only entries whose rank equals the chosen one, grouped by encryption and keyed by
        // lower-cased format. A later entry with the same format replaces an earlier one, and
        // formats other than mp4, flv and m3u8 are collected but never returned.
        for (PlayInfo playInfo : playInfos) {

            if (mInfoFrom == InfoFrom.Mts) {
                i_quality = getQualityValue(playInfo);
            } else {
                i_quality = mapQualityStrToIndex(playInfo.getDefinition());
            }

            if (finalQualityInt == i_quality) {
                // 按是否加密分组，以格式为key
                if (playInfo.isEncryption()) {

                    encryptPlayInfoList.put(playInfo.getFormat().toLowerCase(), playInfo);

                } else {

                    normalPlayInfoList.put(playInfo.getFormat().toLowerCase(), playInfo);

                }

            }

        }

        //加密：有加密优先加密，找到（Mp4>Flv>m3u8）

        if (priority == ChoosePriority.EncryptionNormal
                || priority == ChoosePriority.EncryptionOnly) {
            VcPlayerLog.w(TAG, "看看是否能播放加密视频");
            // Formats are checked in the order mp4, flv, m3u8, and the first one present is
            // returned.
            PlayInfo mp4Info = encryptPlayInfoList.get("mp4");

            VcPlayerLog.w(TAG, "mp4Info == " + mp4Info);

            if (mp4Info != null) return mp4Info;

            PlayInfo flvInfo = encryptPlayInfoList.get("flv");

            VcPlayerLog.w(TAG, "flvInfo == " + flvInfo);

            if (flvInfo != null) return flvInfo;

            PlayInfo m3u8Info = encryptPlayInfoList.get("m3u8");

            VcPlayerLog.w(TAG, "m3u8Info == " + m3u8Info);

            if (m3u8Info != null) return m3u8Info;
        }

        // EncryptionOnly stops here without looking at unencrypted entries.
        if (priority == ChoosePriority.EncryptionOnly) {

            return null;

        } else if (priority == ChoosePriority.EncryptionNormal
                || priority == ChoosePriority.NormalOnly) {
            //普通视频源

            VcPlayerLog.w(TAG, "看看是否能播放不加密视频" );

            PlayInfo mp4Info = normalPlayInfoList.get("mp4");

            VcPlayerLog.w(TAG, "mp4Info == " + mp4Info );

            if (mp4Info != null) return mp4Info;

            PlayInfo flvInfo = normalPlayInfoList.get("flv");

            VcPlayerLog.w(TAG, "flvInfo == " + flvInfo );

            if (flvInfo != null) return flvInfo;

            PlayInfo m3u8Info = normalPlayInfoList.get("m3u8");

            VcPlayerLog.w(TAG, "m3u8Info == " + m3u8Info );

            if (m3u8Info != null) return m3u8Info;

        }

        if (priority == ChoosePriority.NormalOnly) {

            return null;

        }

        // Reached when no entry of the chosen rank has a usable format under the priority.
        VcPlayerLog.w(TAG, "return null ");

        return null;
    }


    /**
     * 选择与请求最接近的可用清晰度
     * @param quality 请求的清晰度
     * @return 找到的清晰度，没有时返回请求清晰度的序号
     */
    private int getFinalQuality(String quality) {

        // Example: asking for SD (2) with entries at FD (0) and HD (3) tries 2 and 1, then finds
        // 3. An unrecognised request starts from -1, so it reaches the lowest supported rank up to
        // 4K. A list holding only OD leaves it at -1.
        int i_quality = mapQualityStrToIndex(quality);
        List<Integer> supportedQualities = getSupportQualities(); // 支持的所有清晰度， 不排序

        int finalQuality;

        for (int i = 0; i < qualityOffsets.length; i++) {

            finalQuality = qualityOffsets[i] + i_quality;

            if (supportedQualities.contains(finalQuality)) return finalQuality;

        }

        // Reached when no entry has a known rank, or for an unrecognised request when only OD is
        // present. A known request then keeps its own rank, and the caller matches no entry.
        return i_quality;

    }

    /**
     * Collects the distinct known ranks in order of first appearance, using the same Mts or Saas
     * ranking as the matcher.
     */
    private List<Integer> getSupportQualities() {
        List<Integer> supportedQualities = new ArrayList<Integer>();

        List<PlayInfo> playInfos = mPlayInfoList.getPlayInfos();
        int i_quality;

        if (mPlayInfoList != null && playInfos != null) {
            // 获取播放源列表
            for (PlayInfo playInfo : playInfos) {
                if (mInfoFrom == InfoFrom.Mts) {
                    i_quality = getQualityValue(playInfo);
                } else {
                    i_quality = mapQualityStrToIndex(playInfo.getDefinition());
                }

                if (i_quality != i_unknow && !supportedQualities.contains(i_quality)) {
                    supportedQualities.add(i_quality);
                }
            }

            return supportedQualities;
        } else {
            return supportedQualities;
        }
    }

    /**
     * Label by the Mts ranking, or null for a null entry or an unknown rank.
     */
    public static String getQualityStrMts(PlayInfo info) {
        if (info == null) {
            return null;
        }
        int quality = getQualityValue(info);
        if (quality == i_unknow) {
            return null;
        }
        return quality_index[quality];
    }

    /**
     * Label by the definition string, with the same null results as the Mts form.
     */
    public static String getQualityStr(PlayInfo info) {
        if (info == null) {
            return null;
        }
        int quality = mapQualityStrToIndex(info.getDefinition());
        if (quality == i_unknow) {
            return null;
        }
        return quality_index[quality];
    }

    /**
     * The activity-name rule is checked first because it alone can yield OD; size is the fallback.
     */
    private static int getQualityValue(PlayInfo info) {

        if (info == null) {
            return i_unknow;
        }

        int i_quality = i_unknow;

        i_quality = mapQualityFromAcNameToIndex(info.getActivityName());
        if (i_quality == i_unknow) {
            i_quality = mapQualityFromMaxwhToIndex(info.getMaxWH());
        }
        return i_quality;
    }

    private static int mapQualityFromMaxwhToIndex(int maxwh) {
        // Each bound is inclusive, so 1280 gives SD and 1281 gives HD. Zero or negative values
        // give FD, anything above 3840 is unknown, and size alone never yields OD.
        if (maxwh <= 640) {
            return i_fd;
        } else if (maxwh <= 960) {
            return i_ld;
        } else if (maxwh <= 1280) {
            return i_sd;
        } else if (maxwh <= 1920) {
            return i_hd;
        } else if (maxwh <= 2560) {
            return i_2k;
        } else if (maxwh <= 3840) {
            return i_4k;
        } else {
            return i_unknow;
        }
    }

    /**
     * 活动名包含 S00000001-100000 或 S00000001-200000 时视为原画（OD）
     */
    private static int mapQualityFromAcNameToIndex(String acName) {
        // A null or empty name ranks as unknown.
        if (!TextUtils.isEmpty(acName)) {
            if (acName.contains("S00000001-100000") || acName.contains("S00000001-200000")) {
                return i_od;
            }
        }
        return i_unknow;
    }

    private static int mapQualityStrToIndex(String quality) {
        // Exact, case-sensitive match, so "hd" or null ranks as unknown.
        if ("FD".equals(quality)) {
            return i_fd;
        } else if ("LD".equals(quality)) {
            return i_ld;
        } else if ("SD".equals(quality)) {
            return i_sd;
        } else if ("HD".equals(quality)) {
            return i_hd;
        } else if ("2K".equals(quality)) {
            return i_2k;
        } else if ("4K".equals(quality)) {
            return i_4k;
        } else if ("OD".equals(quality)) {
            return i_od;
        } else {
            return i_unknow;
        }
    }
}
