/*
 * Tag entry pairing its index, text and TextView; idx defaults to 0 and mView starts null.
 */
package com.brirora.ldz.model;

import android.widget.TextView;

/**
 * Describe:标签实体类
 */

public class TagItem {

    public int idx = 0;    //标签对应的下标id
    public String tagText; //标签文本内容
    public TextView mView; //UI控件
    public boolean tagCustomEdit;  //标签是否是自定义（有“+”）标签

}
