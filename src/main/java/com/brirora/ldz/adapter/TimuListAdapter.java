/*
 * Lays out an exam paper's answer card as groups, each with a header and a grid of its questions
 * built by TimuGridAdapter. Questions are numbered across the whole paper, so each group's
 * starting index is the sum of the question counts of the groups before it, computed through
 * getItem. Tapping a question opens PaperAnalysis with the paper's name and id, that paper-wide
 * index, and practice set to false.
 */
package com.brirora.ldz.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.activity.PaperAnalysis;
import com.brirora.ldz.model.ExampaperDetail;

import java.util.HashMap;
import java.util.List;

/**
 * 答题卡分组表(试卷): each group with its total score and a grid of its questions.
 */
public class TimuListAdapter extends BaseAdapter {
    private Context context;
    List<ExampaperDetail.Maps.ItemList> itemList;
    private String name;
    private int id;
    /**
     * Group scores keyed by group position and read with scoreList.get(i).
     */
    private HashMap<Integer, Float> scoreList;

    public TimuListAdapter(Context context, List<ExampaperDetail.Maps.ItemList> list, String name, int id, HashMap<Integer, Float> scoreList) {
        this.context = context;
        this.itemList = list;
        this.name = name;
        this.id = id;
        this.scoreList = scoreList;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the group's question count rather than a row object; getView adds these counts
        // up to find each group's offset.
        return itemList.get(i).itemTimuList.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_card, viewGroup, false);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.gridview = (GridView) convertView.findViewById(R.id.gridview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        int item = 0;
        try {
            // Example: group sizes 5, 3 and 4 give an item of 0, 5 and 8 for groups 0, 1 and 2.
            for (int ii = 0; ii < i; ii++) {
                item += (Integer) getItem(ii);
            }
            // The score first becomes text like "12.0分)", and replace turns that into "12分)". A
            // score of 12.5 stays "12.5分)".
            String names = itemList.get(i).name + " (" + itemList.get(i).itemTimuList.size() + "题 "
                    + (scoreList.get(i) + "分)").replace(".0分", "分");
            viewHolder.name.setText(names);
            viewHolder.gridview.setAdapter(new TimuGridAdapter(context, itemList.get(i).itemTimuList, item));
            // Copied to a final local so the click listener can capture it. For example, with
            // offset 8, tapping the second cell sends item 9.
            final int offset = item;
            viewHolder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int ii, long l) {
                    Intent intent = new Intent(context, PaperAnalysis.class);
                    intent.putExtra("name", name);
                    intent.putExtra("id", id);
                    intent.putExtra("item", offset + ii);
                    intent.putExtra("practice", false);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        private TextView name;
        private GridView gridview;
    }
}
