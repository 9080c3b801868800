/*
 * Shows school degree or subject names as selectable cells, highlighted according to the public
 * isSelected map keyed by position. The constructor marks only the index it is given as selected;
 * callers change entries in the map and then notify.
 */
package com.brirora.ldz.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirora.ldz.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学段/学科选择: 一格一个名称, isSelected 里为 true 的那格高亮. 开始时选中 selected.
 */
public class SubjectAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;
    public Map<Integer, Boolean> isSelected = new HashMap<>();

    public SubjectAdapter(Context context, List<String> list, int selected) {
        this.context = context;
        this.list = list;
        // Adds one entry per position. For example, three names with selected 1 give {0=false,
        // 1=true, 2=false}. A selected value outside 0..size-1 leaves every cell unhighlighted.
        for (int i = 0; i < list.size(); i++) {
            isSelected.put(i, i == selected);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_subject, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(list.get(position));
        // The Boolean is unboxed, so the map must hold an entry for every position in list. Both
        // branches set the color and the background so a recycled cell drops its old look.
        if (isSelected.get(position)) {
            name.setTextColor(ContextCompat.getColor(context, R.color.white));
            name.setBackgroundResource(R.drawable.button_blue);
        } else {
            name.setTextColor(ContextCompat.getColor(context, R.color.gray));
            name.setBackgroundResource(R.drawable.button_gray);
        }
        return convertView;
    }
}
