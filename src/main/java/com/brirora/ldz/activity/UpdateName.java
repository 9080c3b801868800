/*
 * Edits a nickname or real name. The "type" extra, default 1, picks the title and also serves as
 * the result code. onSave returns the raw field text as "name" on the launching intent without
 * checking or trimming it.
 */
package com.brirora.ldz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.utils.ClearEditText;

/**
 * 修改昵称(type 1)或真实姓名(type 2)。保存时以 type 为结果码带回 "name"，由调用方提交。
 */
public class UpdateName extends BaseActivity {
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_name);
        type = getIntent().getIntExtra("type", 1);
        ((TextView) findViewById(R.id.title)).setText(type == 1 ? "修改昵称" : "修改真实姓名");
    }

    public void onSave(View view) {
        String name = ((ClearEditText) findViewById(R.id.name)).getText().toString();
        getIntent().putExtra("name", name);
        // Because the result code is the type itself, the caller can tell which field was edited
        // from the code alone.
        setResult(type, getIntent());
        finish();
    }
}
