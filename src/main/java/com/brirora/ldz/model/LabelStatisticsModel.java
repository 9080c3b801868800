package com.brirora.ldz.model;

import java.util.List;

/**
 * 错因反思分析 (wrong/getLabelStatistics): how many wrong questions carry each label.
 */
public class LabelStatisticsModel extends BaseModel {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String name;
        private int sum; //次数

        public String getName() {
            return name;
        }

        public int getSum() {
            return sum;
        }
    }
}
