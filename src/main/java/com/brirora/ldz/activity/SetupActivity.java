/*
 * Settings screen. onAbout is public and takes a View, the form a layout onClick attribute needs,
 * and opens the About screen.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brirora.ldz.R;

/**
 * 通用设置 (我的 -> 设置).
 */
public class SetupActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
    }

    // 关于我们
    public void onAbout(View view) {
        startActivity(new Intent(this, AboutActivity.class));
    }
}
