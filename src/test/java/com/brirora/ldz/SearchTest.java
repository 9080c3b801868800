/*
 * Robolectric tests cover photo search, search records, knowledge points, question feedback and
 * the time-axis report pages against a stub server. Each test starts logged in as student1, with
 * an empty HttpBase.token and no cached feedback types. Tests first change the server's in-memory
 * JSON (free quotas, packages, searches, questions, or a closed address). They then drive real
 * activities and check the screens and the server's collections. The helpers do three jobs:
 * takePhoto runs the camera screen and returns what it opened, page reads the HTML a WebviewCycle
 * page was loaded with, and byText finds views by their shown text.
 */
package com.brirora.ldz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brirora.ldz.activity.CameraActivity;
import com.brirora.ldz.activity.HomeActivity1;
import com.brirora.ldz.activity.HomeActivity2;
import com.brirora.ldz.activity.KnowledgeActivity;
import com.brirora.ldz.activity.QuestionRecordActivity;
import com.brirora.ldz.activity.ReportActivity;
import com.brirora.ldz.adapter.QuestionRecordAdapter;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.widget.WebviewCycle;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StudyServer;

/** Photo search, its records and knowledge points, and the time-axis reports. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private StudyServer server;

    @Before
    public void setUp() throws Exception {
        server = Wait.server();
        Wait.login(server, "student1");
        // The token is blanked here and again in tearDown because one test installs a third-party
        // token that must not carry into another test.
        HttpBase.token = "";
        // No cached feedback types, so opening feedback has to fetch them; the offline feedback
        // test depends on that.
        HttpBase.feedbackList = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop();
        HttpBase.token = "";
    }

    /** Photo tab -> camera -> take the picture -> search -> the found questions' pages. */
    @Test
    public void photoSearchShowsTheFoundQuestions() {
        JsonObject free = server.find("students", "id", 1001).getAsJsonObject("free");
        // A quota of 1 in every subject lets the search pass whichever subject the server assigns
        // to the photo.
        for (String key : new String[]{"mathNumber", "physicsNumber", "chemistryNumber"}) free.addProperty(key, 1);
        HomeActivity1 home = Robolectric.buildActivity(HomeActivity1.class).setup().get();
        byText(home, "拍题").performClick();
        Intent toCamera = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), toCamera.getComponent().getClassName());

        Intent toResult = takePhoto(toCamera);
        JsonArray searches = server.data.getAsJsonArray("searches");
        // The newest search record is the one this photo created; the result screen must be opened
        // with its id.
        JsonObject search = searches.get(searches.size() - 1).getAsJsonObject();
        assertEquals(QuestionRecordActivity.class.getName(), toResult.getComponent().getClassName());
        assertEquals(search.get("id").getAsInt(), toResult.getIntExtra("id", 0));
        int subject = search.get("subject_id").getAsInt();
        // The quota is spent only for the found subject; for example, subject 27 takes
        // physicsNumber from 1 to 0.
        assertEquals(0, free.get(subject == 25 ? "mathNumber" : subject == 27 ? "physicsNumber" : "chemistryNumber").getAsInt());

        QuestionRecordActivity result = Robolectric.buildActivity(QuestionRecordActivity.class, toResult).setup().get();
        String first = search.get("timuIds").getAsString().split(",")[0];
        // Pages load asynchronously, so this waits until the first page holds the first found
        // question's escaped content.
        Wait.until(() -> page(result, 0).contains(content(first)));
    }

    /** With a 36-character token: the subject dialog; the gate: the free search of the subject is used up, then only an active package lets a search through. */
    @Test
    public void subjectDialogThenSearchPastTheFreeQuotaNeedsAPackage() {
        JsonObject hjy = server.find("students", "id", 1003);
        // The session is keyed by device id, so this makes requests from this device count as
        // student 1003.
        server.sessions.put(MainHttp.deviceId, hjy);
        HttpBase.token = server.find("thirdAccounts", "student", 1003).get("token").getAsString();
        HttpBase.isFirstLogin = false;
        JsonObject free = hjy.getAsJsonObject("free");
        free.addProperty("mathNumber", 1);
        HomeActivity1 home = Robolectric.buildActivity(HomeActivity1.class).setup().get();
        // Waiting for this toast here keeps it from being counted by takePhoto's toast baseline
        // later.
        Wait.until(() -> ShadowToast.shownToastCount() == 1); // expirePackage
        byText(home, "拍题").performClick();
        // Student 1003 is asked for a subject first; row 0 picks math, which the intent carries as
        // subjectId 25.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(0);
        Intent math = shadowOf(home).getNextStartedActivity();
        assertEquals(25, math.getIntExtra("subjectId", 0));
        assertNotNull(takePhoto(math));
        // The one free math search is now used: 1 becomes 0.
        assertEquals(0, free.get("mathNumber").getAsInt());

        int searches = server.data.getAsJsonArray("searches").size();
        // With no free search and no package, the camera stays open, shows a toast and opens
        // nothing.
        assertNull(takePhoto(math));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("未购买数学"));
        // A refused search leaves no record on the server.
        assertEquals(searches, server.data.getAsJsonArray("searches").size());

        JsonObject mine = new JsonObject();
        mine.addProperty("student", 1003);
        mine.addProperty("packageId", 1);
        mine.addProperty("startTime", "2020.01.01");
        mine.addProperty("endTime", "2099.12.31");
        // A package running until 2099 counts as active, so the next search is let through.
        server.data.getAsJsonArray("studentPackages").add(mine);
        assertNotNull(takePhoto(math));
        // A search covered by the package leaves the free count at 0 instead of lowering it
        // further.
        assertEquals(0, free.get("mathNumber").getAsInt());
    }

    /** Records link -> a record's questions -> collect; the reopened record shows it collected; feedback is sent. */
    @Test
    public void recordQuestionCollectedStaysCollectedAndTakesFeedback() {
        HomeActivity1 home = Robolectric.buildActivity(HomeActivity1.class).setup().get();
        byText(home, "拍题记录").performClick();
        HomeActivity2 records = Robolectric.buildActivity(HomeActivity2.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = records.findViewById(R.id.listview1);
        // The records list fills asynchronously; its first page holds ten records.
        Wait.until(() -> list.getAdapter().getCount() == 10);
        list.performItemClick(null, 2, 2);
        Intent open = shadowOf(records).getNextStartedActivityForResult().intent;
        // Row 2 of the first page is record id 10, the record whose first question is t301.
        assertEquals(10, open.getIntExtra("id", 0));

        QuestionRecordActivity record = Robolectric.buildActivity(QuestionRecordActivity.class, open).setup().get();
        Wait.until(() -> page(record, 0).contains(content("t301")));
        View collect = record.findViewById(R.id.collect);
        // Drawables from one resource share a ConstantState, so comparing states tells whether the
        // collected icon is shown.
        assertNotSame(drawable(R.drawable.icon_collect1), collect.getBackground().getConstantState());
        collect.performClick();
        // The collect is checked on the server, not on the screen.
        Wait.until(() -> collected("t301"));

        record.findViewById(R.id.feedback).performClick();
        // The feedback dialog can share the screen with the loading dialog, so the one with
        // buttons is picked.
        Dialog dialog = withButtons();
        ListView types = dialog.findViewById(R.id.listview);
        // The types arrive from the server, so the list is empty until they load.
        Wait.until(() -> types.getAdapter() != null && types.getChildCount() > 0);
        types.getChildAt(0).findViewById(R.id.name).performClick();
        dialog.findViewById(R.id.positiveButton).performClick();
        Wait.until(() -> !dialog.isShowing());
        JsonObject sent = server.data.getAsJsonArray("paiTiFeedbacks").get(0).getAsJsonObject();
        assertEquals("1", sent.get("typeId").getAsString());
        // The first type has id "1", and the feedback names the page's question.
        assertEquals("t301", sent.get("timuId").getAsString());

        QuestionRecordActivity again = Robolectric.buildActivity(QuestionRecordActivity.class, open).setup().get();
        Wait.until(() -> page(again, 0).contains(content("t301")));
        // A new screen for the same record shows the collected icon, so that state comes from the
        // server.
        assertSame(drawable(R.drawable.icon_collect1), again.findViewById(R.id.collect).getBackground().getConstantState());
    }

    /** The knowledge points of the records, one opens its searched questions. */
    @Test
    public void knowledgePointOpensItsSearchedQuestions() {
        HomeActivity2 records = Robolectric.buildActivity(HomeActivity2.class).setup().get();
        ((RadioButton) records.findViewById(R.id.title2)).performClick();
        ListView points = records.findViewById(R.id.listview2);
        Wait.until(() -> points.getChildCount() == 3);
        assertEquals("一次函数", ((TextView) points.getChildAt(0).findViewById(R.id.name)).getText().toString());
        points.getChildAt(0).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(KnowledgeActivity.class.getName(), open.getComponent().getClassName());
        // The first point opens the knowledge screen with its id, 2.
        assertEquals(2, open.getIntExtra("id", 0));

        KnowledgeActivity point = Robolectric.buildActivity(KnowledgeActivity.class, open).setup().get();
        // The point's searched questions appear in page order, t101 then t102.
        Wait.until(() -> page(point, 0).contains(content("t101")) && page(point, 1).contains(content("t102")));
    }

    /** Records come ten a page, a month keeping its total over pages; an empty page ends the paging. */
    @Test
    public void recordsPageUntilAnEmptyPage() {
        HomeActivity2 records = Robolectric.buildActivity(HomeActivity2.class).setup().get();
        ListView list = records.findViewById(R.id.listview1);
        // The adapter is cast so its loading flag can be read at the end.
        QuestionRecordAdapter adapter = (QuestionRecordAdapter) list.getAdapter();
        Wait.until(() -> adapter.getCount() == 10);
        scrollToEnd(list);
        // Scrolling to the end fetches page two, which holds two more records: 10 + 2 = 12.
        Wait.until(() -> adapter.getCount() == 12);
        View november = adapter.getView(7, null, list);
        // The month header counts all five of that month's records, including the ones on the next
        // page, and is shown on row 7.
        assertEquals("2026-11(5)", ((TextView) november.findViewById(R.id.month)).getText().toString());
        assertEquals(View.VISIBLE, november.findViewById(R.id.monthLayout).getVisibility());
        // A record whose search found nothing shows this text in place of questions.
        assertEquals("未搜到题目", ((TextView) adapter.getView(9, null, list).findViewById(R.id.timus)).getText().toString());
        scrollToEnd(list);
        // The third page is empty; once it has loaded, the count stays at 12 and the paging ends.
        Wait.until(() -> !adapter.loading);
        assertEquals(12, adapter.getCount());
    }

    /** A question page not generated yet answers 404; the app has it built and then shows it. */
    @Test
    public void missingPageIsBuiltThenShown() throws Exception {
        // Before the app asks for it, the stub server has no page for t103.
        assertEquals(404, get("/version5/template1/t103.html").getResponseCode());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), QuestionRecordActivity.class).putExtra("id", 12);
        QuestionRecordActivity record = Robolectric.buildActivity(QuestionRecordActivity.class, open).setup().get();
        // Record 12's second question is t103; its page appears only after the app has had it
        // built.
        Wait.until(() -> page(record, 1).contains(content("t103")));
    }

    /** A page still missing after the server says it is built is asked to be built once, not over and over. */
    @Test
    public void pageStillMissingAfterItsBuildIsBuiltOnce() {
        server.find("questions", "id", "t103").add("notGenerated", new JsonArray()); // built, yet not served
        Intent open = new Intent(RuntimeEnvironment.getApplication(), QuestionRecordActivity.class).putExtra("id", 12);
        Robolectric.buildActivity(QuestionRecordActivity.class, open).setup();
        // However often t103's page stays missing, exactly one build request for it is expected.
        assertEquals(1, PapersTest.builds("t103", 1));
    }

    /** With the feedback types not loaded (no network), confirming the feedback dialog asks for a type. */
    @Test
    public void feedbackWithoutItsTypesAsksForOne() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), QuestionRecordActivity.class).putExtra("id", 10);
        QuestionRecordActivity record = Robolectric.buildActivity(QuestionRecordActivity.class, open).setup().get();
        Wait.until(() -> page(record, 0).contains(content("t301")));
        // The server is closed only after the page has loaded, so only the feedback-type fetch
        // fails.
        System.setProperty("ldz.server", Wait.CLOSED);
        record.findViewById(R.id.feedback).performClick();
        Wait.until(() -> AccountTest.toast().equals("您的网络不给力"));
        withButtons().findViewById(R.id.positiveButton).performClick();
        // Confirming with no type loaded or chosen gives this toast and sends nothing.
        assertEquals("请选择问题类型", AccountTest.toast());
    }

    /** Records -> time axis: day, then month report pages, rendered from the student's records. */
    @Test
    public void reportPagesShowTheRecords() throws Exception {
        // Logs in as student2 (id 1002), whose records the reports are built from.
        Wait.login(server, "student2");
        JsonObject today = new JsonObject();
        today.addProperty("id", 100);
        today.addProperty("student", 1002);
        today.addProperty("subject_id", 27);
        today.addProperty("timuIds", "t201,t202");
        today.addProperty("picture", "");
        // Stamped with the current time so the search falls into today's and this month's reports.
        today.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        server.data.getAsJsonArray("searches").add(today);
        HomeActivity2 records = Robolectric.buildActivity(HomeActivity2.class).setup().get();
        byText(records, "时间轴").performClick();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, shadowOf(records).getNextStartedActivity()).setup().get();
        View web = report.findViewById(R.id.webview);
        // The day report loads first, addressed by the device id.
        assertTrue(shadowOf((android.webkit.WebView) web).getLastLoadedUrl().endsWith("/app/api/report/dayReport?deviceId=" + MainHttp.deviceId));
        ((RadioButton) report.findViewById(R.id.title3)).performClick();
        // The month tab loads another URL into the same WebView; its path and query are reused
        // below.
        URL month = new URL(shadowOf((android.webkit.WebView) web).getLastLoadedUrl());
        assertEquals("/app/api/report/monthReport", month.getPath());
        // The WebView fetches its page itself; fetch it as the WebView would.
        HttpURLConnection c = get(month.getPath() + "?" + month.getQuery());
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes Scanner return the whole body as one token.
            String html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            // The search added above, with its two question ids, is what produces one search and
            // two questions.
            assertTrue(html.contains("拍题 1 次，搜到题目 2 道"));
        }
    }

    /** Takes a picture in a CameraActivity started with this intent; the result screen it opens, or null when it stays. */
    private static Intent takePhoto(Intent start) {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, start).setup().get();
        // Toasts counted before the click, so only a new toast counts as the camera having
        // answered.
        int toasts = ShadowToast.shownToastCount();
        byText(camera, "拍照").performClick();
        // The camera either finishes after opening the result or stays open and shows a toast;
        // both end the wait.
        Wait.until(() -> camera.isFinishing() || ShadowToast.shownToastCount() > toasts);
        // Null when the search was refused and nothing was started.
        return shadowOf(camera).getNextStartedActivity();
    }

    /** The shown dialog with the two buttons (the loading one has none). */
    private static Dialog withButtons() {
        Dialog dialog = null;
        // The last shown dialog that has a positive button wins; null if there is none.
        for (Dialog shown : ShadowDialog.getShownDialogs()) if (shown.findViewById(R.id.positiveButton) != null) dialog = shown;
        return dialog;
    }

    private static void scrollToEnd(ListView list) {
        // Selects the last row so the list is scrolled to its end.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not fire scroll events, so the list's own scroll listener is read by
        // reflection and given a scroll-idle event, which starts the next page load.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The HTML the page at this position of the screen's WebviewCycle was loaded with ("" before). */
    private static String page(Activity screen, int position) {
        WebviewCycle cycle = screen.findViewById(R.id.ad_view);
        // Pages not yet created read as "", so the waits keep polling instead of failing.
        if (cycle.mAdvPager.getChildCount() <= position) return "";
        android.webkit.WebView web = cycle.mAdvPager.getChildAt(position).findViewById(R.id.webview);
        // Returns the data of the last loadDataWithBaseURL call, or "" when none has been made.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private String content(String timuId) {
        // Angle brackets are escaped so the text matches the question as it appears in the page's
        // HTML.
        return server.find("questions", "id", timuId).get("content").getAsString().replace("<", "&lt;").replace(">", "&gt;");
    }

    private boolean collected(String timuId) {
        for (JsonObject c : server.list("collects")) {
            if (c.get("student").getAsInt() == 1001 && c.get("timu_id").getAsString().equals(timuId)) return true;
        }
        return false;
    }

    private static Object drawable(int id) {
        return RuntimeEnvironment.getApplication().getDrawable(id).getConstantState();
    }

    private HttpURLConnection get(String path) throws Exception {
        // The connection is only opened here; the request goes out when the response code or body
        // is read.
        return (HttpURLConnection) new URL(server.url() + path).openConnection();
    }

    static View byText(Activity activity, String text) {
        // Searches the activity's whole view tree from the decor view.
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        // contentEquals compares text that may be any CharSequence, such as a styled one, and not
        // only String.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Depth-first in child order, so the first matching view is returned.
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
