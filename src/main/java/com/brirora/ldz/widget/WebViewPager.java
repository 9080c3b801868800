package com.brirora.ldz.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 放题目网页的 ViewPager (一页一个 BridgeWebView). ViewPager 本身已先让还能横向滚动的网页滚动, 到边了再翻页.
 */
public class WebViewPager extends ViewPager {

    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
