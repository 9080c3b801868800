/*
 * Draws one group of a wrong-question answer card for WTimuListAdapter2. It numbers each cell by
 * its entry's tinum plus one and colours it gray, green or red from isRight.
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
import com.brirora.ldz.model.WrongDetailModel;

import java.util.List;

/**
 * 答题卡题目列表
 */
public class WTimuGridAdapter2 extends BaseAdapter {
    private Context context;
    private int item;
    List<WrongDetailModel.ListBean> itemTimuList;

    public WTimuGridAdapter2(Context context, List<WrongDetailModel.ListBean> itemTimuList, int item) {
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
            // The number follows the entry, not the grid position, so tinum 4 shows "5" in any
            // cell.
            viewHolder.timuSort.setText(String.valueOf(itemTimuList.get(i).tinum + 1));
            // Null is drawn gray, "true" green and "false" red. Any other text keeps the recycled
            // view's background, and the text colour is never set here.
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
