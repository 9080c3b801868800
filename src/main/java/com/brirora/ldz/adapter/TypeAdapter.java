/*
 * Shows each string of the given array as its own row in a dialog list; getItem returns the string
 * itself.
 */
package com.brirora.ldz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirora.ldz.R;

/**
 * 弹框里的选项列表，每个字符串一行。
 */
public class TypeAdapter extends BaseAdapter {
    private Context context;
    private String[] name;

    public TypeAdapter(Context context, String[] name) {
        this.context = context;
        this.name = name;
    }

    @Override
    public int getCount() {
        return name.length;
    }

    @Override
    public Object getItem(int position) {
        return name[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_type, parent, false);
        }
        ((TextView) convertView).setText(name[position]);
        return convertView;
    }
}
