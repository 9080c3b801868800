/*
 * Response model for an exam paper: named sections, each holding question entries with the
 * student's answer, a correctness code and a score. HttpBase.exampaperModel holds one instance.
 */
package com.brirora.ldz.model;

import java.util.List;

public class GetExampaper extends BaseModel {
    public Examper examper;

    public static class Examper{
        public int examperId;
        public String examperName;

        public List<Items> items;

        public static class Items{
            public int id;
            public String name;
            public List<TimuInfos> timuInfos;

            public static class TimuInfos{
                public String timuId;    //题目id
                public String mainKnowledgeId;//知识点id
                public String difficultLevel;//难度
                public String sort;
                public String id;
                public String answer;//最长文本选项
                public Float score;//分数
                public String userAnswer;//学生的答案
                public String isRight;//0--错误；1--正确；2--未作答
                /**
                 * Exam answers carry this id and a Float score; the practice model uses
                 * studentPracticeAnswerId and has no score.
                 */
                public String studentExampaperAnswerId;//用来记录答案id
            }
        }
    }

}
