/*
 * Runs the correction-practice, collection, error-feedback and explanation-video screens under
 * Robolectric with student1 logged in on a StudyServer, then checks what reached the server's JSON
 * data. Screens are built directly from the intents their predecessors recorded, handing control
 * forward the way the system would. Page-side actions are simulated: answer injects a bridge
 * message through BridgeWebView's WebViewClient, photo writes the file a capture intent asked for,
 * and scrollToEnd fires the list's scroll listener. settle waits for a condition and for the
 * OkHttp dispatcher to go idle before running the replies posted to the main thread.
 */
package com.brirora.ldz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.brirora.ldz.activity.DzTestActivity;
import com.brirora.ldz.activity.DzTestActivity2;
import com.brirora.ldz.activity.FeedbackActivity;
import com.brirora.ldz.activity.MyCollection;
import com.brirora.ldz.activity.MyCollection2;
import com.brirora.ldz.activity.SkinActivity;
import com.brirora.ldz.http.MyApplication;
import com.brirora.ldz.jsbridge.BridgeWebView;
import com.google.gson.JsonElement;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StudyServer;

/** Correction practice, collections and explanation videos against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CorrectTest {
    private StudyServer server;

    @Before
    public void setUp() throws Exception {
        server = Wait.server();
        Wait.login(server, "student1");
        // The practice screen drops a page answer within a second of its start (System time starts near 0 here).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A choice given on the similar question's page reaches commitCorrect; the result screen collects it with its correctId. */
    @Test
    public void answerOnPageReachesCommitCorrect() {
        MyCollection2 c2 = start(MyCollection2.class, collected("t101", "v101"));
        // The tests button starts the practice screen for the collected question's similar
        // question, t102.
        c2.findViewById(R.id.tests).performClick();
        Wait.until(() -> shadowOf(c2).peekNextStartedActivity() != null);
        Intent practice = shadowOf(c2).getNextStartedActivity();
        assertEquals("t102", practice.getStringExtra("similarTimuId"));

        DzTestActivity dz = start(DzTestActivity.class, practice);
        BridgeWebView page = dz.findViewById(R.id.webview);
        Wait.until(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // Answering finishes the practice screen and starts the result screen with the answer in
        // its intent.
        answer(page, "t102", "B");
        Intent result = shadowOf(dz).getNextStartedActivity();
        assertTrue(dz.isFinishing());

        DzTestActivity2 dz2 = start(DzTestActivity2.class, result);
        // The correction is posted once the result screen starts.
        settle(() -> server.data.getAsJsonArray("corrects").size() == 1);
        JsonObject c = server.data.getAsJsonArray("corrects").get(0).getAsJsonObject();
        assertEquals("B", c.get("answer").getAsString());
        // isRight is true exactly when B is t102's stored answer, whatever the server's data
        // holds.
        assertEquals(question("t102").get("answer").getAsString().equals("B"), c.get("isRight").getAsBoolean());
        // The correction is recorded under the collected question t101, not the similar one
        // answered, and with source 5.
        assertEquals("t101", c.get("timu_id").getAsString());
        assertEquals(5, c.get("source").getAsInt());

        dz2.findViewById(R.id.collect).performClick();
        settle(() -> collect("t102") != null);
        // Collecting on the result screen links the new collect entry to that correction's id.
        assertEquals(c.get("id").getAsInt(), collect("t102").get("correctId").getAsInt());
    }

    /** A short answer takes up to three photos (one removed again), is marked wrong ("-1") and sent with the uploaded picture; missing pages are built for the similar question. */
    @Test
    public void shortAnswerPhotosAndWrongMark() throws Exception {
        // Builds the practice intent by hand: short-answer question t301 with similar question
        // t302, not collected, source 5.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DzTestActivity.class);
        i.putExtra("timuId", "t301");
        i.putExtra("isCollect", false);
        i.putExtra("isShortAnswer", 1);
        i.putExtra("similarTimuId", "t302");
        i.putExtra("searchId", 0);
        i.putExtra("source", 5);
        DzTestActivity dz = start(DzTestActivity.class, i);
        BridgeWebView page = dz.findViewById(R.id.webview);
        Wait.until(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // Reports the page as fully loaded, after which the take-photo button is shown.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        View take = dz.findViewById(R.id.takePhoto);
        assertEquals(View.VISIBLE, take.getVisibility());

        // Grants the camera permission up front, so tapping the button starts the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        photo(dz, take);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        photo(dz, take);
        GridView grid = dz.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // getView builds a fresh row for position 0; its delete button asks for confirmation
        // before the photo is removed.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(1, grid.getAdapter().getCount());

        answer(page, "t302", "-1");
        // The result intent carries isRight false and, in mList, the one photo still kept.
        Intent result = shadowOf(dz).getNextStartedActivity();
        assertFalse(result.getBooleanExtra("isRight", true));
        assertEquals(1, result.getStringArrayListExtra("mList").size());
        DzTestActivity2 dz2 = start(DzTestActivity2.class, result);
        settle(() -> server.data.getAsJsonArray("corrects").size() == 1);
        JsonObject c = server.data.getAsJsonArray("corrects").get(0).getAsJsonObject();
        assertEquals("-1", c.get("answer").getAsString());
        assertFalse(c.get("isRight").getAsBoolean());
        // The picture field must contain original_url, so the remaining photo was uploaded before
        // the correction was posted.
        assertTrue(c.get("picture").getAsString().contains("original_url"));
        assertEquals(c.get("id").getAsInt(), collect("t302").get("correctId").getAsInt()); // a wrong answer is collected
        BridgeWebView resultPage = dz2.findViewById(R.id.webview);
        Wait.until(() -> shadowOf(resultPage).getLastLoadDataWithBaseURL() != null);
    }

    /** The result screen's page can be neither fetched nor built (no network): its loading closes with the message. */
    @Test
    public void unreachableResultPageClosesItsLoading() {
        System.setProperty("ldz.server", Wait.CLOSED);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DzTestActivity2.class).putExtra("timuId", "t101")
                .putExtra("similarTimuId", "t102").putExtra("answer", "B").putStringArrayListExtra("mList", new ArrayList<String>());
        start(DzTestActivity2.class, i);
        Wait.until(() -> AccountTest.toast().equals("您的网络不给力"));
        // The latest dialog, the loading one, has been dismissed by the time the toast appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Error feedback on a question reaches the server with the chosen type. */
    @Test
    public void errorFeedback() {
        MyCollection2 c2 = start(MyCollection2.class, collected("t101", "v101"));
        c2.findViewById(R.id.feedBack).performClick();
        FeedbackActivity f = start(FeedbackActivity.class, shadowOf(c2).getNextStartedActivity());
        GridView grid = f.findViewById(R.id.gridview);
        // Waits for the four feedback types to load.
        Wait.until(() -> grid.getAdapter().getCount() == 4);
        // Picking position 1 yields typeId "2" below.
        shadowOf(grid).performItemClick(1);
        ((EditText) f.findViewById(R.id.content)).setText("答案应为A");
        SearchTest.byText(f, "提交问题反馈").performClick();
        settle(() -> server.data.getAsJsonArray("errorFeedbacks").size() == 1);
        JsonObject fb = server.data.getAsJsonArray("errorFeedbacks").get(0).getAsJsonObject();
        assertEquals("2", fb.get("typeId").getAsString());
        assertEquals("t101", fb.get("timu_id").getAsString());
        assertEquals(1, fb.get("template").getAsInt());
        assertTrue(f.isFinishing());
    }

    /** A collection cancelled on its question screen is gone from MyCollection. */
    @Test
    public void cancelledCollectionIsGone() {
        MyCollection m = start(MyCollection.class, new Intent(RuntimeEnvironment.getApplication(), MyCollection.class));
        ListView list = m.findViewById(R.id.listview);
        // The server's collections give three rows, with t101 in row 0.
        Wait.until(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(question("t101").get("content").getAsString(), ((TextView) row.findViewById(R.id.content)).getText().toString());
        row.performClick();
        // The row opens MyCollection2 for a result, which carries the cancellation back.
        ShadowActivity.IntentForResult open = shadowOf(m).getNextStartedActivityForResult();

        MyCollection2 c2 = start(MyCollection2.class, open.intent);
        // Tapping collect on an already collected question cancels the collection.
        c2.findViewById(R.id.collect).performClick();
        c2.onBackPressed();
        Wait.until(c2::isFinishing);
        // Delivers MyCollection2's result to MyCollection, as the system would on return.
        shadowOf(m).receiveResult(open.intent, shadowOf(c2).getResultCode(), shadowOf(c2).getResultIntent());
        // The list drops the cancelled row: three become two.
        Wait.until(() -> list.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            TextView content = list.getAdapter().getView(i, null, list).findViewById(R.id.content);
            assertFalse(content.getText().toString().equals(question("t101").get("content").getAsString()));
        }
        assertEquals(null, collect("t101"));
    }

    /** The subject filter and paging (10 a page; an empty page ends loading). */
    @Test
    public void subjectFilterAndPaging() {
        // Adds eleven copies of t101 as p1 to p11, each collected by student 1001 under subject_id
        // 25, so the list exceeds one page of 10.
        for (int i = 1; i <= 11; i++) {
            JsonObject t = question("t101").deepCopy();
            t.addProperty("id", "p" + i);
            server.data.getAsJsonArray("questions").add(t);
            JsonObject c = new JsonObject();
            c.addProperty("student", 1001);
            c.addProperty("timu_id", "p" + i);
            c.addProperty("subject_id", 25);
            server.data.getAsJsonArray("collects").add(c);
        }
        MyCollection m = start(MyCollection.class, new Intent(RuntimeEnvironment.getApplication(), MyCollection.class));
        ListView list = m.findViewById(R.id.listview);
        Wait.until(() -> list.getAdapter().getCount() == 10);
        m.findViewById(R.id.subject).performClick();
        // The subject button opens a popup; item 0 of its grid is the subject the label then
        // shows.
        GridView subjects = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gridview);
        shadowOf(subjects).performItemClick(0);
        assertEquals("数学", ((TextView) m.findViewById(R.id.subject)).getText().toString());
        Wait.until(() -> list.getAdapter().getCount() == 10);
        // Scrolling to the end loads the next page, bringing the filtered list to 13 rows.
        scrollToEnd(list);
        Wait.until(() -> list.getAdapter().getCount() == 13);
        // A further scroll brings a page with no rows, which ends loading, so the count stays at
        // 13.
        scrollToEnd(list);
        settle(() -> true);
        assertEquals(13, list.getAdapter().getCount());
        for (int i = 0; i < 13; i++) {
            assertEquals("数学", ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.subject)).getText().toString());
        }
    }

    /** The watched time of an explanation video reaches the server's watch log when the screen is left. */
    @Test
    public void watchedVideoTimeIsLogged() {
        MyCollection2 c2 = start(MyCollection2.class, collected("t101", "v101"));
        c2.findViewById(R.id.video).performClick();
        // Kept as a controller so the test can drive pause, stop and destroy itself.
        ActivityController<SkinActivity> video = Robolectric.buildActivity(SkinActivity.class, shadowOf(c2).getNextStartedActivity()).setup();
        VideoView player = video.get().findViewById(R.id.videoView);
        Wait.until(() -> shadowOf(player).getVideoURIString() != null);
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        player.seekTo(42000); // the player has played 42 s
        video.get().finish();
        // The watch log is sent when the screen is left, so the lifecycle is run all the way to
        // destroy.
        video.pause().stop().destroy();
        settle(() -> server.data.getAsJsonArray("videoLogs").size() == 1);
        JsonObject log = server.data.getAsJsonArray("videoLogs").get(0).getAsJsonObject();
        assertEquals("v101", log.get("videoCode").getAsString());
        assertEquals("t101", log.get("timu_id").getAsString());
        assertEquals(7, log.get("source").getAsInt());
        // 42000 ms arrives as 42 seconds.
        assertEquals(42, log.get("time").getAsInt());
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Uses the intent as given, so it must already name the screen, unlike AccountTest.build.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The extras CollectAdapter gives a collected question. */
    private static Intent collected(String timuId, String videoCode) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyCollection2.class);
        i.putExtra("timuId", timuId);
        i.putExtra("videoCode", videoCode);
        return i;
    }

    /** Acts as the question page: its bridge call sendData {timuId, userAnswer, inputAnswer}, queued the way the page script returns it. */
    private void answer(BridgeWebView page, String timuId, String userAnswer) {
        JsonObject data = new JsonObject();
        data.addProperty("timuId", timuId);
        data.addProperty("userAnswer", userAnswer);
        // inputAnswer carries the question's stored answer from the server data.
        data.addProperty("inputAnswer", question(timuId).get("answer").getAsString());
        String queue = "[{\"handlerName\":\"sendData\",\"data\":" + data + ",\"callbackId\":\"cb_1\"}]";
        // Uri.encode escapes the JSON's quotes and braces so the whole queue fits in one URL,
        // RETURN_DATA followed by the encoded array, which shouldOverrideUrlLoading hands to the
        // bridge.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, BridgeWebView.RETURN_DATA + Uri.encode(queue));
    }

    /** Acts as the camera: writes a photo where the capture intent asks and returns RESULT_OK. */
    private static void photo(Activity a, View take) throws Exception {
        take.performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file goes under the app's images directory, named by the last segment of the URI the
        // screen chose, so the screen finds its photo there.
        File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.brirora.ldz/images/", out.getLastPathSegment());
        try (FileOutputStream o = new FileOutputStream(file)) {
            // A 40 by 40 bitmap compressed as JPEG at quality 90 gives a valid image file.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // Null data, as a camera returns after writing to EXTRA_OUTPUT.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private static void scrollToEnd(ListView list) {
        // Selecting the last row scrolls the list to its end; 100 ms of idling lets layout run.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Calls the list's own scroll listener with SCROLL_STATE_IDLE, as a finished scroll would.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Waits for the condition and for the client's calls to finish, then runs their posted replies. */
    private static void settle(BooleanSupplier condition) {
        // The server may record the data before the client's callback has run; also waiting for
        // runningCallsCount to reach 0 keeps the check from racing the reply.
        Wait.until(() -> condition.getAsBoolean() && MyApplication.okHttpClient.dispatcher().runningCallsCount() == 0);
        // Runs the callbacks the replies posted to the main thread, so views reflect them before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject question(String id) {
        return server.find("questions", "id", id);
    }

    private JsonObject collect(String timuId) {
        // Returns the first collect of student 1001 for that question, or null when none is left.
        for (JsonElement e : server.data.getAsJsonArray("collects")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("student").getAsInt() == 1001 && c.get("timu_id").getAsString().equals(timuId)) return c;
        }
        return null;
    }
}
