/*
 * Builds an exam-paper answer card the same way as CardListAdapter, computing each group's
 * starting question index and isRight list and rendering through CardListAdapter.row. It also adds
 * the group's total score to the heading, looked up by group position in scoreList.
 */
package com.brirora.ldz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brirora.ldz.model.GetExampaper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 答题卡分组表(试卷): as CardListAdapter, with each group's total score.
 */
public class CardListAdapter2 extends BaseAdapter {
    private Context context;
    List<GetExampaper.Examper.Items> items;
    private HashMap<Integer, Float> scoreList;

    public CardListAdapter2(Context context, List<GetExampaper.Examper.Items> list, HashMap<Integer, Float> scoreList) {
        this.context = context;
        this.items = list;
        this.scoreList = scoreList;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i).timuInfos.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        int item = 0;
        for (int ii = 0; ii < i; ii++) {
            item += (Integer) getItem(ii);
        }
        List<String> isRight = new ArrayList<>();
        for (GetExampaper.Examper.Items.TimuInfos info : items.get(i).timuInfos) {
            isRight.add(info.isRight);
        }
        // Only the score part goes through replace, so a whole score reads "12分)" instead of
        // "12.0分)" while 12.5 stays "12.5分)". A position missing from scoreList prints "null分)".
        String name = items.get(i).name + " (" + isRight.size() + "题 " + (scoreList.get(i) + "分)").replace(".0分", "分");
        return CardListAdapter.row(context, convertView, viewGroup, name, isRight, item);
    }
}
