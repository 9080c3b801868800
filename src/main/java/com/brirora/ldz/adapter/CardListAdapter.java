/*
 * Builds a practice answer card: one item_card row per question group, each holding a grid of
 * numbered question cells. getView turns a group into the list of its questions' isRight values,
 * plus the number of questions in the groups before it. The static row method, also used by
 * CardListAdapter2, fills the row and wires its grid. GridAdapter numbers cells from that offset
 * and colours them by whether isRight is set. Tapping a cell returns the overall question index to
 * the calling activity and finishes it.
 */
package com.brirora.ldz.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.model.GetPractice;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题卡分组表(练习)
 */
public class CardListAdapter extends BaseAdapter {
    private Context context;
    List<GetPractice.Practice.Items> items;

    public CardListAdapter(Context context, List<GetPractice.Practice.Items> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the group's question count, which getView sums to find where each group starts.
        return items.get(i).timuInfos.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // item is the index of this group's first question over the whole card. With groups of 3
        // and 5 questions, group 2 starts at 3 + 5 = 8. The sum is recomputed on every bind.
        int item = 0;
        for (int ii = 0; ii < i; ii++) {
            item += (Integer) getItem(ii);
        }
        List<String> isRight = new ArrayList<>();
        for (GetPractice.Practice.Items.TimuInfos info : items.get(i).timuInfos) {
            isRight.add(info.isRight);
        }
        return row(context, convertView, viewGroup, items.get(i).name + " (" + isRight.size() + "题)", isRight, item);
    }

    /**
     * One item_card row: the group name and a grid of its questions; a cell sends its question
     * index (over all groups) back to the test screen as "item".
     */
    static View row(final Context context, View convertView, ViewGroup viewGroup, String name, List<String> isRight, final int item) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_card, viewGroup, false);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(name);
        GridView gridview = (GridView) convertView.findViewById(R.id.gridview);
        // A fresh GridAdapter and listener are set on each bind, so a recycled row never keeps the
        // previous group's cells or offset.
        gridview.setAdapter(new GridAdapter(context, isRight, item));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int ii, long l) {
                Intent intent = new Intent();
                // item + ii is the overall index of the tapped question. context must be an
                // Activity, since it is cast to deliver result code 1 and finish.
                intent.putExtra("item", item + ii);
                ((Activity) context).setResult(1, intent);
                ((Activity) context).finish();
            }
        });
        return convertView;
    }

    /**
     * 答题卡题目列表: gray while unanswered, green once answered (isRight set).
     */
    static class GridAdapter extends BaseAdapter {
        private Context context;
        private List<String> isRight;
        private int item;

        GridAdapter(Context context, List<String> isRight, int item) {
            this.context = context;
            this.isRight = isRight;
            this.item = item;
        }

        @Override
        public int getCount() {
            return isRight.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_card2, viewGroup, false);
            }
            TextView timuSort = (TextView) convertView.findViewById(R.id.timuSort);
            // Integer addition runs before the string concatenation, so offset 8 and cell 0 show
            // "9": numbers are 1-based while indices are 0-based.
            timuSort.setText(item + i + 1 + "");
            // Any non-null isRight counts as answered, whatever its value.
            if (isRight.get(i) == null) {
                timuSort.setTextColor(ContextCompat.getColor(context, R.color.black));
                timuSort.setBackgroundResource(R.drawable.point_gray);
            } else {
                timuSort.setTextColor(ContextCompat.getColor(context, R.color.white));
                timuSort.setBackgroundResource(R.drawable.point_green);
            }
            return convertView;
        }
    }
}
