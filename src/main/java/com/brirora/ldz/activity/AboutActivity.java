/*
 * Shows the about screen with the installed version name and offers three actions: opening the
 * terms of use in WebActivity through "title" and "url" extras, opening SecretShowActivity, and
 * sending the user to an app-store page for this package so they can rate it.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brirora.ldz.BuildConfig;
import com.brirora.ldz.R;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        try {
            // Looks up this app's own package; if it is not found, the stack trace is printed and
            // the version text keeps whatever the layout set.
            PackageInfo pi = getPackageManager().getPackageInfo(BuildConfig.APPLICATION_ID, 0);
            ((TextView) findViewById(R.id.version)).setText(" v" + pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    // 使用条款
    public void UseAP(View view) {
        Intent intent = new Intent(getApplicationContext(), WebActivity.class);
        intent.putExtra("title", "使用条款");
        intent.putExtra("url", "http://docs.example/app/termsofuse.html");
        startActivity(intent);
    }

    // 隐私声明
    public void secrect(View view) {
        Intent intent = new Intent(getApplicationContext(), SecretShowActivity.class);
        startActivity(intent);
    }

    //评分
    public void onScore(View view) {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // startActivity throws when no installed app handles this URI, and the catch turns
            // that into a message to the user.
            startActivity(intent);
        } catch (Exception e) {
            showText("您的手机还没有安装任何应用市场");
        }
    }
}
