/*
 * Covers a subject's wrong-question book (FixListActivity), reached from the home tab or built
 * directly, with the solution pages, the label editor and print preview. It runs against a fresh
 * StudyServer on which student1 is in session before each test. Activities are chained by hand:
 * each started intent is read from the shadow and built, and results are fed back with
 * receiveResult so a screen refreshes as on return. Failures come from pointing the ldz.server
 * property at Wait.CLOSED and back between steps; late replies come from holding the server's
 * monitor. Static HttpBase state is cleared in setUp.
 */
package com.brirora.ldz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brirora.ldz.activity.FixListActivity;
import com.brirora.ldz.activity.HomeActivity4;
import com.brirora.ldz.activity.LabelEditActivity;
import com.brirora.ldz.activity.PdfWebActivity;
import com.brirora.ldz.activity.ResolutionPaperActivity;
import com.brirora.ldz.activity.WrongDetailActivity;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MyApplication;
import com.brirora.ldz.jsbridge.BridgeWebView;
import com.brirora.ldz.model.LabelListModel;
import com.brirora.ldz.model.WrongListModel;
import com.brirora.ldz.widget.ResolutionCycle;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StudyServer;

/** The wrong book of a subject, its labels and the solution pages, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WrongBookTest {
    private StudyServer server;

    @Before
    public void setUp() throws Exception {
        server = Wait.server();
        Wait.login(server, "student1");
        // wTimu and ISNEEDREFRESH are static app state that one test can leave set; clearing them
        // gives each test the same starting book.
        HttpBase.wTimu = null;
        HttpBase.ISNEEDREFRESH = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The tab's card opens the book; a removed question leaves the list and the count; print preview.
    @Test
    public void removeAndPrintFromSubjectBook() {
        ActivityController<HomeActivity4> tab = Robolectric.buildActivity(HomeActivity4.class).setup();
        ListView subjects = tab.get().findViewById(R.id.lv_list);
        // The subject list adapter is set once the home tab's reply lands.
        Wait.until(() -> subjects.getAdapter() != null);
        assertEquals("错题数量：4题", text(subject(subjects, "数学"), R.id.tv_sumnum));
        subject(subjects, "数学").findViewById(R.id.rl_bg).performClick();
        FixListActivity book = Robolectric.buildActivity(FixListActivity.class, shadowOf(tab.get()).getNextStartedActivity()).setup().get();
        ListView rows = book.findViewById(R.id.lv_matter);
        // Page 1 returns three questions, newest first; t101 only comes with the next page.
        Wait.until(() -> ids(rows).equals(Arrays.asList("t104", "t103", "t102")));

        // iv_select enters selection mode, whose bottom action is removal; iv_print further down
        // switches the same bar to file generation.
        book.findViewById(R.id.iv_select).performClick();
        assertEquals("移出错题本", text(book.getWindow().getDecorView(), R.id.tv_bottomaction));
        row(rows, 0).findViewById(R.id.iv_se).performClick();
        book.findViewById(R.id.tv_bottomaction).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After t104 is removed the book reloads from page 1, so t101 now fills the third slot.
        Wait.until(() -> ids(rows).equals(Arrays.asList("t103", "t102", "t101")));
        // Pausing and resuming the tab has it fetch the counts again, and 数学 drops from 4 to 3.
        tab.pause().resume();
        Wait.until(() -> "错题数量：3题".equals(text(subject(subjects, "数学"), R.id.tv_sumnum)));

        book.findViewById(R.id.iv_print).performClick();
        assertEquals("生成文件", text(book.getWindow().getDecorView(), R.id.tv_bottomaction));
        row(rows, 1).findViewById(R.id.iv_se).performClick();
        book.findViewById(R.id.tv_bottomaction).performClick();
        View pop = latestPopup().getContentView();
        ((RadioButton) pop.findViewById(R.id.type2)).setChecked(true);
        // type2 is chosen in the popup, which the print URL carries as type=1.
        pop.findViewById(R.id.tv_sumit).performClick();
        Intent print = shadowOf(book).getNextStartedActivity();
        // Only t102 is sent, the row ticked at position 1 of t103, t102, t101.
        assertTrue(print.getStringExtra("url").endsWith("&subjectId=25&type=1&timuIds=t102"));
        ActivityController<PdfWebActivity> pdf = Robolectric.buildActivity(PdfWebActivity.class, print).setup();
        WebView web = pdf.get().findViewById(R.id.webview);
        Wait.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The page holds t102's content, y=3x-4, and its answer B, and not t103's y=x^2.
        assertTrue(page, page.contains("y=3x-4") && page.contains("答案：B") && !page.contains("y=x^2"));
        pdf.get().onBackPressed();
        // Pressing back on the preview sets result code 1000.
        assertEquals(1000, shadowOf(pdf.get()).getResultCode());
    }

    // From a solution page to the label editor; add, assign, take off, delete; page, list and filter follow.
    @Test
    public void labelsAddedAssignedAndDeletedShowEachTime() {
        FixListActivity book = openBook(25);
        ListView rows = book.findViewById(R.id.lv_matter);
        // Position 2 of t104, t103, t102.
        tapRow(rows, 2); // t102, no labels yet
        Intent open = shadowOf(book).getNextStartedActivity();
        ResolutionPaperActivity page = Robolectric.buildActivity(ResolutionPaperActivity.class, open).setup().get();
        ViewGroup shown = page.findViewById(R.id.lable1);
        // tv_nolabel turning visible shows the page has loaded t102's empty label list.
        Wait.until(() -> page.findViewById(R.id.tv_nolabel).getVisibility() == View.VISIBLE);

        page.findViewById(R.id.ll_labels).performClick();
        Intent edit = shadowOf(page).getNextStartedActivity();
        LabelEditActivity editor = Robolectric.buildActivity(LabelEditActivity.class, edit).setup().get();
        ViewGroup mine = editor.findViewById(R.id.tag_layout);
        ViewGroup all = editor.findViewById(R.id.alllabel);
        // The lower area lists the student's labels: the four seed labels in server order.
        Wait.until(() -> texts(all).equals(Arrays.asList("粗心", "概念不清", "审题不清", "计算错误")));
        assertEquals(0, chips(mine).size());

        // The input field is the last child of tag_layout, after the chips.
        EditText input = (EditText) mine.getChildAt(mine.getChildCount() - 1);
        input.setText("公式记错");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Creating a label both adds it to the question and to all labels, which grows from 4 to 5
        // children.
        Wait.until(() -> chips(mine).equals(Arrays.asList("公式记错")) && all.getChildCount() == 5);
        child(all, "粗心").performClick();
        Wait.until(() -> chips(mine).equals(Arrays.asList("公式记错", "粗心")));
        // Tapping a chip takes the label off the question but leaves it in all labels.
        chip(mine, "公式记错").performClick();
        Wait.until(() -> chips(mine).equals(Arrays.asList("粗心")));
        // A long press on a label the student created asks to delete it; confirming removes it
        // from all labels and shifts 公式记错 into the fourth slot.
        child(all, "计算错误").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Wait.until(() -> texts(all).equals(Arrays.asList("粗心", "概念不清", "审题不清", "公式记错")));
        child(all, "粗心").performLongClick(); // a system label is refused before any dialog
        assertEquals(4, all.getChildCount());

        // btn_sure finishes the editor; the result is then delivered by hand, and the page reloads
        // its labels even with RESULT_CANCELED.
        editor.findViewById(R.id.btn_sure).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(page).receiveResult(edit, Activity.RESULT_CANCELED, null);
        Wait.until(() -> texts(shown).equals(Arrays.asList("粗心")));

        shadowOf(book).receiveResult(open, Activity.RESULT_CANCELED, null);
        // Back in the book, t102 at position 2 now shows 粗心, and t103 at position 1 still does.
        Wait.until(() -> "粗心".equals(item(rows, 2).getLabels()) && "粗心".equals(item(rows, 1).getLabels()));
        book.findViewById(R.id.tv_tip).performClick();
        // The label filter popup opens only when its reply lands, so it is awaited rather than
        // read at once.
        GridView grid = popupAfter(null).getContentView().findViewById(R.id.gv_tips);
        // The filter puts 全部 and 未定义标签 before the student's labels, and reflects the create and
        // the delete made in the editor.
        assertEquals(Arrays.asList("全部", "未定义标签", "粗心", "概念不清", "审题不清", "公式记错"), names(grid.getAdapter()));
    }

    // A row opens that question's solution; the older WrongDetailActivity shows one question the same way.
    @Test
    public void rowOpensItsSolution() {
        FixListActivity book = openBook(25);
        ListView rows = book.findViewById(R.id.lv_matter);
        tapRow(rows, 1);
        // The page is started for a result with request code 1.
        ShadowActivity.IntentForResult started = shadowOf(book).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        ResolutionPaperActivity page = Robolectric.buildActivity(ResolutionPaperActivity.class, started.intent).setup().get();
        TextView title = page.findViewById(R.id.title);
        // The title counts from 1: position 1 of three shows as 第2题/共3题.
        Wait.until(() -> "第2题/共3题".equals(title.getText().toString()));
        ResolutionCycle cycle = page.findViewById(R.id.webview);
        assertEquals("t103", cycle.timuId.get(cycle.mAdvPager.getCurrentItem()));
        // Gives the pager a fixed size so its pages are built and load their HTML.
        layout(cycle);
        Wait.until(() -> pageHtml(cycle).contains("y=x^2"));  // t103's template-1 page
        Wait.until(() -> texts(page.findViewById(R.id.lable1)).equals(Arrays.asList("粗心", "计算错误")));
        assertEquals("移出错题本", ((TextView) page.findViewById(R.id.tv_act1)).getText().toString());

        // WrongDetailActivity takes a comma-separated id list and a position; position 1 picks
        // t201, of subject 27.
        Intent old = new Intent(RuntimeEnvironment.getApplication(), WrongDetailActivity.class)
                .putExtra("timuIds", "t101,t201").putExtra("subjectId", 27).putExtra("position", 1);
        WrongDetailActivity detail = Robolectric.buildActivity(WrongDetailActivity.class, old).setup().get();
        Wait.until(() -> texts(detail.findViewById(R.id.lable1)).equals(Arrays.asList("审题不清")));
        BridgeWebView web = detail.findViewById(R.id.webview);
        Wait.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("牛顿第一定律"));
        assertTrue(detail.findViewById(R.id.tv_act2).isEnabled()); // t201 has a video
    }

    // A label reply landing after a swipe back, and the older page's video button before its question loaded.
    @Test
    public void lateOrFailedRepliesKeepToTheQuestionShown() {
        FixListActivity book = openBook(25);
        tapRow(book.findViewById(R.id.lv_matter), 1); // t103
        ResolutionPaperActivity page = Robolectric.buildActivity(ResolutionPaperActivity.class, shadowOf(book).getNextStartedActivity()).setup().get();
        ViewGroup shown = page.findViewById(R.id.lable1);
        Wait.until(() -> texts(shown).equals(Arrays.asList("粗心", "计算错误")));
        ResolutionCycle cycle = page.findViewById(R.id.webview);
        // Swiping to t104 sends its label request, which stays unanswered while the monitor is
        // held; the swipe back to t103 happens before that reply.
        synchronized (server) { // t104's labels wait on the server while the user swipes back to t103
            cycle.mAdvPager.setCurrentItem(0);
            cycle.mAdvPager.setCurrentItem(1);
        }
        Wait.settle();
        // After settle t104's reply has landed, yet the labels shown are still t103's.
        assertEquals(Arrays.asList("粗心", "计算错误"), texts(shown));

        // From here every request fails, so the old page never loads its question before the video
        // button is tapped.
        System.setProperty("ldz.server", Wait.CLOSED);
        Intent old = new Intent(RuntimeEnvironment.getApplication(), WrongDetailActivity.class)
                .putExtra("timuIds", "t101,t201").putExtra("subjectId", 27).putExtra("position", 1);
        WrongDetailActivity detail = Robolectric.buildActivity(WrongDetailActivity.class, old).setup().get();
        Wait.settle();
        detail.findViewById(R.id.tv_act2).performClick();
        assertEquals("该题暂无视频", AccountTest.toast());
    }

    // Offline: drawer taps without a knowledge tree, a failed later page asked for again, a failed removal.
    @Test
    public void failedRequestsLeaveTheBookUsable() {
        // Built while every request fails, so the knowledge tree never arrives.
        System.setProperty("ldz.server", Wait.CLOSED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FixListActivity.class)
                .putExtra("showlable", 0).putExtra("subjectId", 25);
        FixListActivity book = Robolectric.buildActivity(FixListActivity.class, intent).setup().get();
        Wait.settle();
        book.findViewById(R.id.tv_rest).performClick();
        book.findViewById(R.id.tv_sumit).performClick();
        // Submitting the knowledge drawer with no tree loaded is refused with this toast.
        assertEquals("至少选择一个知识点", AccountTest.toast());

        System.setProperty("ldz.server", server.url());
        // Back online, tv_allreset reloads page 1.
        book.findViewById(R.id.tv_allreset).performClick();
        ListView rows = book.findViewById(R.id.lv_matter);
        Wait.until(() -> ids(rows).size() == 3);
        // The page-2 request fails; a second scroll made online asks for it again and appends
        // t101, so the failed request did not advance the page number.
        System.setProperty("ldz.server", Wait.CLOSED);
        scrollToEnd(rows);
        Wait.settle();
        System.setProperty("ldz.server", server.url());
        scrollToEnd(rows);
        Wait.until(() -> ids(rows).equals(Arrays.asList("t104", "t103", "t102", "t101")));

        book.findViewById(R.id.iv_select).performClick();
        row(rows, 0).findViewById(R.id.iv_se).performClick();
        // Removal is confirmed while requests fail; afterwards the bottom bar is gone and tv_dz is
        // visible again, so the book leaves selection mode anyway.
        System.setProperty("ldz.server", Wait.CLOSED);
        book.findViewById(R.id.tv_bottomaction).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.settle();
        assertEquals(View.GONE, book.findViewById(R.id.rl_bottom).getVisibility());
        assertEquals(View.VISIBLE, book.findViewById(R.id.tv_dz).getVisibility());
    }

    // A recycled row shows only its new question: no "more" hint of the one before, no late page of an earlier one.
    @Test
    public void recycledRowShowsOnlyItsNewQuestion() throws Exception {
        // Labels 5 to 8 are created for student 1001 and attached to t103.
        JsonObject t103 = server.list("wrongs").get(2); // six labels: more than a row holds
        for (int id = 5; id <= 8; id++) {
            JsonObject label = new JsonObject();
            label.addProperty("id", id);
            label.addProperty("name", "标签" + id);
            label.addProperty("student", 1001);
            server.data.getAsJsonArray("labels").add(label);
            t103.getAsJsonArray("labels").add(id);
        }
        FixListActivity book = openBook(25);
        ListView rows = book.findViewById(R.id.lv_matter);
        // Lets the book's own page loads finish before going offline, so only the row built next
        // is affected.
        Wait.settle();
        System.setProperty("ldz.server", Wait.CLOSED);
        // Busy-waits without idling the looper, so t104's failed reply is posted but not yet run
        // when the same view is rebound.
        View row = rows.getAdapter().getView(0, null, rows); // t104: its page fails, is built, and comes late
        while (MyApplication.okHttpClient.dispatcher().runningCallsCount() > 0) Thread.sleep(10);
        System.setProperty("ldz.server", server.url());
        // Rebinds the same view to t103, whose six labels show tv_more.
        rows.getAdapter().getView(1, row, rows); // t103
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_more).getVisibility());
        // Rebound again to t102, which has no labels, so tv_more is hidden once more.
        rows.getAdapter().getView(2, row, rows); // t102
        assertEquals(View.GONE, row.findViewById(R.id.tv_more).getVisibility());
        // settle runs t104's late failure; the webview must still hold t102's page with y=3x-4.
        Wait.settle();
        WebView web = row.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("y=3x-4"));
    }

    // Filters: source, label and knowledge point each reload page 1 with only the matching questions.
    @Test
    public void filtersNarrowTheList() {
        FixListActivity book = openBook(25);
        ListView rows = book.findViewById(R.id.lv_matter);
        book.findViewById(R.id.tv_fixfrom).performClick();
        // The source filter offers three fixed sources; position 2, the third, narrows the list to
        // t102.
        GridView sources = latestPopup().getContentView().findViewById(R.id.gv_tips);
        assertEquals(Arrays.asList("练习错题", "考试错题", "收藏错题"), names(sources.getAdapter()));
        sources.performItemClick(null, 2, 2);
        Wait.until(() -> ids(rows).equals(Arrays.asList("t102")));

        book.findViewById(R.id.tv_allreset).performClick();
        // Reset reloads all three questions of page 1.
        Wait.until(() -> ids(rows).size() == 3);
        // Kept so popupAfter can tell the label popup apart from this one.
        PopupWindow sourcePop = latestPopup();
        book.findViewById(R.id.tv_tip).performClick();
        View labelPop = popupAfter(sourcePop).getContentView();
        GridView labels = labelPop.findViewById(R.id.gv_tips);
        // Index 5 follows 全部, 未定义标签, 粗心, 概念不清 and 审题不清 in the grid.
        labels.getAdapter().getView(5, null, labels).findViewById(R.id.rl_bg).performClick(); // 计算错误
        labelPop.findViewById(R.id.tv_sumit).performClick();
        Wait.until(() -> ids(rows).equals(Arrays.asList("t103")));

        book.findViewById(R.id.tv_allreset).performClick();
        Wait.until(() -> ids(rows).size() == 3);
        book.findViewById(R.id.tv_mschool).performClick();
        TextView allmatter = book.findViewById(R.id.allmatter);
        // The drawer header counts all four of the subject's wrong questions, not only page 1's
        // three.
        Wait.until(() -> "全部错题（4道)".equals(allmatter.getText().toString()));
        ExpandableListView tree = book.findViewById(R.id.el_list);
        // Builds each group's view and taps the one whose name starts with 几何, selecting that
        // knowledge point.
        for (int g = 0; g < tree.getExpandableListAdapter().getGroupCount(); g++) {
            View group = tree.getExpandableListAdapter().getGroupView(g, false, null, tree);
            if (text(group, R.id.tv_name).startsWith("几何")) group.findViewById(R.id.tv_name).performClick();
        }
        book.findViewById(R.id.tv_sumit).performClick();
        Wait.until(() -> ids(rows).equals(Arrays.asList("t104")));
    }

    // Paging: page 1 holds the server's page size, the end of the list loads the next, an empty page ends it.
    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        FixListActivity book = openBook(25);
        ListView rows = book.findViewById(R.id.lv_matter);
        // Page 2 adds t101.
        scrollToEnd(rows);
        Wait.until(() -> ids(rows).equals(Arrays.asList("t104", "t103", "t102", "t101")));
        book.findViewById(R.id.iv_select).performClick();
        View selectAll = book.findViewById(R.id.iv_selall);
        selectAll.performClick();
        // The select-all view's tag holds the drawable resource id of its current state.
        assertEquals(R.drawable.icon_select, selectAll.getTag());
        scrollToEnd(rows); // page 3 is empty: the rows stay, no empty notice, select-all is reset
        // The empty page 3 reply resets select-all's tag, so waiting on the tag shows that reply
        // has landed.
        Wait.until(() -> Integer.valueOf(R.drawable.icon_noselect).equals(selectAll.getTag()));
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals(View.GONE, book.findViewById(R.id.nodata).getVisibility());
    }

    // The label cap: a question with HttpBase.MAXLABEL labels takes no more, and nothing is sent.
    @Test
    public void labelCapRefusesASixthLabel() {
        // Five labels, passed in the intent as the ones already on t101, fill the cap.
        List<LabelListModel.ListBean> five = new ArrayList<>();
        for (int i = 1; i <= 5; i++) five.add(new LabelListModel.ListBean(100 + i, "L" + i, false));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LabelEditActivity.class)
                .putExtra("timuId", "t101").putExtra("list", (Serializable) five);
        LabelEditActivity editor = Robolectric.buildActivity(LabelEditActivity.class, intent).setup().get();
        ViewGroup all = editor.findViewById(R.id.alllabel);
        // The student's four seed labels fill all labels.
        Wait.until(() -> all.getChildCount() == 4);
        Dialog before = ShadowDialog.getLatestDialog();
        child(all, "概念不清").performClick();
        assertEquals(5, chips(editor.findViewById(R.id.tag_layout)).size());
        assertSame(before, ShadowDialog.getLatestDialog()); // no loader: the request is never sent
    }

    private static void layout(View view) {
        // 1080 wide and 20000 tall, tall enough for every row of these lists to lay out at once.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }

    /** Lays the list out tall enough to show every row and stops a scroll there. */
    private static void scrollToEnd(ListView rows) {
        layout(rows);
        // Reports the scroll as stopped, which is when the list's listener checks for the end.
        shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private FixListActivity openBook(int subjectId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FixListActivity.class)
                .putExtra("showlable", 0).putExtra("subjectId", subjectId);
        FixListActivity book = Robolectric.buildActivity(FixListActivity.class, intent).setup().get();
        ListView rows = book.findViewById(R.id.lv_matter);
        // Returns once page 1's three rows have arrived.
        Wait.until(() -> ids(rows).size() == 3);
        return book;
    }

    /** Lifts a finger on the row's question, as the user taps it. */
    private static void tapRow(ListView rows, int position) {
        View web = row(rows, position).findViewById(R.id.webview);
        // Only an ACTION_UP at (1, 1) is dispatched.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static View subject(ListView subjects, String name) {
        for (int i = 0; i < subjects.getAdapter().getCount(); i++) {
            View row = row(subjects, i);
            if (name.equals(text(row, R.id.tv_name))) return row;
        }
        // Failing with the name shows which subject was missing.
        throw new AssertionError(name);
    }

    private static WrongListModel.ListBean item(ListView rows, int position) {
        return (WrongListModel.ListBean) rows.getAdapter().getItem(position);
    }

    private static List<String> ids(ListView rows) {
        List<String> out = new ArrayList<>();
        if (rows.getAdapter() == null) return out;
        // Reads the question id of each adapter item, in list order.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) out.add(item(rows, i).getTimu_id());
        return out;
    }

    private static List<String> names(Adapter adapter) {
        List<String> out = new ArrayList<>();
        // Views are built with a null parent and no recycled view.
        for (int i = 0; i < adapter.getCount(); i++) out.add(text(adapter.getView(i, null, null), R.id.tv_name));
        return out;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<String> texts(ViewGroup group) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) out.add(((TextView) group.getChildAt(i)).getText().toString());
        return out;
    }

    /** The question's chips in the editor's top area (the input field comes last). */
    private static List<String> chips(ViewGroup tags) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Children without a text view, such as the input field, are skipped.
            TextView t = tags.getChildAt(i).findViewById(R.id.text);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    private static View chip(ViewGroup tags, String name) {
        for (int i = 0; i < tags.getChildCount(); i++) {
            TextView t = tags.getChildAt(i).findViewById(R.id.text);
            if (t != null && name.equals(t.getText().toString())) return t;
        }
        throw new AssertionError(name);
    }

    private static View child(ViewGroup group, String name) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (name.equals(((TextView) group.getChildAt(i)).getText().toString())) return group.getChildAt(i);
        }
        throw new AssertionError(name);
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Waits for a popup other than the one given (the label popup opens once its reply lands). */
    private static PopupWindow popupAfter(PopupWindow before) {
        // Compared by identity: only a new popup object counts, not the one passed in.
        Wait.until(() -> latestPopup() != null && latestPopup() != before);
        return latestPopup();
    }

    /** The HTML loaded into the pager's pages. */
    private static String pageHtml(ResolutionCycle cycle) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < cycle.mAdvPager.getChildCount(); i++) {
            // Pages without a webview, or not loaded yet, add nothing.
            WebView web = cycle.mAdvPager.getChildAt(i).findViewById(R.id.webview);
            if (web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null) out.append(shadowOf(web).getLastLoadDataWithBaseURL().data);
        }
        return out.toString();
    }
}
