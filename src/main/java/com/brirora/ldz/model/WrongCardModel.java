package com.brirora.ldz.model;

import java.io.Serializable;
import java.util.List;

/**
 * One group of the answer card (客观题 or 主观题) with its questions.
 */
public class WrongCardModel implements Serializable {
    private int id;
    public String name;
    private List<WrongDetailModel.ListBean> items;

    public WrongCardModel(int id, String name, List<WrongDetailModel.ListBean> items) {
        this.id = id;
        this.name = name;
        this.items = items;
    }

    public List<WrongDetailModel.ListBean> getItems() {
        return items;
    }
}
