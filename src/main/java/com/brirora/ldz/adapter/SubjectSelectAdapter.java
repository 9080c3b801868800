/*
 * Backs the subject drop-down, showing each SubjectListBean's name in its own row. getItem returns
 * the bean itself, so a selection listener can read the chosen subject from it.
 */
package com.brirora.ldz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.model.getWrongKnowledgeStatisticsModel;

import java.util.List;

/**
 * The subject drop-down of 知识点分析: one row per subject name.
 */
public class SubjectSelectAdapter extends BaseAdapter {

    private List<getWrongKnowledgeStatisticsModel.SubjectListBean> list;
    private Context context;

    public SubjectSelectAdapter(List<getWrongKnowledgeStatisticsModel.SubjectListBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // There is no holder, so the TextView is looked up on every bind. The text is always
            // reset, so a recycled row shows the name for its current position.
            view = LayoutInflater.from(context).inflate(R.layout.item_subjectselect, parent, false);
        }
        ((TextView) view.findViewById(R.id.tv_name)).setText(list.get(position).getName());
        return view;
    }
}
