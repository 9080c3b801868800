/*
 * Shows an exam paper's knowledge-point loss ranking, one ExampaperDetail.Maps.Blackspot per row,
 * with ids taken from main_knowledge_id. Its static row method builds the item_point row used by
 * both blind-spot adapters and both difficulty adapters. This adapter passes a null difficulty, so
 * that column is hidden.
 */
package com.brirora.ldz.adapter;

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
 * 知识点損失盲区排行榜(试卷)
 */
public class BlackspotAdapter extends BaseAdapter {
    private Context context;
    private List<ExampaperDetail.Maps.Blackspot> list;

    public BlackspotAdapter(Context context, List<ExampaperDetail.Maps.Blackspot> list) {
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
        return list.get(i).main_knowledge_id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return BlackspotAdapter.row(context, view, viewGroup, list.get(i).knowledge_name, null, list.get(i).lossRate);
    }

    /**
     * One item_point row: the knowledge point, its difficulty (difficulty lists only) and its loss
     * rate, both as percentages.
     */
    static View row(Context context, View view, ViewGroup viewGroup, String name, Double difficulty, Double lossRate) {
        // A view is inflated only when no recycled row is given; every field is then set on each
        // call, so reuse carries nothing over from the previous item.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_point, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.knowledge_name)).setText(name);
        TextView tv = (TextView) view.findViewById(R.id.difficulty);
        if (difficulty != null) {
            // Rates are fractions: a difficulty of 0.256 gives Math.round(25.6) = 26, shown as
            // "26%".
            tv.setText(Math.round(difficulty * 100) + "%");
            tv.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so lists without difficulty give the column no space.
            tv.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.lossRate)).setText(Math.round(lossRate * 100) + "%");
        return view;
    }
}
