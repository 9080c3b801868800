/*
 * Shows a practice report's knowledge-point loss ranking, one PracticeReport.Blackspot per row. It
 * hands each item's name and loss rate to BlackspotAdapter.row with no difficulty, so the row
 * looks the same as the exam-paper version.
 */
package com.brirora.ldz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brirora.ldz.model.PracticeReport;

import java.util.List;

/**
 * 知识点損失盲区排行榜(练习)
 */
public class BlackspotAdapter2 extends BaseAdapter {
    private Context context;
    private List<PracticeReport.Blackspot> list;

    public BlackspotAdapter2(Context context, List<PracticeReport.Blackspot> list) {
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
        // Ids are the knowledge point's main_knowledge_id, not the position.
        return list.get(i).main_knowledge_id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return BlackspotAdapter.row(context, view, viewGroup, list.get(i).knowledge_name, null, list.get(i).lossRate);
    }
}
