package com.brirora.ldz.model;

import java.util.List;

/**
 * 知识点分析 (wrong/getWrongKnowledgeStatistics): the subject shown, the subjects to pick from, and
 * the wrong-question count per knowledge point of that subject.
 */
public class getWrongKnowledgeStatisticsModel extends BaseModel {

    private int subjectId;
    private List<SubjectListBean> subjectList;
    private List<StatisticsBean> statistics;

    public int getSubjectId() {
        return subjectId;
    }

    public List<SubjectListBean> getSubjectList() {
        return subjectList;
    }

    public List<StatisticsBean> getStatistics() {
        return statistics;
    }

    public static class SubjectListBean {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public static class StatisticsBean {
        private String name;
        private int sum; //错题数

        public String getName() {
            return name;
        }

        public int getSum() {
            return sum;
        }
    }
}
