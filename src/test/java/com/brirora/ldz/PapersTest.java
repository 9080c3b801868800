/*
 * Robolectric tests that run the paper and weekly-practice screens against a stub StudyServer.
 * Each test builds an activity, waits for its asynchronous load, fakes taps and the question
 * pages' bridge calls, and then checks both the views and the records the server stored. Screens
 * do not launch each other here: a test takes the intent a screen started with next() or
 * getNextStartedActivityForResult and builds the target with start. Results are passed back by
 * hand with receiveResult. The helpers at the end render list rows through their adapters, find
 * pager pages by their loaded HTML, and post answers the way a page would.
 */
package com.brirora.ldz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirora.ldz.activity.MyTestActivity;
import com.brirora.ldz.activity.MyTestActivity2;
import com.brirora.ldz.activity.MyTestActivity3;
import com.brirora.ldz.activity.PaperAnalysis;
import com.brirora.ldz.activity.PaperCard;
import com.brirora.ldz.activity.PaperReport;
import com.brirora.ldz.activity.PaperTest;
import com.brirora.ldz.adapter.TestAdapter1;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.jsbridge.BridgeWebView;
import com.brirora.ldz.widget.ResolutionCycle;
import com.brirora.ldz.widget.WebViewPager;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.LongSupplier;

import stubserver.StudyServer;

/** Weekly practices and teachers' papers, taking one, its answer card, report and analysis. */
@RunWith(RobolectricTestRunner.class)
public class PapersTest {
    /**
     * Created fresh in setUp and stopped in tearDown; tests also edit its data directly before
     * opening a screen.
     */
    private StudyServer server;

    @Before
    public void setUp() throws Exception {
        server = Wait.server();
        Wait.login(server, "student1");
        // HttpBase keeps the loaded question, practice and paper models in static fields, which
        // outlive activities and tests; clearing them means waits such as exampaperModel != null
        // see this test's load, not a model left over from an earlier test.
        HttpBase.timuInfoModel = null;
        HttpBase.practiceModel = null;
        HttpBase.exampaperModel = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The mine tab's practices screen, the teachers' papers with their state; a done one opens its report, a new one gets its copy. */
    @Test
    public void listsOpenReportOrNewPaper() {
        MyTestActivity hub = Robolectric.buildActivity(MyTestActivity.class).setup().get();
        // The paper entry is waited for rather than asserted because it only turns visible some
        // time after setup; once it shows, the practice entry is expected to be visible as well.
        Wait.until(() -> hub.findViewById(R.id.is_exampaper).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.is_practice).getVisibility());
        ((View) hub.findViewById(R.id.is_exampaper).getParent()).performClick();
        // next() takes the intent the hub started, and start builds that screen from it.
        MyTestActivity3 papers = start(MyTestActivity3.class, next());
        ListView list = papers.findViewById(R.id.listview);
        Wait.until(() -> list.getAdapter().getCount() == 3);
        assertEquals("教师试卷", text(papers, R.id.title));
        // Status text is stacked one character per line; a done paper (row 2) shows its score,
        // "4\n分", instead of the state.
        assertEquals("未\n练\n习", text(row(list, 1), R.id.status));
        assertEquals("4\n分", text(row(list, 2), R.id.status));

        // Tapping a done paper opens its report, not the test screen.
        tap(list, 2);
        PaperReport report = start(PaperReport.class, next());
        Wait.until(() -> text(report, R.id.score).equals("4"));
        assertEquals("2\n\n班级排名", text(report, R.id.count));
        assertEquals("0%\n\n击败人数", text(report, R.id.percentage));
        assertEquals("7\n\n班级平均分", text(report, R.id.averageScore));
        assertEquals("答题卡 (2题)", text(report, R.id.total));

        tap(list, 1);
        Intent open = next();
        // A studentExampaperId of 0 means the student has no copy of this paper yet; opening it
        // makes the server add a studentExampapers record for paper 2 owned by student 1001.
        assertEquals(0, open.getIntExtra("studentExampaperId", -1));
        PaperTest test = start(PaperTest.class, open);
        Wait.until(() -> HttpBase.exampaperModel != null);
        assertEquals("第1题/共2题", text(test, R.id.title));
        JsonObject copy = server.find("studentExampapers", "exampaper", 2);
        assertEquals(1001, copy.get("student").getAsInt());
        assertEquals("物理单元测试", HttpBase.exampaperModel.examper.examperName);
    }

    /** A teacher's paper answered on its pages, submitted from the card; the report scores it from the data, the analysis opens on the tapped question. */
    @Test
    public void paperAnsweredSubmittedReportedAnalysed() {
        MyTestActivity3 papers = start(MyTestActivity3.class, new Intent());
        ListView list = papers.findViewById(R.id.listview);
        Wait.until(() -> list.getAdapter().getCount() == 3);
        tap(list, 0);
        PaperTest test = start(PaperTest.class, next());
        WebViewPager pager = test.findViewById(R.id.adv_pager);
        // Reporting progress 100 stands in for the page finishing its load; it is what hides the
        // loading view checked next.
        BridgeWebView first = page(pager, "t101");
        shadowOf(first).getWebChromeClient().onProgressChanged(first, 100);
        assertEquals(View.GONE, test.findViewById(R.id.loading).getVisibility());
        answer(first, "A");
        answer(page(pager, "t102"), "A");
        answer(page(pager, "t103"), "C");
        // The photo button is checked while the page for t103 is current, before t104 is answered.
        assertEquals(View.VISIBLE, test.findViewById(R.id.takePhoto).getVisibility());
        answer(page(pager, "t104"), "0");

        // There is no card click: after the last answer the test expects PaperTest itself to have
        // started the card for a result. The intent is kept so the card's result can be fed back
        // to PaperTest.
        ShadowActivity.IntentForResult toCard = shadowOf(test).getNextStartedActivityForResult();
        PaperCard card = start(PaperCard.class, toCard.intent);
        ListView groups = card.findViewById(R.id.listview);
        assertEquals("选择题 (3题 15分)", text(row(groups, 0), R.id.name));
        assertEquals("解答题 (1题 10分)", text(row(groups, 1), R.id.name));
        submit(card);
        // The report's intent is taken before the result is routed, because submitting starts the
        // report from the card.
        Intent toReport = next();
        assertEquals(2, shadowOf(card).getResultCode());
        // Passing result code 2 back to PaperTest is what makes it finish.
        shadowOf(test).receiveResult(toCard.intent, 2, shadowOf(card).getResultIntent());
        assertTrue(test.isFinishing());
        JsonObject kept = server.find("studentExampapers", "id", 5001);
        assertEquals(2, kept.get("status").getAsInt());
        // The server stores the score as a string; the report later reads the same "20".
        assertEquals("20", kept.get("score").getAsString());

        PaperReport report = start(PaperReport.class, toReport);
        Wait.until(() -> text(report, R.id.score).equals("20"));
        assertEquals("试卷信息", text(report, R.id.title));
        assertEquals("答题卡 (4题)", text(report, R.id.total));
        ListView weakness = report.findViewById(R.id.listview2);
        assertEquals("一次函数", text(row(weakness, 0), R.id.knowledge_name));
        assertEquals("50%", text(row(weakness, 0), R.id.lossRate));
        assertEquals(View.GONE, report.findViewById(R.id.point1).getVisibility());
        View group = row(report.findViewById(R.id.listview), 0);
        AdapterView<?> cells = group.findViewById(R.id.gridview);
        // Cell 1's red background marks the second question as answered wrongly.
        assertEquals(R.drawable.point_red, shadowOf(cells.getAdapter().getView(1, null, cells).findViewById(R.id.timuSort).getBackground()).getCreatedFromResId());
        // Position 1 passes through as the "item" extra, so the analysis opens on the second
        // question: index 1 shows as 第2题.
        cells.performItemClick(null, 1, 1);
        Intent toAnalysis = next();
        assertEquals(1, toAnalysis.getIntExtra("item", -1));
        PaperAnalysis analysis = start(PaperAnalysis.class, toAnalysis);
        ResolutionCycle cycle = analysis.findViewById(R.id.webview);
        assertEquals(1, cycle.mAdvPager.getCurrentItem());
        assertEquals("第2题/共4题", text(analysis, R.id.title));
        // The collect button reads 移出错题本, which shows this question is already in the wrong-answer
        // book.
        assertEquals("移出错题本", text(analysis, R.id.collect));
    }

    /** Practice: leaving saves (type 0); reopened, the answer is back on its page and on the card, whose cell jumps to a question; submitted, the practice report. */
    @Test
    public void practiceSavedResumedAndReported() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PaperTest.class)
                .putExtra("name", "第1周 一次函数").putExtra("id", 1).putExtra("practice", true);
        PaperTest test = start(PaperTest.class, open);
        answer(page(test.findViewById(R.id.adv_pager), "t101"), "B");
        // Leaving asks whether to save; confirming saves the record with status 1 and finishes the
        // screen.
        test.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Wait.until(test::isFinishing);
        JsonObject saved = server.find("practiceRecords", "practice", 1);
        assertEquals(1, saved.get("status").getAsInt());
        assertEquals("B", saved.getAsJsonArray("answers").get(0).getAsJsonObject().get("answer").getAsString());

        // The same intent reopens the practice, which now loads the saved record.
        PaperTest again = start(PaperTest.class, open);
        WebViewPager pager = again.findViewById(R.id.adv_pager);
        BridgeWebView first = page(pager, "t101");
        // In the reloaded model, the first question's isRight is the string "false".
        assertEquals("false", HttpBase.timuInfoModel.timuInfos.get(0).isRight);
        shadowOf(first).getWebChromeClient().onProgressChanged(first, 100);
        // Once the page reports it has loaded, the app echoes the saved answer back into it
        // through a javascript: URL.
        assertEquals("javascript:localTemplate3DxEcho(\"B\")", shadowOf(first).getLastLoadedUrl());
        again.findViewById(R.id.card).performClick();
        ShadowActivity.IntentForResult toCard = shadowOf(again).getNextStartedActivityForResult();
        PaperCard card = start(PaperCard.class, toCard.intent);
        AdapterView<?> cells = row(card.findViewById(R.id.listview), 0).findViewById(R.id.gridview);
        // On the card, green marks the answered question and gray the unanswered one.
        assertEquals(R.drawable.point_green, background(cells, 0));
        assertEquals(R.drawable.point_gray, background(cells, 1));
        // A cell tap returns result 1 with the chosen position; after receiveResult the pager sits
        // on item 1.
        cells.performItemClick(null, 1, 1);
        assertEquals(1, shadowOf(card).getResultCode());
        shadowOf(again).receiveResult(toCard.intent, 1, shadowOf(card).getResultIntent());
        assertEquals(1, pager.getCurrentItem());

        answer(page(pager, "t102"), "B");
        answer(page(pager, "t104"), "-1");
        // Answering the last page makes PaperTest start the card again for a result.
        PaperCard last = start(PaperCard.class, shadowOf(again).getNextStartedActivityForResult().intent);
        submit(last);
        PaperReport report = start(PaperReport.class, next());
        // The practice report counts 3 questions and hides the title layout that the paper report
        // shows.
        Wait.until(() -> text(report, R.id.total).equals("答题卡 (3题)"));
        assertEquals("练习报告", text(report, R.id.title));
        assertEquals(View.GONE, report.findViewById(R.id.titleLayout).getVisibility());
        AdapterView<?> grid = row(report.findViewById(R.id.listview), 0).findViewById(R.id.gridview);
        assertEquals(R.drawable.point_red, background(grid, 0));
        assertEquals(R.drawable.point_green, background(grid, 1));
        assertEquals("三角形", text(row(report.findViewById(R.id.listview1), 0), R.id.knowledge_name));
        // Submitting moves the same record from status 1 (saved) to status 2 (done).
        assertEquals(2, server.find("practiceRecords", "practice", 1).get("status").getAsInt());
    }

    /** Paging: the next page loads when scrolling stops on the last row; an empty page ends paging. */
    @Test
    public void practicesPageToTheEnd() {
        MyTestActivity2 practices = start(MyTestActivity2.class, new Intent());
        ListView list = practices.findViewById(R.id.listview);
        Wait.until(() -> list.getAdapter().getCount() == 4);
        assertEquals("每周一练", text(practices, R.id.title));
        assertEquals("已\n练\n习", text(row(list, 1), R.id.status));
        // Idling for a second lets the ListView lay out its children; getChildAt returns nothing
        // useful before a layout pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a layout pass
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.point).getVisibility());
        assertEquals(list.getChildAt(1).getHeight(), list.getChildAt(0).getHeight()); // an undone row at full height
        scrollToEnd(list);
        // Stopping on the last row loads one more page: 4 rows become 5.
        Wait.until(() -> list.getAdapter().getCount() == 5);
        assertEquals("第5周 函数综合", text(row(list, 4), R.id.name));
        TestAdapter1 adapter = (TestAdapter1) list.getAdapter();
        // The second scroll gets an empty page. After loading clears the count stays 5, so paging
        // has ended.
        scrollToEnd(list);
        Wait.until(() -> !adapter.loading);
        assertEquals(5, adapter.getCount());
        tap(list, 1);
        Intent toReport = next();
        assertEquals(PaperReport.class.getName(), toReport.getComponent().getClassName());
        // A done practice (row 1) opens its report, with the practice id 2 as "id".
        assertEquals(2, toReport.getIntExtra("id", 0));
    }

    /** A submit that fails (no network) leaves the card's submit on, so it can be sent again; practice, then paper. */
    @Test
    public void failedSubmitCanBeSentAgain() {
        // The practice run comes first, then the paper. One intent carries both id and
        // studentExampaperId, so it serves both modes and both screens.
        for (boolean practice : new boolean[]{true, false}) {
            Intent open = new Intent().putExtra("id", 1).putExtra("studentExampaperId", 5001).putExtra("practice", practice);
            start(PaperTest.class, open);
            Wait.until(() -> (practice ? HttpBase.practiceModel : HttpBase.exampaperModel) != null);
            PaperCard card = start(PaperCard.class, open);
            // Three seconds of idle time let the card enable its submit button.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // The app reads this property when it sends a request, so switching it only here makes
            // just the submit fail. It is reset at the end of each pass so the next pass can load.
            System.setProperty("ldz.server", Wait.CLOSED);
            card.findViewById(R.id.submit).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // some are unanswered
            // The button turning back on shows the failure re-enabled it, so the submit can be
            // sent again.
            Wait.until(() -> card.findViewById(R.id.submit).isEnabled());
            assertEquals("您的网络不给力", AccountTest.toast());
            System.setProperty("ldz.server", server.url());
        }
    }

    /** Report: the share of classmates beaten, 1 of 7, reads 14%. */
    @Test
    public void reportShowsTheBeatenShare() {
        // Five copies of record 5003 are added: the first scores 2, the rest 10. Against 5002's
        // score of 4, only the copy scoring 2 is beaten; 1/7 ≈ 14.3% is shown as 14%.
        for (int i = 0; i < 5; i++) {
            JsonObject other = server.find("studentExampapers", "id", 5003).deepCopy();
            other.addProperty("score", i == 0 ? "2" : "10");
            server.data.getAsJsonArray("studentExampapers").add(other);
        }
        PaperReport report = start(PaperReport.class, new Intent().putExtra("studentExampaperId", 5002).putExtra("practice", false));
        Wait.until(() -> text(report, R.id.score).equals("4"));
        assertEquals("14%\n\n击败人数", text(report, R.id.percentage));
    }

    /** A question the server says it has built but whose page it can't serve yet is asked to be built once, not over and over. */
    @Test
    public void pageStillMissingAfterItsBuildIsBuiltOnce() {
        JsonObject unserved = server.find("questions", "id", "t101").deepCopy();
        // The copy takes t101's content but gets an id the server has no page for.
        unserved.addProperty("id", "t105"); // added after the server made its pages
        server.data.getAsJsonArray("questions").add(unserved);
        // Practice 5 now starts with t105, so opening it makes the app ask for that question's
        // page to be built.
        server.find("practices", "id", 5).getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonArray("timus").set(0, new JsonPrimitive("t105"));
        start(PaperTest.class, new Intent().putExtra("id", 5).putExtra("practice", true));
        // Exactly one build request with type 3 is expected, even though the page stays missing.
        assertEquals(1, builds("t105", 3));
    }

    /** How often the app has asked for this question's page to be built, half a second after its first ask. */
    static long builds(String timuId, int type) {
        // Counts this question's build requests by matching the ends of messages logged under the
        // tag "Tag".
        LongSupplier asked = () -> ShadowLog.getLogsForTag("Tag").stream()
                .filter(l -> l.msg.endsWith("createTemplateAll?timu_id=" + timuId + "&type=" + type)).count();
        Wait.until(() -> asked.getAsLong() > 0);
        // Waits a further half second after the first request, so any repeats have time to show in
        // the count.
        long end = System.currentTimeMillis() + 500;
        Wait.until(() -> System.currentTimeMillis() > end);
        return asked.getAsLong();
    }

    static <T extends Activity> T start(Class<T> c, Intent intent) {
        // setClass points any intent, including an empty one or one taken from next(), at the
        // class; setup runs the activity up to resumed.
        return Robolectric.buildActivity(c, intent.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    /** The next activity started anywhere (screens start some from the application context). */
    static Intent next() {
        // Each call takes one intent off the application's queue, so successive calls return
        // successive launches.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static View row(ListView list, int i) {
        // Renders a fresh view from the adapter with no convertView, so it works before layout and
        // for rows off screen.
        return list.getAdapter().getView(i, null, list);
    }

    static void tap(ListView list, int i) {
        // The row view is passed in, and position and id are both i.
        list.performItemClick(row(list, i), i, i);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource the cell's timuSort background was created from, such as
     * point_green or point_gray.
     */
    static int background(AdapterView<?> cells, int i) {
        return shadowOf(cells.getAdapter().getView(i, null, cells).findViewById(R.id.timuSort).getBackground()).getCreatedFromResId();
    }

    /** The pager's page of that question, once its HTML has been loaded. */
    static BridgeWebView page(ViewGroup pager, String timuId) {
        // The one-element array lets the lambda store the page it found.
        BridgeWebView[] found = new BridgeWebView[1];
        Wait.until(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                BridgeWebView w = pager.getChildAt(i).findViewById(R.id.webview);
                // Pages are matched by the timuId inside their loaded HTML, not by child index,
                // because the pager's children are not in question order.
                if (w != null && shadowOf(w).getLastLoadDataWithBaseURL() != null
                        && shadowOf(w).getLastLoadDataWithBaseURL().data.contains("var timuId=\"" + timuId + "\"")) found[0] = w;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Acts as the question page: a tap calls the bridge handler sendData with the page's timuId and inputAnswer. */
    static void answer(BridgeWebView page, String userAnswer) {
        // The page's timuId and inputAnswer are read out of its HTML, so the message carries the
        // values the real page would send.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        JsonObject data = new JsonObject();
        data.addProperty("timuId", between(html, "var timuId=\"", "\""));
        data.addProperty("userAnswer", userAnswer);
        data.addProperty("inputAnswer", between(html, "inputAnswer=\"", "\""));
        // A one-message queue in the form the bridge reads from a RETURN_DATA URL, with a
        // callbackId so it looks like a real reply.
        String queue = "[{\"handlerName\":\"sendData\",\"data\":" + data + ",\"callbackId\":\"cb_1\"}]";
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, BridgeWebView.RETURN_DATA + Uri.encode(queue));
        // Idling runs the work the bridge handler posted to the main looper, so the answer is
        // stored before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String between(String s, String from, String to) {
        // Expects both markers to be in s.
        int i = s.indexOf(from) + from.length();
        return s.substring(i, s.indexOf(to, i));
    }

    /** The card's submit turns on after 3 s; unanswered questions ask first. */
    static void submit(Activity card) {
        // The button starts disabled; the 3 s idle time turns it on.
        assertTrue(!card.findViewById(R.id.submit).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        card.findViewById(R.id.submit).performClick();
        // The card finishes only after the submit's server round trip, so this waits rather than
        // asserts.
        Wait.until(card::isFinishing);
    }

    private static void scrollToEnd(ListView list) {
        // Robolectric sends no scroll events, so the list is moved to its last row, left to settle
        // for 100 ms, and then told directly that scrolling went idle.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
