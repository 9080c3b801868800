/*
 * Fills a grid of question numbers for one group of an answer card, colouring each cell by the
 * matching entry's isRight value. The item offset is added to each cell index, so numbering
 * continues across groups even though each group gets its own adapter.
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
import com.brirora.ldz.model.ExampaperDetail;

import java.util.List;

/**
 * 答题卡题目列表
 */
public class TimuGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * Number of questions in earlier groups, added to the cell index before it is displayed.
     */
    private int item;
    List<ExampaperDetail.Maps.ItemList.ItemTimuList> itemTimuList;

    public TimuGridAdapter(Context context, List<ExampaperDetail.Maps.ItemList.ItemTimuList> list, int item) {
        this.item = item;
        this.context = context;
        this.itemTimuList = list;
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
            viewHolder.timuSort =  convertView.findViewById(R.id.timuSort);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            // The integers are added before the string join, so item 5 and cell 2 show "8", not
            // "521".
            viewHolder.timuSort.setText(item + i + 1 + "");
            // Null gives gray, and only the exact strings "true" and "false" pick green or red.
            // Any other text keeps the recycled view's background.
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
