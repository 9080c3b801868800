/*
 * Subclasses Flowlayout with only the constructor used when inflating from XML, adding no behavior
 * of its own.
 */
package com.brirora.ldz.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 全部标签的流式布局: 调用方按 MarginLayoutParams 逐个 addView.
 */
public class XCFlowLayout extends Flowlayout {

    public XCFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
