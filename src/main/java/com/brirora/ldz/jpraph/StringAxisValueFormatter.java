/*
 * Chart axis formatter that maps an axis value to a label from a fixed list by index.
 */
package com.brirora.ldz.jpraph;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

public class StringAxisValueFormatter implements IAxisValueFormatter{
    private List<String> mStrs;

    public StringAxisValueFormatter(List<String> strs){
        mStrs=strs;
    }


    @Override
    public String getFormattedValue(float v, AxisBase axisBase) {
        // The cast truncates toward zero, so 2.7 gives index 2 and -0.5 gives 0; indexes outside
        // the list yield an empty label.
        int value = (int) v;
        return value >= 0&&value < mStrs.size() ? mStrs.get(value) : "";
    }
}
