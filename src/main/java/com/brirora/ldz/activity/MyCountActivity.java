/*
 * Switches between three statistics fragments from a RadioGroup, keeping each fragment once it is
 * added in the fragments array and hiding the one that was current. current starts at -1, so the
 * first showTab(0) has nothing to hide.
 */
package com.brirora.ldz.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.brirora.ldz.R;
import com.brirora.ldz.fragment.AbilityFragment;
import com.brirora.ldz.fragment.Knowledgefragment;
import com.brirora.ldz.fragment.LabelStatisticsfragment;

/**
 * 统计: three tabs, 知识点分析 (Knowledgefragment), 错因反思分析 (LabelStatisticsfragment) and
 * 能力目标分析 (AbilityFragment). A tab's fragment is made the first time it is chosen and then only
 * shown or hidden, so it loads once.
 */
public class MyCountActivity extends BaseActivity {

    private Fragment[] fragments = new Fragment[3];
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycount);
        RadioGroup tabs = (RadioGroup) findViewById(R.id.tabs);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id is ignored.
                if (checkedId == R.id.title1) {
                    showTab(0);
                } else if (checkedId == R.id.title2) {
                    showTab(1);
                } else if (checkedId == R.id.title3) {
                    showTab(2);
                }
            }
        });
        showTab(0);
    }

    private void showTab(int index) {
        // Choosing the tab already shown changes nothing.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
        }
        if (fragments[index] == null) {
            // Indexes 0, 1 and 2 map to the three fragment classes in tab order.
            fragments[index] = index == 0 ? new Knowledgefragment() : index == 1 ? new LabelStatisticsfragment() : new AbilityFragment();
            // Added to the container only once; later choices show the same instance.
            transaction.add(R.id.content, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commit();
        current = index;
    }

    public void onBack(View view) {
        finish();
    }
}
