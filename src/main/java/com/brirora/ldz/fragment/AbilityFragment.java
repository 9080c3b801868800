/*
 * Reuses the knowledge-analysis layout as an ability-target screen. It binds the views, renames
 * the title and the two column headers, and hides the subject selector and the chart. No data is
 * requested, so the list stays empty and the selector's click handler does nothing.
 */
package com.brirora.ldz.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.brirora.ldz.R;

/**
 * 功能描述：能力目标分析
 */
public class AbilityFragment extends BaseFragment {


    private LinearLayout ll_selectsubject;

    private TextView tv_sb;
    private ImageView iv_sb;
    private RecyclerView rc;
    private BarChart mChart;

    @Override
    protected int getLayoutId() {
        return R.layout.knowledge_fragment;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        initView();

    }

    private void initView() {
        ll_selectsubject = mRootView.findViewById(R.id.ll_selectsubject);
        tv_sb = mRootView.findViewById(R.id.tv_sb);
        iv_sb = mRootView.findViewById(R.id.iv_sb);
        rc=mRootView.findViewById(R.id.rc);
        mChart=mRootView.findViewById(R.id.mChart);

        TextView tv_title=mRootView.findViewById(R.id.tv_title);
        TextView tv_1=mRootView.findViewById(R.id.tv_1);
        TextView tv_2=mRootView.findViewById(R.id.tv_2);

        tv_title.setText("能力目标分析");
        tv_1.setText("能力目标");
        tv_2.setText("错题数");

        // Both views are hidden from the start, and nothing in this class makes them visible
        // again.
        ll_selectsubject.setVisibility(View.GONE);
        mChart.setVisibility(View.GONE);
        ll_selectsubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

}
