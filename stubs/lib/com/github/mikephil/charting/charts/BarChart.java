/* Stand-in for the MPAndroidChart library (v3.0.x shape): only the members the app calls. Not the library. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A plain View holding its BarData: onDraw draws the bars of every data set from the left axis
 * minimum up, each bar's value over it (through the data's value formatter) and the x labels under
 * the bars (through the x axis formatter, rotated by its angle). No zoom, touch, marker, legend or
 * animation.
 */
public class BarChart extends View {
    private final Description mDescription = new Description();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData mData;
    private float mExtraTop;
    private float mExtraBottom;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return mDescription;
    }

    /**
     * The pinch-zoom flag is ignored in this stub; MPAndroidChart enables two-finger zoom with it.
     */
    public void setPinchZoom(boolean enabled) {
    }

    /**
     * The marker is dropped in this stub; MPAndroidChart keeps it and draws it over a highlighted
     * value.
     */
    public void setMarker(IMarker marker) {
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setExtraTopOffset(float offset) {
        mExtraTop = dp(offset);
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottom = dp(offset);
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    /** Bars always fit: one slot per x index. */
    public void setFitBars(boolean enabled) {
    }

    /** No animation: draws at once. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public BarData getData() {
        return mData;
    }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    /**
     * This stub only schedules a redraw; MPAndroidChart recomputes the axis ranges and offsets
     * from the data here.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, unlike MPAndroidChart, which draws its no-data
        // text.
        if (mData == null || mData.getDataSetCount() == 0) {
            return;
        }
        int count = 0;
        float max = mAxisLeft.getAxisMinimum();
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IBarDataSet set = mData.getDataSetByIndex(s);
            count = Math.max(count, set.getEntryCount());
            for (int i = 0; i < set.getEntryCount(); i++) {
                max = Math.max(max, set.getEntryForIndex(i).getY());
            }
        }
        if (count == 0) {
            return;
        }
        float labelSize = sp(mXAxis.getTextSize());
        float valueSize = sp(mData.getValueTextSize());
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop() + mExtraTop + valueSize * 1.5f;
        float bottom = getHeight() - getPaddingBottom() - mExtraBottom - labelSize * 3;
        float min = mAxisLeft.getAxisMinimum();
        float range = max > min ? max - min : 1f;
        // One slot per x index, the bar centred in it.
        float slot = (right - left) / count;
        float barWidth = slot * mData.getBarWidth();

        mPaint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IBarDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float cx = left + slot * (e.getX() + 0.5f);
                float y = bottom - (e.getY() - min) / range * (bottom - top);
                mPaint.setColor(set.getColor());
                canvas.drawRect(cx - barWidth / 2, y, cx + barWidth / 2, bottom, mPaint);
                if (mData.getValueFormatter() != null) {
                    mPaint.setColor(Color.DKGRAY);
                    mPaint.setTextSize(valueSize);
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(mData.getValueFormatter().getFormattedValue(e.getY(), e, s, mViewPortHandler), cx, y - valueSize / 3, mPaint);
                }
            }
        }
        if (mXAxis.getValueFormatter() != null) {
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextSize(labelSize);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < count; i++) {
                float cx = left + slot * (i + 0.5f);
                canvas.save();
                canvas.rotate(-mXAxis.getLabelRotationAngle(), cx, bottom + labelSize);
                canvas.drawText(mXAxis.getValueFormatter().getFormattedValue(i, mXAxis), cx, bottom + labelSize, mPaint);
                canvas.restore();
            }
        }
        mPaint.setColor(Color.GRAY);
        canvas.drawLine(left, bottom, right, bottom, mPaint);
    }
}
