/*
 * Asks the server for the latest version when created. If that version is newer than the installed
 * version name and the screen is not finishing, it shows a dialog offering the download address.
 * The answer is parsed with Gson into VersionInfo, and a failed request is ignored. isNewer
 * compares dot-separated numeric parts. showUpdate builds the dialog and opens the download
 * address through a view intent with request code 0.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brirora.ldz.BuildConfig;
import com.brirora.ldz.R;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.model.VersionInfo;
import com.brirora.ldz.widget.CustomDialog;

/**
 * 版本更新 (HomeActivity1 的基类): 打开时问服务器最新的版本, 比这个版本新就提示去下载.
 * 下载页用 requestCode 0 打开, 回来时 HomeActivity1 用存下的账号重新登录. 强制更新的提示不能关掉.
 */
public class UpdateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainHttp.versionInfo(new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                VersionInfo model = new Gson().fromJson(response, VersionInfo.class);
                // isFinishing keeps the code from showing a dialog for a screen that closed while
                // the request ran.
                if (model.version != null && isNewer(model.version.version) && !isFinishing()) {
                    showUpdate(model.version);
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    // 逐段比较版本号, 如 2.4.0 比 2.3.13 新
    private static boolean isNewer(String version) {
        String[] a = version.split("\\."), b = BuildConfig.VERSION_NAME.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // A missing part counts as 0, so 2.4 equals 2.4.0. Example: 2.4.0 against 2.3.13 gives
            // x=4 and y=3 at i=1, so the result is true. A non-numeric part throws
            // NumberFormatException.
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        // When all parts are equal the versions are the same, so the server version is not newer.
        return false;
    }

    private void showUpdate(final VersionInfo.Version version) {
        final boolean force = Boolean.TRUE.equals(version.is_force_update);
        final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.dialog_notice);
        Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
        Button cancel = (Button) dialog.findViewById(R.id.negativeButton);
        ((TextView) dialog.findViewById(R.id.notice)).setText("版本更新 v" + version.version);
        if (force) {
            cancel.setVisibility(View.GONE);
        }
        // A forced prompt ignores the back key, and no prompt closes on an outside touch.
        dialog.setCancelable(!force);
        dialog.setCanceledOnTouchOutside(false);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A forced dialog stays up after confirming, so the prompt is still there when the
                // user returns from the download.
                if (!force) {
                    dialog.dismiss();
                }
                // Request code 0 lets the subclass recognise the return from the download page.
                startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(version.down_url)), 0);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
