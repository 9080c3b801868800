/*
 * Chart marker that shows the touched entry's y value, formatted the same way as the bar labels.
 */
package com.brirora.ldz.jpraph;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.brirora.ldz.R;

/**
 * 点击柱子时弹出的气泡, 显示该柱的数值.
 */
public class MPChartMarkerView extends MarkerView {

    private TextView tvContent;
    private MyValueFormatter formatter = new MyValueFormatter();

    public MPChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The formatter reads only the value, so 0 and null fill its other parameters. setText
        // comes before the base call, which measures and lays out the marker with the new text.
        tvContent.setText(formatter.getFormattedValue(e.getY(), e, 0, null));
        super.refreshContent(e, highlight);
    }
}
