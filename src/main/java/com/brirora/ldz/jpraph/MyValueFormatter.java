package com.brirora.ldz.jpraph;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * 柱子上的数值: 错题数/次数都是整数, 不带小数.
 */
public class MyValueFormatter implements IValueFormatter {

    /**
     * No fraction digits and grouping every three digits, so 1234.6 shows as "1,235" and 2.0 as
     * "2".
     */
    private DecimalFormat mFormat = new DecimalFormat("###,###,##0");

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return mFormat.format(value);
    }
}
