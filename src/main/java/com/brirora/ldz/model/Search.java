/*
 * Search response: a search id and a list of results, each with a boxed collected flag.
 */
package com.brirora.ldz.model;

import java.util.List;

public class Search extends BaseModel {
    public int searchId;
    public List<Timus> timus; //视频、题目列表
    public static class Timus{
        public Boolean collected;
        public String aliyunVideoCode;
        public String timuId;
        public int subjectId;
    }
}
