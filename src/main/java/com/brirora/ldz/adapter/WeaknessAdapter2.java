/*
 * Builds the same rows as the paper version, but from a practice report's Weakness list, passing
 * knowledge_name, null and lossRate to BlackspotAdapter.row.
 */
package com.brirora.ldz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brirora.ldz.model.PracticeReport;

import java.util.List;

/**
 * 知识点薄弱影响榜(练习)
 */
public class WeaknessAdapter2 extends BaseAdapter {
    private Context context;
    private List<PracticeReport.Weakness> list;

    public WeaknessAdapter2(Context context, List<PracticeReport.Weakness> list) {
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
        // Uses main_knowledge_id as the row id, so click listeners get it directly without a list
        // lookup.
        return list.get(i).main_knowledge_id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return BlackspotAdapter.row(context, view, viewGroup, list.get(i).knowledge_name, null, list.get(i).lossRate);
    }
}
