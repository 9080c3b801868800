/*
 * Animates two filled sine waves by posting a runnable every 30 ms that advances a shared phase
 * and redraws. start begins the loop once, and detaching from the window stops it. onDraw fills
 * the same path object twice with different alpha and phase, restoring the paint's color
 * afterward.
 */
package com.brirora.ldz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 底部的波浪动画: 两道半透明的正弦波横向移动. setColor 设颜色, start 开始动.
 */
public class WaveView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Phase in radians, grown by 0.08 each tick, about 2.7 per second at 30 ms ticks.
     */
    private float offset;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            offset += 0.08f;
            invalidate();
            // Reposting only while running lets onDetachedFromWindow end the loop.
            if (running) {
                postDelayed(this, 30);
            }
        }
    };

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void start() {
        if (!running) {
            running = true;
            postDelayed(tick, 30);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // setAlpha changes the alpha of the paint's color, so the color set by setColor is saved
        // here and restored after both waves.
        int color = paint.getColor();
        drawWave(canvas, w, h, offset, 0x66);
        drawWave(canvas, w, h, offset * 1.5f + 1f, 0x99);
        paint.setColor(color);
    }

    private void drawWave(Canvas canvas, int w, int h, float phase, int alpha) {
        paint.setAlpha(alpha);
        path.reset();
        path.moveTo(0, h);
        for (int x = 0; x <= w; x += 8) {
            // Samples every 8px with one full sine period across the width, centered at h/2 with
            // amplitude h/4: with h 100 every point lies between 25 and 75. Math.max keeps a zero
            // width from dividing by zero.
            path.lineTo(x, (float) (h / 2 + h / 4 * Math.sin(2 * Math.PI * x / Math.max(w, 1) + phase)));
        }
        // The last sample may fall short of w (w 100 stops at x 96), so this edge and close fill
        // the shape down to both bottom corners.
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
