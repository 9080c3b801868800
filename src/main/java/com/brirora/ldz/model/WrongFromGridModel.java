package com.brirora.ldz.model;

/**
 * One entry of the wrong-question source popup. id is the state sent to the server: 1 练习, 2 考试,
 * 0 收藏.
 */
public class WrongFromGridModel {
    private String name;
    private boolean select;
    private int id;

    public WrongFromGridModel(String name, boolean select, int id) {
        this.name = name;
        this.select = select;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getId() {
        return id;
    }
}
