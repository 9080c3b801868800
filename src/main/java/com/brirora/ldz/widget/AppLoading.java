/*
 * Keeps at most one non-cancelable loading dialog app-wide in static fields, together with the
 * Context it was created for.
 */
package com.brirora.ldz.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.brirora.ldz.R;

/**
 * 加载中: 一个不可取消的转圈对话框. show 可以连续调用 (只显示一个), close 没有显示时什么也不做.
 */
public class AppLoading {

    private static Dialog dialog;
    private static Context owner;

    public static void show(Context context) {
        // A different context, or a dialog that is no longer showing, closes the old dialog and
        // builds a new one.
        if (dialog != null && dialog.isShowing() && owner == context) {
            return;
        }
        close();
        owner = context;
        dialog = new Dialog(context, R.style.DialogActivity);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void close() {
        if (dialog != null) {
            // Errors from dismiss are caught, and the fields are cleared either way.
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog = null;
            owner = null;
        }
    }
}
