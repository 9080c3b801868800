/*
 * Shows the static privacy policy layout, with no logic beyond setting the content view.
 */
package com.brirora.ldz.activity;

import android.os.Bundle;

import com.brirora.ldz.R;

/**
 * 隐私权政策 (启动时的提示框和关于我们里的隐私声明打开).
 */
public class SecretShowActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret_show);
    }
}
