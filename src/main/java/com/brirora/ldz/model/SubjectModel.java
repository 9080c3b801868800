/*
 * Holds the reply with each subject's wrong-question count, plus an int flag that controls what
 * the screen shows.
 */
package com.brirora.ldz.model;

import java.util.List;

/**
 * Reply of wrong/findStudentWrongCount: the wrong-question count of each subject.
 */
public class SubjectModel extends BaseModel {
    private int type; //为0时显示考试错题
    /**
     * Never initialised here, so it stays null unless the reply fills it.
     */
    private List<SubjectWrongCountBean> subjectWrongCount;

    public int getType() {
        return type;
    }

    public List<SubjectWrongCountBean> getSubjectWrongCount() {
        return subjectWrongCount;
    }

    public static class SubjectWrongCountBean {
        private int id;         //科目id
        private String name;    //科目名称
        private int wrongCount; //错题数量

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getWrongCount() {
            return wrongCount;
        }
    }
}
