/*
 * Response model for a practice set, shaped like GetExampaper but with a practiceName, no
 * per-question score and a practice answer id. HttpBase.practiceModel holds one instance.
 */
package com.brirora.ldz.model;

import java.util.List;

public class GetPractice extends BaseModel {
    public Practice practice;

    public static class Practice{
        public int examperId;
        public String practiceName;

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
                public String userAnswer;//学生的答案
                /**
                 * Correctness is a String code here, as in the exam model, so comparisons must use
                 * strings.
                 */
                public String isRight;//0--错误；1--正确；2--未作答
                public String studentPracticeAnswerId;//用来记录答案id

            }
        }

    }
}
