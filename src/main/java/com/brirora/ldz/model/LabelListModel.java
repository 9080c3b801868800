package com.brirora.ldz.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of wrong/findStudentLabel: the labels of one question, or all of the student's labels.
 */
public class LabelListModel extends BaseModel {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Serializable, since a question's labels are passed to LabelEditActivity as an extra.
     */
    public static class ListBean implements Serializable {
        private int id;
        private String name;
        private boolean isselect; //客户端的选中状态

        public ListBean(int id, String name, boolean isselect) {
            this.id = id;
            this.name = name;
            this.isselect = isselect;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isIsselect() {
            return isselect;
        }

        public void setIsselect(boolean isselect) {
            this.isselect = isselect;
        }
    }
}
