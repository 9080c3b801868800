package com.brirora.ldz.model;

/**
 * Reply of wrong/saveOrUpdateLabel when a label is created: the new label with its id.
 */
public class AddLabelModel extends BaseModel {
    private LabelBean label;

    public LabelBean getLabel() {
        return label;
    }

    public static class LabelBean {
        private int id;
        private String name;

        public LabelBean(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
