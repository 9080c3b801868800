/* Stand-in for the MPAndroidChart library (v3.0.x shape): only the members the app calls. Not the library. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData {
    private final List<IBarDataSet> mDataSets;
    private float mBarWidth = 0.85f;
    private float mValueTextSize = 10f;
    private IValueFormatter mValueFormatter;

    public BarData(List<IBarDataSet> dataSets) {
        mDataSets = dataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public IBarDataSet getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    /** Nothing is cached here, so there is nothing to recompute. */
    public void notifyDataChanged() {
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setBarWidth(float width) {
        mBarWidth = width;
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    public void setValueFormatter(IValueFormatter f) {
        mValueFormatter = f;
    }

    public IValueFormatter getValueFormatter() {
        return mValueFormatter;
    }
}
