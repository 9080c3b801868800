/*
 * Profile response: the student's details, two boxed flags and a list of classes.
 */
package com.brirora.ldz.model;

import java.util.List;

public class MyCenter extends BaseModel {
    /** 返回的用户信息 **/
    public Student student;
    public Boolean isPassword;
    public Boolean isNewHightModel;

    public List<ClassList> classList;

    public static class Student{
        /**
         * Defaults to an empty string rather than null until assigned.
         */
        public String source="";
        public String id;
        public String name;
        public String realName;
        public String headPic;
        /**
         * School, grade and class ids are ints here but Strings in ClassList, so comparing them
         * needs a conversion.
         */
        public int schoolId;   /** 学校Id **/
        public String schoolName;   /** 学校名称 **/
        public int gradeId;       /** 年级Id **/
        public String gradeName;//** 年级 **/
        public int classesId;     /** 班级id **/
        public String classesName;  /** 班级名称 **/
        public String mobile;
        public Boolean sex;
        public String schoolDegreeIds;


    }
    public static class ClassList{
        public String id;
        public String name;
        public int type;
        public String subject_id; //科目id
        public String grade_id; //年级id
        public String school_id; //学校id
    }
}
