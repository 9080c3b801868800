/*
 * A Dialog with a theme chosen by the caller; it only forwards the constructor.
 */
package com.brirora.ldz.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 自定义样式的对话框, 内容由调用方 setContentView.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }
}
