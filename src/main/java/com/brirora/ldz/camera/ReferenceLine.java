/*
 * Draws a rule-of-thirds grid for the camera preview: two vertical and two horizontal lines
 * spanning the screen minus the height of the camera screen's bottom bar. Each draw inflates the
 * camera layout and measures that bar to find the height.
 */
package com.brirora.ldz.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brirora.ldz.R;
import com.brirora.ldz.utils.Utils;

/**
 * 摄像头九宫格视图
 */

public class ReferenceLine extends View {

    private Paint mLinePaint;
    private Context context;

    public ReferenceLine(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ReferenceLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ReferenceLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        // One thin anti-aliased paint, created once, is reused for all four lines.
        mLinePaint.setColor(Color.parseColor("#45e0e0e0"));
        mLinePaint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.activity_camera, null);
        LinearLayout llBottom = (LinearLayout) view.findViewById(R.id.bottomLayout);
        llBottom.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = Utils.getScreenWH(getContext()).widthPixels;
        // The grid height leaves out the bottom bar, so horizontal lines divide only the area
        // above it.
        int height = Utils.getScreenWH(getContext()).heightPixels - llBottom.getMeasuredHeight();

        int curWidth = width / 3;
        int curHeight = height / 3;

        int tempWidth = 0;
        int tempHeight = 0;
        int num = 0;

        // Lines start at one third of the width and stop after two. With width 1081, curWidth is
        // 360, and without the count a third line at 1080 would still pass i < width.
        for (int i = curWidth; i < width && num < 2; i += curWidth) {
            tempWidth = i;
            num++;
            canvas.drawLine(tempWidth, 0, tempWidth, height, mLinePaint);
        }

        num = 0;

        // The same rule applies to height, giving horizontal lines at one third and two thirds.
        for (int j = curHeight; j < height && num < 2; j += curHeight) {
            tempHeight = j;
            num++;
            canvas.drawLine(0, tempHeight, width, tempHeight, mLinePaint);
        }

    }

}
