/*
 * Resizes the popup just before showing it below an anchor on Android 7.0 and later; earlier
 * versions keep the height given to the constructor.
 */
package com.brirora.ldz.widget;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

/**
 * PopupWindow: 全屏高度时 showAsDropDown 在 Android 7.0 以上会盖住锚点, 这里把高度限制到锚点下方.
 */
public class SupportPopupWindow extends PopupWindow {

    public SupportPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // Screen height minus the anchor's on-screen bottom: on a 1920px screen with the
            // anchor ending at 300px the popup gets 1620px.
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }
}
