/*
 * Shows wrong-answer counts per knowledge point for one subject, as a list and a bar chart, with a
 * popup to switch subjects. afterCreate binds the views and requests subject 0. Each response
 * rebuilds the subject popup, writes the current subject's name into the selector, fills the
 * RecyclerView and redraws the chart. Picking a subject in the popup calls getData again with that
 * subject's id, so popup, list and chart are all rebuilt from the new response. The chart is
 * filled through the static setBarChart, which reuses the chart's first data set on later calls.
 */
package com.brirora.ldz.fragment;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.brirora.ldz.R;
import com.brirora.ldz.adapter.KnowLedFragmentAdapter;
import com.brirora.ldz.adapter.SubjectSelectAdapter;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.jpraph.MPChartMarkerView;
import com.brirora.ldz.jpraph.MyValueFormatter;
import com.brirora.ldz.jpraph.StringAxisValueFormatter;
import com.brirora.ldz.model.getWrongKnowledgeStatisticsModel;
import com.brirora.ldz.widget.AppLoading;
import com.brirora.ldz.widget.SupportPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：知识点分析
 */
public class Knowledgefragment extends BaseFragment implements OnChartValueSelectedListener {
    private static final String TAG = "Knowledgefragment";
    private LinearLayout ll_selectsubject;

    private TextView tv_sb;
    private ImageView iv_sb;
    private RecyclerView rc;
    private BarChart mChart;
    private KnowLedFragmentAdapter adapter;
    /**
     * Holds the most recently parsed response and is replaced on every successful load.
     */
    private getWrongKnowledgeStatisticsModel gsmodel;
    /**
     * Text size of the x-axis labels, passed to setBarChart.
     */
    private float textsize=10;

    /**
     * Created by initPopfrom and replaced on every response that carries subjects.
     */
    private SupportPopupWindow popupWindowfrom;
    /**
     * Root view of the popup content, inflated again on each initPopfrom call.
     */
    private View view;
    @Override
    protected int getLayoutId() {
        return R.layout.knowledge_fragment;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        initView();
        // The first request passes subject 0. The name shown in tv_sb comes from the subject id in
        // the response, not from this argument.
        getData(0);

    }

    /**
     * Loads wrong-answer statistics for one subject, then rebuilds the subject popup, list and
     * chart from the response. On failure only a toast is shown, and the views keep whatever they
     * showed before. A reply that lands after the fragment has left its activity is dropped.
     */
    private void getData(int subject) {
        AppLoading.show(getActivity());
        MainHttp.getWrongKnowledgeStatistics(subject, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // The loading indicator is closed before the activity check, so it is dismissed
                // even when the reply is dropped.
                AppLoading.close();
                if (getActivity() == null) {
                    return;
                }
                // No status field is checked after parsing, so the null and size checks below are
                // the only guard on the response content.
                gsmodel= new Gson().fromJson(response,getWrongKnowledgeStatisticsModel.class);

                if (gsmodel.getSubjectList()!=null&&gsmodel.getSubjectList().size()!=0){
                    // The popup is rebuilt on every response, so its rows always match the latest
                    // subject list.
                    initPopfrom(gsmodel.getSubjectList(),gsmodel.getSubjectId());
                }else {
                    Toast.makeText(getActivity(),"获取科目失败",Toast.LENGTH_LONG).show();
                    // A missing or empty subject list closes the host activity, but this callback
                    // keeps running and still reaches the statistics check below.
                    getActivity().finish();
                }
                if (gsmodel.getStatistics()!=null&&gsmodel.getStatistics().size()!=0){
                    mChart.setVisibility(View.VISIBLE);
                    rc.setVisibility(View.VISIBLE);
                    // A new adapter and layout manager are created for each response instead of
                    // updating the old ones.
                    adapter = new KnowLedFragmentAdapter(getActivity(), gsmodel.getStatistics());
                    LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                    manager.setOrientation(LinearLayoutManager.VERTICAL);
                    rc.setLayoutManager(manager);

                    rc.setAdapter(adapter);

                    // Turns off nested scrolling, so the list does not scroll on its own inside a
                    // scrolling parent.
                    rc.setNestedScrollingEnabled(false);

                    initChart(gsmodel.getStatistics());
                }else {
                    // With no statistics both views are hidden, but the previous adapter and chart
                    // data stay attached to them.
                    mChart.setVisibility(View.GONE);
                    rc.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(String message) {
                AppLoading.close();
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(),message,Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Turns each statistic into an x label and a bar height in the same order, so index i in both
     * lists refers to the same item. An empty list leaves the chart as it was.
     */
    private void initChart(List<getWrongKnowledgeStatisticsModel.StatisticsBean> list) {
        if (list.size()>0){
            List<String> xAxisValue = new ArrayList<>();
            List<Float> yAxisValue1 = new ArrayList<>();
            int size=list.size();
            for (int i=0;i<size;i++){

                // A name longer than 10 characters becomes its first 3 characters, "..." and its
                // last 3. For example, a 12-character name ABCDEFGHIJKL becomes ABC...JKL. A
                // 10-character name is kept whole.
                if (list.get(i).getName().length()>10){
                    xAxisValue.add(list.get(i).getName().substring(0,3)+"..."+list.get(i).getName().substring(list.get(i).getName().length()-3, list.get(i).getName().length()));
                }else {
                    xAxisValue.add(list.get(i).getName());
                }

                // Each bar's height is that item's sum.
                yAxisValue1.add(Float.valueOf(list.get(i).getSum()));
            }

            // size equals the number of labels and decides the horizontal stretch in setBarChart.
            setBarChart(mChart, xAxisValue, yAxisValue1, "", textsize, ContextCompat.getColor(getActivity(), R.color.blue),size);
        }
    }



    /**
     * Styles the chart's axes, legend and marker, hands the values to setBarChartData, then
     * stretches the view when there are many bars and starts the animation. xAxisValue and
     * yAxisValue must have the same length and order, because bars are placed at x = 0, 1, 2 … by
     * index and the labels reach the formatter in that same order.
     */
    public static void setBarChart(BarChart barChart, List<String> xAxisValue, List<Float> yAxisValue, String title, float xAxisTextSize, Integer barColor, int size){
        barChart.getDescription().setEnabled(false);
        //设置是否可以以X轴或Y轴用两个手指分别进行缩放。默认设置：false。
        barChart.setPinchZoom(true);
        //设置标记的视图。在点击条目时显示Popup
        MPChartMarkerView mv = new MPChartMarkerView(barChart.getContext(), R.layout.custom_marker_view);
        barChart.setMarker(mv); // Set the marker to the chart
        /*=============================================================
                x轴
                =============================================================*/
        //自定义x轴值的格式
        IAxisValueFormatter xAxisFormatter = new StringAxisValueFormatter(xAxisValue);
        //获取x轴
        XAxis xAxis = barChart.getXAxis();
        //设置x轴的样式
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//x轴在底部
        xAxis.setDrawGridLines(false);//不绘制x轴上的网格线
        xAxis.setGranularity(1f);//设置x轴上的数据差为1
        xAxis.setValueFormatter(xAxisFormatter);//格式化x轴上的值
        xAxis.setLabelRotationAngle(30);//设置标签的倾斜角度
        xAxis.setTextSize(xAxisTextSize);//设置标签的文本大小
        //设置标签个数为点的个数
        xAxis.setLabelCount(xAxisValue.size());;//设置强制X轴上的标签数量。这个数字不是固定的,不能保证准确
        /*=============================================================
                y轴
                =============================================================*/
        YAxis leftAxis = barChart.getAxisLeft();
        //设置y轴标签显示在外侧还是内侧。默认情况下显示在向外(outside)
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        //设置y轴的最小值为0
        leftAxis.setAxisMinimum(0);

        leftAxis.setDrawGridLines(false);//不绘制Y轴上的网格线
        // The y axis shows no numbers, so the bar values are read from the value text drawn by the
        // data set.
        leftAxis.setDrawLabels(false);//设置是否绘制标签。默认:true
        leftAxis.setDrawAxisLine(false);//设置是否绘制轴轮。默认:true

        barChart.getAxisRight().setEnabled(false);//取消绘制右侧Y轴
        /*==============================================================
                图例
                ==============================================================*/
        //获取图例进行设置
        Legend legend = barChart.getLegend();
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);//设置图例显示的位置
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);//设置图例的布局方向为水平。默认:水平
        legend.setDrawInside(false);//设置图例是否在内容的里面
        legend.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);//设置图例标签和文本方向。从左到右
        legend.setForm(Legend.LegendForm.SQUARE);//设置图例的形状为方形。默认:方形
        // A zero form size together with the empty title passed in leaves the legend with no
        // visible square.
        legend.setFormSize(0f);//设置图例的大小。默认:8f
        legend.setTextSize(16f);//设置图例字体。默认:10f
        // Data is set after the axes are configured and before the viewport is scaled.
        setBarChartData(barChart, yAxisValue, title, barColor);
        //设置额外的边缘空间
        barChart.setExtraBottomOffset(10);
        barChart.setExtraTopOffset(30);
        float  xscaleX=1f;
        // 当x轴的刻度大于12使，会显示的密集，计算x轴压缩比例
        if (size>12){
            // Each bar beyond 12 adds 10% of width. For example, 20 bars give 1 + 0.1 × 8 = 1.8,
            // so the chart opens stretched to 1.8 times and the rest is reached by dragging.
            xscaleX=1+(0.1f*(size-12));
        }
        // 压缩x轴的比例
        Matrix m = new Matrix();
        m.postScale(xscaleX,1f);
        // The new matrix replaces the viewport's touch matrix, so any zoom left from an earlier
        // load is reset to this scale. Passing false skips an immediate redraw, because animateX
        // below redraws the chart anyway.
        barChart.getViewPortHandler().refresh(m, barChart, false);

        barChart.setFitBars(true);//使柱形完整显示在左右两边
        barChart.animateX(1500);
    }

    /**
     * Builds one entry per value at x = index. The first call creates the single data set with
     * colour, title, bar width and formatter. Later calls only swap the entries of the existing
     * first data set, so title and barColor are then ignored.
     */
    private static void setBarChartData(BarChart barChart, List<Float> yAxisValue, String title, Integer barColor) {
        //设置数据
        ArrayList<BarEntry> entries = new ArrayList<>();
        for (int i = 0, n = yAxisValue.size(); i < n; i++) {
            entries.add(new BarEntry(i, yAxisValue.get(i)));

        }

        // This branch runs when data is loaded again after a subject change, because the chart
        // still holds the data set from the first load.
        if (barChart.getData() != null && barChart.getData().getDataSetCount() > 0) {
            //获取数据1
            BarDataSet set1 = (BarDataSet) barChart.getData().getDataSetByIndex(0);
            set1.setValues(entries);
            barChart.getData().notifyDataChanged();
            barChart.notifyDataSetChanged();
        } else {
            //创建BarDataSet对象
            BarDataSet set1 = new BarDataSet(entries, title);
            if (barColor != null) {
                set1.setColor(barColor);
            } else {
                // Fallback colour for a null barColor. initChart in this class always passes a
                // colour.
                set1.setColor(ContextCompat.getColor(barChart.getContext(), R.color.blue));
            }
            //创建保存BarDataSet的ArrayList,
            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);
            //创建 BarData 对象, 此对象就是一系列 BarDataSet  的集合。
            //在BarChart中将会变成多个不同颜色的柱状块
            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            // Bars sit one unit apart on the x axis, so a width of 0.9 leaves a gap of 0.1 between
            // neighbours.
            data.setBarWidth(0.9f);//设置柱形图宽度
            data.setValueFormatter(new MyValueFormatter());//为y值设置单位
            //为图表设置最终数据
            barChart.setData(data);
        }
    }



    /**
     * Binds the views of the shared layout. Unlike the other screens, it sets no title or header
     * texts, so those come from the layout, and it leaves the subject selector visible.
     */
    private void initView() {

        ll_selectsubject = mRootView.findViewById(R.id.ll_selectsubject);
        tv_sb = mRootView.findViewById(R.id.tv_sb);
        iv_sb = mRootView.findViewById(R.id.iv_sb);
        rc=mRootView.findViewById(R.id.rc);
        mChart=mRootView.findViewById(R.id.mChart);
        ll_selectsubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // popupWindowfrom is assigned only in initPopfrom, which runs after a response
                // that carried a subject list; before that the tap does nothing.
                if (popupWindowfrom != null)
                popupWindowfrom.showAsDropDown(ll_selectsubject);
            }
        });
    }

    /**
     * Both chart selection callbacks are empty, and this class never registers itself as mChart's
     * listener.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }


    @Override
    public void onNothingSelected() {

    }
    /**
     * Inflates a new subject list popup and shows the name of the subject whose id equals id in
     * tv_sb. It also makes each row reload with that row's subject. If no subject matches, tv_sb
     * keeps its previous text.
     */
    private void initPopfrom(final List<getWrongKnowledgeStatisticsModel.SubjectListBean> list, int id) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        view = inflater.inflate(R.layout.popdownlist,
                new LinearLayout(getActivity()), false);
        ListView lv =  view.findViewById(R.id.lv);

        for (int i=0;i<list.size();i++){
            if (list.get(i).getId()==id){
                tv_sb.setText(list.get(i).getName());
                break;
            }
        }
        SubjectSelectAdapter wfadapter = new SubjectSelectAdapter(list, getActivity());
        lv.setAdapter(wfadapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {  //设置单击
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
             // Reloads with the tapped subject. The response then builds a new popup, assigns it
             // to popupWindowfrom and redraws the list and chart.
             getData(list.get(position).getId());

                popupWindowfrom.dismiss();

            }

        });
        // The popup fills the width and height and is opened below ll_selectsubject by the click
        // handler in initView.
        popupWindowfrom = new SupportPopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // 获取焦点，这样点击其他地方的消失
        popupWindowfrom.setFocusable(true);
    }


}
