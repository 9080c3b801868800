/*
 * Response with basic student details, two boxed flags, and vipWhiteList entries that each hold a
 * school_id.
 */
package com.brirora.ldz.model;

import java.util.List;

public class MyHome extends BaseModel {
    public Student student;

    public Boolean isMessage;

    public Boolean isPractice;

    public List<vipWhiteList> vipWhiteList;

    public static class Student {
        public String source = "";
        public String name;
        public String real_name;
        public String headPic;
        public String mobile;
        /**
         * Like source, defaults to an empty string rather than null.
         */
        public String school_id = "";
    }

    public static class vipWhiteList {
        public String school_id;
    }
}
