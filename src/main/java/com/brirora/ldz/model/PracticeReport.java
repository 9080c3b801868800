/*
 * Practice report response: three knowledge-point ranking lists and sections of per-question
 * results, mirroring ExampaperDetail.Maps without the score summary or per-question score.
 * HttpBase.timuList stores its sections.
 */
package com.brirora.ldz.model;

import java.util.List;

public class PracticeReport extends BaseModel {

    //知识点薄弱影响榜
    public List<Weakness> weakness;

    //知识点損失盲区排行榜
    public List<Blackspot> blackspot;

    //题目难度损失率排行榜
    public List<Difficulty> difficulty;

    public List<TimuList> timuList;

    public static class TimuList {
        public int id;
        public String name;
        public List<ItemTimuList> itemTimuList;

        public static class ItemTimuList {
            public String timuId; //题目id
            public String answer; //答案
            public String isRight; //是否正确   0--错误；1--正确；2--未作答
            public String isCollect; //是否收藏
            public String picture; //地址
            public String aliyunVideoCode;//视频Code
        }
    }

    /**
     * Weakness, Blackspot and Difficulty share four fields yet are separate types, and also
     * separate from ExampaperDetail's same-named classes, so values cannot be passed between them.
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
