/*
 * Shows a practice report's question-difficulty loss ranking, one PracticeReport.Difficulty per
 * row. It passes each item's knowledge name, difficulty and loss rate to BlackspotAdapter.row, so
 * the difficulty column is visible.
 */
package com.brirora.ldz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brirora.ldz.model.PracticeReport;

import java.util.List;

/**
 * 题目难度损失率排行榜(练习)
 */
public class DifficultyAdapter2 extends BaseAdapter {
    private Context context;
    private List<PracticeReport.Difficulty> list;

    public DifficultyAdapter2(Context context, List<PracticeReport.Difficulty> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are main_knowledge_id, not positions.
        return list.get(i).main_knowledge_id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return BlackspotAdapter.row(context, view, viewGroup, list.get(i).knowledge_name, list.get(i).difficulty, list.get(i).lossRate);
    }
}
