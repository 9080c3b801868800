package com.brirora.ldz.model;

import java.util.List;

/**
 * Reply of wrong/findWrongBySubject: one page of a subject's wrong questions.
 */
public class WrongListModel extends BaseModel {
    private String timuIds; //订正使用的题目ids
    private List<ListBean> list;

    public String getTimuIds() {
        return timuIds;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String timu_id;
        /**
         * A String, so TextView.setText takes it as text and not as a resource id.
         */
        private String create_time;
        private int state;      //0收藏 1练习 2考试
        private int subject_id;
        private String aliyunVideoCode;
        private String labels;  //标签名称，逗号分隔
        private boolean isselect; //客户端的选中状态

        public String getTimu_id() {
            return timu_id;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getState() {
            return state;
        }

        public int getSubject_id() {
            return subject_id;
        }

        public String getAliyunVideoCode() {
            return aliyunVideoCode;
        }

        public String getLabels() {
            return labels;
        }

        public boolean isIsselect() {
            return isselect;
        }

        public void setIsselect(boolean isselect) {
            this.isselect = isselect;
        }
    }
}
