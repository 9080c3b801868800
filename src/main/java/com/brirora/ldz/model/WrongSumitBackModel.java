package com.brirora.ldz.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of wrong/saveWrongAnswer: per knowledge point, how many wrong questions were cleared.
 */
public class WrongSumitBackModel extends BaseModel {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        private String name;    //知识点名称
        private int sum;        //消灭的错题数
        private String xml;     //消灭率

        public String getName() {
            return name;
        }

        public int getSum() {
            return sum;
        }

        public String getXml() {
            return xml;
        }
    }
}
