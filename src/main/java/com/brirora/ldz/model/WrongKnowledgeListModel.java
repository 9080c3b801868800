package com.brirora.ldz.model;

import java.util.List;

/**
 * Reply of wrong/wrongKnowledgeList: the knowledge points of a subject's wrong questions, roots
 * with parent_id 0.
 */
public class WrongKnowledgeListModel extends BaseModel {
    private List<KnowledgeListBean> knowledgeList;

    public List<KnowledgeListBean> getKnowledgeList() {
        return knowledgeList;
    }

    public static class KnowledgeListBean {
        private int id;
        private int parent_id;
        private String name;
        private int size;   //错题数量

        public int getId() {
            return id;
        }

        public int getParent_id() {
            return parent_id;
        }

        public String getName() {
            return name;
        }

        public int getSize() {
            return size;
        }
    }
}
