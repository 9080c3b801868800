package com.brirora.ldz.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.http.MyApplication;

/**
 * 首页: 拍题 (TABTAG 1, HomeActivity1), 学情评估 (4, HomeActivity4) 和 我的 (3, HomeActivity3) 三个标签.
 * Each tab is an Activity of its own (its own setContentView, onActivityResult, and finish() on Back, which
 * leaves the home screen). On resume this host shows the tab TABTAG names; a tab is brought to the front
 * (one instance each) and gets the tab bar (layout activity_home) at its bottom. The tabs set TABTAG in
 * onResume; a tab resuming while TABTAG names another one (HomeActivity3 after switching accounts) hands
 * over to that one once it has resumed. Finishing this host finishes its tabs, and a tab finishing finishes
 * the host.
 */
public class HomeActivity extends BaseActivity {
    public static int TABTAG = 1;
    public static Activity context;
    private static final Class<?>[] TABS = {null, HomeActivity1.class, null, HomeActivity3.class, HomeActivity4.class};
    private static final int[] BAR = {R.id.tab1, R.id.tab4, R.id.tab3};
    private static final int[] BAR_TABS = {1, 4, 3};
    private int handover; //the tab to show once the resuming tab has resumed, 0 for none

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showTab(TABTAG);
    }

    private void showTab(int tab) {
        TABTAG = tab;
        Intent intent = new Intent(this, TABS[tab]);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    private static int tabOf(Activity activity) {
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == activity.getClass()) {
                return i;
            }
        }
        return 0;
    }

    // 底部标签栏, 当前标签蓝色
    private void addBar(Activity activity, int tab) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        View bar = LayoutInflater.from(activity).inflate(R.layout.activity_home, content, false);
        ((ViewGroup.MarginLayoutParams) content.getChildAt(0).getLayoutParams()).bottomMargin = bar.getLayoutParams().height;
        content.addView(bar);
        for (int i = 0; i < BAR.length; i++) {
            TextView item = (TextView) bar.findViewById(BAR[i]);
            final int to = BAR_TABS[i];
            item.setTextColor(ContextCompat.getColor(activity, to == tab ? R.color.blue : R.color.gray));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(to);
                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
        for (Class<?> tab : TABS) {
            if (tab != null) {
                MyApplication.destoryActivity(tab.getSimpleName());
            }
        }
    }

    @Override
    protected void onDestroy() {
        getApplication().unregisterActivityLifecycleCallbacks(callbacks);
        super.onDestroy();
    }

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            int tab = tabOf(activity);
            if (tab > 0 && activity.findViewById(R.id.tabBar) == null) {
                addBar(activity, tab);
            }
        }

        @Override
        public void onActivityPreResumed(Activity activity) {
            int tab = tabOf(activity);
            handover = tab > 0 && TABTAG != tab ? TABTAG : 0;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPostResumed(Activity activity) {
            if (handover > 0) {
                showTab(handover);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (tabOf(activity) > 0 && activity.isFinishing() && !isFinishing()) {
                finish();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
