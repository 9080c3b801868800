/*
 * Fills a grid of wrong-question cards, labelling each cell with its entry's tinum plus one. Cells
 * differ only in whether isRight is null: null gives black text on gray, and any other value,
 * "false" included, gives white text on green.
 */
package com.brirora.ldz.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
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
public class WCardGridAdapter extends BaseAdapter {
    private Context context;
    private int item;
    List<WrongDetailModel.ListBean> timuInfos;

    public WCardGridAdapter(Context context, List<WrongDetailModel.ListBean> list, int item) {
        this.item = item;
        this.context = context;
        this.timuInfos = list;
    }

    @Override
    public int getCount() {
        return timuInfos.size();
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
            // The label comes from the entry, not the cell position, so tinum 0 shows "1" wherever
            // the cell sits.
            viewHolder.timuSort.setText(String.valueOf(timuInfos.get(i).tinum + 1));
            // Each branch sets both text colour and background, so a recycled cell never keeps the
            // other state's look.
            if (timuInfos.get(i).isRight==null){
                viewHolder.timuSort.setTextColor(ContextCompat.getColor(context,R.color.black));
                viewHolder.timuSort.setBackgroundResource(R.drawable.point_gray);
            }else {
                viewHolder.timuSort.setTextColor(ContextCompat.getColor(context,R.color.white));
                viewHolder.timuSort.setBackgroundResource(R.drawable.point_green);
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
