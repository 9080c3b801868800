/*
 * Question list response whose entries combine exam and practice fields, including both kinds of
 * answer id, a score, display switches and start and end times. HttpBase.timuInfoModel holds one
 * instance.
 */
package com.brirora.ldz.model;

import java.util.List;

public class TimuInfo extends BaseModel {
    public List<TimuInfos> timuInfos; //题目信息

    public static class TimuInfos {
        public String id;
        public String timuId;    //题目id
        public String mainKnowledgeId;//知识点ids
        public String difficultLevel;//难度
        public String sort;
        public Float score;//分数
        public String userAnswer;//学生的答案
        public String isRight;//0--错误；1--正确；2--未作答
        public String studentExampaperAnswerId;//回传给后台的答案id(考试)
        public String studentPracticeAnswerId;//回传给后台的答案id--（练习）
        public String answer;//最长文本选项
        public int isShortAnswer;//填空题使用此字段，0---默认不会横向展示输入框，1---横向展示输入框
        /**
         * Unlike the int isShortAnswer flag above, this switch is a String, so it is compared as
         * text.
         */
        public String upload; //(0---默认不需要展示上传图片，为1的时候需要展示上传照片)
        public String picture; //原图
        public String startTime;
        public String endTime;
    }
}
