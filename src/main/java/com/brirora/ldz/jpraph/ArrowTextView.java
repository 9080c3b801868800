/*
 * Text view that paints its own speech-bubble background: a filled rounded rectangle with a
 * centred triangular arrow below it, then the normal text on top. Sizes and color come from XML
 * attributes in the two-argument and three-argument constructors, or from the setters, each of
 * which triggers a redraw. onDraw replaces zero values with defaults before drawing.
 */
package com.brirora.ldz.jpraph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.brirora.ldz.R;

public class ArrowTextView extends android.support.v7.widget.AppCompatTextView {
    private float arrowWidth;
    private float arrowHeight;
    private float radius;
    private int color;

    public ArrowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Absent attributes read as 0 for the sizes, which onDraw later replaces; the TypedArray
        // is recycled once read.
        TypedArray typedArray = context.obtainStyledAttributes( attrs, R.styleable.ArrowTextView);
        radius = typedArray.getDimension( R.styleable.ArrowTextView_radius, 0);
        arrowWidth = typedArray.getDimension( R.styleable.ArrowTextView_arrowWidth, 0);
        arrowHeight = typedArray.getDimension( R.styleable.ArrowTextView_arrowHeight, 0);
        color = typedArray.getColor( R.styleable.ArrowTextView_fillColor, Color.RED);
        typedArray.recycle();
    }

    public ArrowTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * This constructor skips init(). All sizes and the color stay 0, and onDraw fills in its
     * defaults.
     */
    public ArrowTextView(Context context) {
        super(context);
    }

    /**
     * 设置箭头宽度
     *
     * @param width
     */
    public void setArrowWidth(float width) {
        arrowWidth = width;
        invalidate();
    }

    /**
     * 设置箭头高度
     *
     * @param height
     */
    public void setArrowHeight(float height) {
        arrowHeight = height;
        invalidate();
    }

    /**
     * 设置圆角弧度
     *
     * @param value
     */
    public void setRadius(float value) {
        radius = value;
        invalidate();
    }

    /**
     * 设置颜色
     *
     * @param value
     */
    public void setBgColor(int value) {
        color = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        // A color of 0, which is fully transparent, is painted as red, so setBgColor(0) cannot
        // make the bubble transparent; the field itself keeps 0.
        paint.setColor(color == 0 ? Color.RED : color);
        paint.setAntiAlias(true);

        // With COMPLEX_UNIT_PX the values pass through unchanged, so the defaults are 5, 20 and 15
        // pixels. They are written back to the fields, so a later setter call with 0 is replaced
        // again on the next draw.
        if (radius == 0)
            radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 5, getResources().getDisplayMetrics());

        if (arrowWidth == 0)
            arrowWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 20, getResources().getDisplayMetrics());

        if (arrowHeight == 0)
            arrowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 15, getResources().getDisplayMetrics());

        // Integer division: a 101-pixel-wide view gives a centre of 50. With width 100, height 60
        // and the default arrow, the rectangle spans y 0 to 45, and the arrow runs from x 40 to 60
        // at its base to a tip at (50, 60).
        float widthCenter = getWidth() / 2;

        float leftBottomX = widthCenter - arrowWidth / 2;
        float rightBottomX = widthCenter + arrowWidth / 2;

        Float heightTemp = getHeight() - arrowHeight;

        canvas.drawRoundRect(new RectF(0, 0, getWidth(), heightTemp), radius, radius, paint);

        // 底部居中的三角形箭头
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(widthCenter, heightTemp + arrowHeight);
        // The base sits one pixel above the rectangle's bottom edge, inside it, so the two shapes
        // overlap.
        path.lineTo(leftBottomX, heightTemp - 1);
        path.lineTo(rightBottomX, heightTemp - 1);
        path.lineTo(widthCenter, heightTemp + arrowHeight);
        path.close();
        canvas.drawPath(path, paint);

        // Called last so the text is drawn over the background shapes.
        super.onDraw(canvas);
    }
}
