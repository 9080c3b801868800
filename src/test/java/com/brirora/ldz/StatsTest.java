/*
 * Drives MyCountActivity under Robolectric against a StudyServer started fresh for each test, with
 * a seeded student put in session through Wait.login before the activity is built. Each test polls
 * with Wait.until, which idles the main looper so okhttp replies are delivered, until a fragment's
 * list reaches the expected row count. It then reads the bound rows, the bar chart data and its
 * formatters. Seed records are edited directly on the server before the screen is built, so the
 * screen's first requests already see the change.
 */
package com.brirora.ldz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirora.ldz.activity.MyCountActivity;
import com.brirora.ldz.fragment.LabelStatisticsfragment;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Iterator;

import stubserver.StudyServer;

/** Statistics: MyCountActivity and its chart fragments against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    /**
     * A new server from Wait.server for each test; stop shuts it down after each one.
     */
    private StudyServer server;

    @Before
    public void start() throws Exception {
        server = Wait.server();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Row i of a statistics list, as its adapter binds it: "name sum". */
    private static String row(View root, int i) {
        // Builds a fresh holder and binds position i through the adapter, so a row can be read
        // without relying on the RecyclerView's layout; view type 0 is passed for every row.
        RecyclerView rc = root.findViewById(R.id.rc);
        RecyclerView.ViewHolder h = rc.getAdapter().createViewHolder(rc, 0);
        rc.getAdapter().bindViewHolder(h, i);
        return ((TextView) h.itemView.findViewById(R.id.tv_name)).getText() + " "
                + ((TextView) h.itemView.findViewById(R.id.tv_sum)).getText();
    }

    private static int rows(View root) {
        RecyclerView rc = root.findViewById(R.id.rc);
        // A list whose adapter is not set yet counts as empty, so Wait.until can start polling
        // before the first reply lands.
        return rc.getAdapter() == null ? 0 : rc.getAdapter().getItemCount();
    }

    @Test
    public void knowledgeChartSubjectChoiceAndLabels() {
        Wait.login(server, "student1");
        // a long knowledge-point name: the x axis keeps its first and last three characters
        server.find("knowledge", "id", 3).addProperty("name", "二次函数的图像与性质综合");
        MyCountActivity activity = Robolectric.buildActivity(MyCountActivity.class).setup().get();
        // The knowledge fragment is taken as the first fragment the manager holds after setup.
        final View knowledge = activity.getSupportFragmentManager().getFragments().get(0).getView();
        Wait.until(() -> rows(knowledge) == 3);

        assertEquals("数学", ((TextView) knowledge.findViewById(R.id.tv_sb)).getText().toString());
        assertEquals("一次函数 2", row(knowledge, 0));
        assertEquals("二次函数的图像与性质综合 1", row(knowledge, 1));
        BarChart chart = knowledge.findViewById(R.id.mChart);
        IBarDataSet bars = chart.getData().getDataSetByIndex(0);
        assertEquals(3, bars.getEntryCount());
        assertEquals("一次函数", chart.getXAxis().getValueFormatter().getFormattedValue(0, chart.getXAxis()));
        // The name has 12 characters, so it keeps 二次函 and 质综合 joined by "..."; 一次函数 at index 0 is
        // short enough to show whole.
        assertEquals("二次函...质综合", chart.getXAxis().getValueFormatter().getFormattedValue(1, chart.getXAxis()));
        BarData data = chart.getData();
        BarEntry first = bars.getEntryForIndex(0);
        // The value formatter prints the bar height as a whole number: the first entry's y of 2
        // comes out as "2".
        assertEquals("2", data.getValueFormatter().getFormattedValue(first.getY(), first, 0, chart.getViewPortHandler()));

        // the picker lists the subjects that hold wrong questions; choosing one reloads
        knowledge.findViewById(R.id.ll_selectsubject).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView lv = popup.getContentView().findViewById(R.id.lv);
        assertEquals(3, lv.getAdapter().getCount());
        // Clicks position 1 of the three subjects, the second one, which the wait below expects to
        // be 物理.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        Wait.until(() -> "物理".contentEquals(((TextView) knowledge.findViewById(R.id.tv_sb)).getText()));
        assertEquals(1, rows(knowledge));
        assertEquals("牛顿定律 1", row(knowledge, 0));
        // Reads through the chart taken before the reload, whose data now holds the single 物理
        // entry.
        assertEquals(1, chart.getData().getDataSetByIndex(0).getEntryCount());

        // 错因反思分析: one row per label carried by the student's wrong questions
        activity.findViewById(R.id.title2).performClick();
        // The label fragment may only exist after this click, so every fragment is searched, and
        // its view must exist before its rows are counted.
        Wait.until(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof LabelStatisticsfragment && f.getView() != null) return rows(f.getView()) == 4;
            }
            return false;
        });
        View labels = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LabelStatisticsfragment) labels = f.getView();
        }
        assertEquals("粗心 2", row(labels, 0));
        assertEquals("错因反思分析", ((TextView) labels.findViewById(R.id.tv_title)).getText().toString());
        // The subject picker is hidden on the label screen.
        assertEquals(View.GONE, labels.findViewById(R.id.ll_selectsubject).getVisibility());
    }

    /** Leaving the screen before a statistics reply lands: the late reply is dropped. */
    @Test
    public void repliesAfterLeavingAreDropped() {
        Wait.login(server, "student1");
        ActivityController<MyCountActivity> left;
        // Because the activity is built and destroyed inside the block, the reply to its first
        // request can only be answered after destroy; Wait.settle then delivers it.
        synchronized (server) { // the knowledge statistics wait on the server
            left = Robolectric.buildActivity(MyCountActivity.class).setup();
            left.pause().stop().destroy();
        }
        Wait.settle();

        ActivityController<MyCountActivity> screen = Robolectric.buildActivity(MyCountActivity.class).setup();
        View knowledge = screen.get().getSupportFragmentManager().getFragments().get(0).getView();
        Wait.until(() -> rows(knowledge) == 3);
        synchronized (server) { // now the label statistics wait
            screen.get().findViewById(R.id.title2).performClick();
            // Idling inside the block runs the click's work so the label request goes out, and the
            // screen is destroyed before the server can answer it.
            shadowOf(Looper.getMainLooper()).idle();
            screen.pause().stop().destroy();
        }
        // No assertion follows: the test passes if delivering the late replies to destroyed
        // screens throws nothing.
        Wait.settle();
    }

    @Test
    public void noWrongQuestionsClosesTheScreen() {
        Wait.login(server, "student2");
        // Removes every wrong question of student id 1002 from the seed; removing through the
        // iterator lets the walk continue safely.
        Iterator<JsonElement> it = server.data.getAsJsonArray("wrongs").iterator();
        while (it.hasNext()) {
            JsonObject w = it.next().getAsJsonObject();
            if (w.get("student").getAsInt() == 1002) it.remove();
        }
        MyCountActivity activity = Robolectric.buildActivity(MyCountActivity.class).setup().get();
        // The screen finishes itself once its subject request gives nothing to show; the latest
        // toast carries the failure message.
        Wait.until(activity::isFinishing);
        assertEquals("获取科目失败", ShadowToast.getTextOfLatestToast());
    }
}
