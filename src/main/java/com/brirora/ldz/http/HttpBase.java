/*
 * Holds process-wide static state for the app: three base URLs, session values, flags and slots
 * for parsed response models. Only the URLs are final, so any class can read or replace the other
 * values at any time. Each value lives as long as the class stays loaded.
 */
package com.brirora.ldz.http;

import com.brirora.ldz.model.ExampaperDetail;
import com.brirora.ldz.model.FeedbackList;
import com.brirora.ldz.model.GetExampaper;
import com.brirora.ldz.model.GetPractice;
import com.brirora.ldz.model.PracticeReport;
import com.brirora.ldz.model.TimuInfo;
import com.brirora.ldz.model.WrongCardModel;
import com.brirora.ldz.model.WrongDetailModel;

import java.util.List;

public class HttpBase {
    public static final String HOST_STRING = "https://api.app.example/api/";
    public static final String EDU_STRING = "https://edu.10086.cn/oauth/openapi/statistic/log/terminal/";
    public static final String TIMU_STRING = "https://questions.oss.example/version5/";         //题目路径

    /**
     * Session values start as empty strings rather than null, so callers need not null-check them
     * before the first assignment.
     */
    public static String token = "";
    public static String userId = "";
    public static String operIp = "";
    public static String pageVisitTime = "";
    public static Boolean isFirstLogin = false; //是否第一次登录
    public static Boolean refresh = true;   //是否刷新
    /**
     * Not final despite the constant-style name, so it can be changed at runtime.
     */
    public static int MAXLABEL = 5;         //错题集最大标签

    public static FeedbackList feedbackList;

    public static String orderId; //创建的订单的id
    public static TimuInfo timuInfoModel;
    public static GetExampaper exampaperModel;
    public static WrongDetailModel wdmodel;
    public static List<WrongDetailModel.ListBean> wTimu;  //WrongDetailModel中的list中的ListBean
    public static WrongCardModel wcModel;

    public static List<PracticeReport.TimuList> timuList;
    public static List<ExampaperDetail.Maps.ItemList> itemList;

    public static GetPractice practiceModel;
    public static String picture;

    public static boolean ISNEEDREFRESH = false; //是否需要刷新

    public static boolean ISLISTJOIN = true; //是否需要在错题集的列表最后加入一条空记录（空记录为add标签）

}
