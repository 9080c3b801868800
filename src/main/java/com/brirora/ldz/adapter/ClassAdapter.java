/*
 * Lists the MyCenter.ClassList entries passed in, one item_class row per class showing only its
 * name, and reuses a recycled row when one is given.
 */
package com.brirora.ldz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.model.MyCenter;

import java.util.List;

/**
 * 已加入的班级，点击一项可用邀请码更换该班级。
 */
public class ClassAdapter extends BaseAdapter {
    private Context context;
    private List<MyCenter.ClassList> list;

    public ClassAdapter(Context context, List<MyCenter.ClassList> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the ClassList entry itself, so a click handler can read the chosen class from
        // the adapter; ids are plain positions.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.className)).setText(list.get(position).name);
        return convertView;
    }
}
