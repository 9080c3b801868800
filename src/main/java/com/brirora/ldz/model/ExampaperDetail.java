/*
 * Response model for an exam paper's report: a score summary, three knowledge-point ranking lists
 * and sections of per-question results. Its sections use the same ItemList type that
 * HttpBase.itemList stores.
 */
package com.brirora.ldz.model;

import java.util.List;

public class ExampaperDetail extends BaseModel {
    public int exampaperId; //试卷id
    public Maps map;

    public static class Maps {

        public String averageScore;
        public String score; //得分
        /**
         * Boxed Double, so it is null until set, unlike the int count below.
         */
        public Double percentage; //百分比
        public int count; //试题总数

        //知识点薄弱影响榜
        public List<Weakness> weakness;

        //知识点損失盲区排行榜
        public List<Blackspot> blackspot;

        //题目难度损失率排行榜
        public List<Difficulty> difficulty;

        public List<ItemList> itemList;

        public static class ItemList {
            public int id;
            public String name;
            public List<ItemTimuList> itemTimuList;

            public static class ItemTimuList {
                public String timuId; //题目id
                public String answer; //答案
                /**
                 * The correctness flag is a String code, so compare it with "0", "1" or "2" as
                 * text.
                 */
                public String isRight; //是否正确   0--错误；1--正确；2--未作答
                public String isCollect; //是否收藏
                public String picture; //地址
                public String aliyunVideoCode;//视频Code
                public Float score; //分数
            }
        }

        /**
         * Weakness, Blackspot and Difficulty have identical fields but are distinct types, so a
         * list of one cannot be assigned to another.
         */
        public static class Weakness {
            public String knowledge_name;
            public int main_knowledge_id;
            public Double difficulty;
            public Double lossRate;
        }

        public static class Blackspot {
            public String knowledge_name;
            public int main_knowledge_id;
            public Double difficulty;
            public Double lossRate;
        }

        public static class Difficulty {
            public String knowledge_name;
            public int main_knowledge_id;
            public Double difficulty;
            public Double lossRate;
        }

    }
}
