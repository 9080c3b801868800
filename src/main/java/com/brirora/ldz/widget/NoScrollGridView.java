/*
 * Makes a GridView grow to the height of all its cells, measured the same way as
 * ListViewForScrollView, and hands touches that land outside every cell to an optional listener
 * instead of the grid.
 */
package com.brirora.ldz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 不滚动的 GridView (高度撑开放在别的滚动控件里); 点在格子以外的空白处时告诉监听器.
 */
public class NoScrollGridView extends GridView {

    public interface OnTouchInvalidPositionListener {
        /** 返回 true 表示事件已处理. */
        boolean onTouchInvalidPosition(int motionEvent);
    }

    private OnTouchInvalidPositionListener listener;

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // pointToPosition gives INVALID_POSITION for gaps between and below cells; the listener
        // receives the masked action, such as ACTION_DOWN, and its boolean becomes the return
        // value, so false on ACTION_DOWN leaves this view out of the rest of that gesture. Without
        // a listener every touch goes to the grid.
        if (listener != null && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
            return listener.onTouchInvalidPosition(ev.getActionMasked());
        }
        return super.onTouchEvent(ev);
    }
}
