/*
 * Draws the numbered cells of one PracticeReport group. TimuListAdapter2 creates one of these per
 * group, passing the count of earlier questions as item, and each cell's background follows its
 * isRight text.
 */
package com.brirora.ldz.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.model.PracticeReport;

import java.util.List;

/**
 * 答题卡题目列表
 */
public class TimuGridAdapter2 extends BaseAdapter {
    private Context context;
    /**
     * Offset from the groups before this one. Cell i shows item + i + 1.
     */
    private int item;
    List<PracticeReport.TimuList.ItemTimuList> itemTimuList;

    public TimuGridAdapter2(Context context, List<PracticeReport.TimuList.ItemTimuList> itemTimuList, int item) {
        this.item = item;
        this.context = context;
        this.itemTimuList = itemTimuList;
    }

    @Override
    public int getCount() {
        return itemTimuList.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_card2, viewGroup, false);
            viewHolder.timuSort = (TextView) convertView.findViewById(R.id.timuSort);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            // Numeric addition runs before the concatenation, so an offset of 7 and cell 0 show
            // "8".
            viewHolder.timuSort.setText(item + i + 1 + "");
            // Null is drawn gray, "true" green and "false" red. Any other string leaves whatever
            // background the recycled view had.
            if (itemTimuList.get(i).isRight == null) {
                viewHolder.timuSort.setBackgroundResource(R.drawable.point_gray);
            } else {
                if (itemTimuList.get(i).isRight.equals("true")) {
                    viewHolder.timuSort.setBackgroundResource(R.drawable.point_green);
                } else if (itemTimuList.get(i).isRight.equals("false")) {
                    viewHolder.timuSort.setBackgroundResource(R.drawable.point_red);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        private TextView timuSort;
    }
}
