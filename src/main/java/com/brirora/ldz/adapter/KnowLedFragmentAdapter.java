/*
 * Feeds a RecyclerView of knowledge-point statistics: each StatisticsBean becomes an
 * item_statistics row with its name and count. onCreateViewHolder inflates the row and caches its
 * two TextViews in a ViewHolder. onBindViewHolder only fills those cached views, so binding never
 * searches the view tree.
 */
package com.brirora.ldz.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.model.getWrongKnowledgeStatisticsModel;

import java.util.List;

/**
 * 知识点分析的列表: one row per knowledge point, its name and wrong-question count.
 */
public class KnowLedFragmentAdapter extends RecyclerView.Adapter<KnowLedFragmentAdapter.ViewHolder> {

    private Activity activity;
    private List<getWrongKnowledgeStatisticsModel.StatisticsBean> list;

    public KnowLedFragmentAdapter(Activity activity, List<getWrongKnowledgeStatisticsModel.StatisticsBean> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent with attachToRoot false, because RecyclerView
        // attaches the view itself.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_statistics, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tv_name.setText(list.get(position).getName());
        // The count is turned into text first, because TextView.setText(int) takes a string
        // resource id rather than a number to display.
        holder.tv_sum.setText(String.valueOf(list.get(position).getSum()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_sum;

        ViewHolder(View view) {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_sum = (TextView) view.findViewById(R.id.tv_sum);
        }
    }
}
