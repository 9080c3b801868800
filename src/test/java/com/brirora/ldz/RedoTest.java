/*
 * Robolectric tests drive the wrong-question redo flow against a stub study server that is started
 * fresh and logged in as student1 before each test. The paper screen is started from the
 * wrong-question list or from a hand-built intent, and its pages are answered through the
 * PapersTest helpers. Photos come from faking the camera, and the answer card runs as its own
 * activity whose result is handed back to the paper screen by hand. The static HttpBase.wTimu is
 * shared across the flow; it is read by index for each question's picture and isRight. Outages are
 * simulated by switching the "ldz.server" system property to Wait.CLOSED and back.
 */
package com.brirora.ldz;

import static com.brirora.ldz.PapersTest.answer;
import static com.brirora.ldz.PapersTest.background;
import static com.brirora.ldz.PapersTest.next;
import static com.brirora.ldz.PapersTest.page;
import static com.brirora.ldz.PapersTest.row;
import static com.brirora.ldz.PapersTest.start;
import static com.brirora.ldz.PapersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brirora.ldz.activity.FixListActivity;
import com.brirora.ldz.activity.ResolutionPaperActivity;
import com.brirora.ldz.activity.WrongCard;
import com.brirora.ldz.activity.WrongPaperTest;
import com.brirora.ldz.activity.WrongResultActivity;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.jsbridge.BridgeWebView;
import com.brirora.ldz.widget.WebViewPager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StudyServer;

/** Redoing a subject's wrong questions: pages, photos, the answer card, the result and a solution. */
@RunWith(RobolectricTestRunner.class)
public class RedoTest {
    /**
     * A fresh stub server per test; its in-memory collections (such as "wrongs") are what the
     * assertions read.
     */
    private StudyServer server;

    @Before
    public void setUp() throws Exception {
        server = Wait.server();
        Wait.login(server, "student1");
        // Clears the static question list so a previous test's entries cannot satisfy the picture
        // waits below.
        HttpBase.wTimu = null;
        // Camera permission is granted up front so a click on takePhoto goes on to the capture
        // intent that photo() expects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // Runs after every test, failing ones included, so the next setUp starts its own server.
        server.stop();
    }

    /** 订正 in the math book; a photo and a wrong mark, a right choice, a jump from the card, a wrong choice, one left out; the book keeps the wrong ones. */
    @Test
    public void redoFromBookToResultAndSolution() throws Exception {
        // subjectId 25 is the math book; SearchTest maps 25 to "mathNumber" too.
        Intent book = new Intent().putExtra("showlable", 0).putExtra("subjectId", 25);
        FixListActivity list = start(FixListActivity.class, book);
        ListView rows = list.findViewById(R.id.lv_matter);
        // The list's adapter is set only after the book loads, so the redo button is not clicked
        // before there are rows.
        Wait.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        list.findViewById(R.id.tv_dz).performClick();
        Intent redo = next();
        // The redo intent carries the book's wrong ids newest first, comma-joined; the paper
        // screen numbers its pages in this order.
        assertEquals("t104,t103,t102,t101", redo.getStringExtra("id"));
        WrongPaperTest test = start(WrongPaperTest.class, redo);
        WebViewPager pager = test.findViewById(R.id.adv_pager);
        BridgeWebView first = page(pager, "t104");
        // Reports the first page fully loaded, as a real WebView would when it finishes.
        shadowOf(first).getWebChromeClient().onProgressChanged(first, 100);
        assertEquals("订正错题", text(test, R.id.name));
        // Four ids give "of 4"; the first page is question 1.
        assertEquals("第1题/共4题", text(test, R.id.title));
        photo(test);
        answer(first, "-1");
        // The photo is only uploaded once the page is marked, so this waits for the upload to fill
        // picture on question 0 (t104).
        Wait.until(() -> HttpBase.wTimu.get(0).picture != null);
        // C is the right choice for t103, which is why t103 is gone from the server's wrongs
        // later.
        answer(page(pager, "t103"), "C");

        test.findViewById(R.id.card).performClick();
        // Robolectric records the card launch but does not run it, so the card activity is started
        // by hand from the recorded intent.
        ShadowActivity.IntentForResult toCard = shadowOf(test).getNextStartedActivityForResult();
        WrongCard card = start(WrongCard.class, toCard.intent);
        ListView groups = card.findViewById(R.id.listview);
        // t104, answered by photo, is the one subjective question; the other three are objective.
        assertEquals("客观题 (3题)", text(row(groups, 0), R.id.name));
        assertEquals("主观题 (1题)", text(row(groups, 1), R.id.name));
        AdapterView<?> cells = row(groups, 0).findViewById(R.id.gridview);
        // Objective cells follow page order: t103 (answered, green), t102 (not answered, gray),
        // t101.
        assertEquals(R.drawable.point_green, background(cells, 0));
        assertEquals(R.drawable.point_gray, background(cells, 1));
        assertEquals("4", text(cells.getAdapter().getView(2, null, cells), R.id.timuSort));
        // Cell 2 shows question number 4, and picking it sends the pager to index 4 - 1 = 3.
        cells.performItemClick(null, 2, 2);
        // The card's result has to be delivered by hand for the paper screen to act on the chosen
        // question.
        shadowOf(test).receiveResult(toCard.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        assertEquals(3, pager.getCurrentItem());
        answer(page(pager, "t101"), "B");

        // Answering the last page opens the card again without a click.
        ShadowActivity.IntentForResult toLast = shadowOf(test).getNextStartedActivityForResult();
        WrongCard last = start(WrongCard.class, toLast.intent);
        // Lets the card's timed main-looper work run before submit is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        last.findViewById(R.id.submit).performClick();
        // The confirm dialog appears because t102 is still unanswered.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Wait.until(last::isFinishing);
        shadowOf(test).receiveResult(toLast.intent, shadowOf(last).getResultCode(), null);
        assertTrue(test.isFinishing());
        // A right answer removes the wrong record; skipped (t102) and wrong (t101) ones stay, and
        // t104 keeps the one uploaded photo.
        assertNull(wrong("t103"));
        assertNotNull(wrong("t102"));
        assertNotNull(wrong("t101"));
        assertEquals(1, wrong("t104").getAsJsonArray("imgUrl").size());

        WrongResultActivity result = start(WrongResultActivity.class, next());
        // The summary lists the three knowledge points touched by the four questions.
        assertEquals("本次错题订正涉及\"三角形\"、\"二次函数\"、\"一次函数\"。其中：", text(result, R.id.name));
        LinearLayout knowns = result.findViewById(R.id.ll_knowns);
        // Child 1 is the second point: one of its one wrong questions was cleared, so the rate is
        // 1/1 = 100%.
        assertEquals("二次函数消灭了1个错题,消灭率100%", text(knowns.getChildAt(1), R.id.tv_content));
        AdapterView<?> done = row(result.findViewById(R.id.listview), 0).findViewById(R.id.gridview);
        // Green, gray and red stand for right (t103), left out (t102) and wrong (t101).
        assertEquals(R.drawable.point_green, background(done, 0));
        assertEquals(R.drawable.point_gray, background(done, 1));
        assertEquals(R.drawable.point_red, background(done, 2));
        done.performItemClick(null, 2, 2);
        Intent solution = next();
        assertEquals(ResolutionPaperActivity.class.getName(), solution.getComponent().getClassName());
        assertEquals(2, solution.getIntExtra("position", -1));
        // The solution screen gets every id in order plus the tapped position; entry 2 of the list
        // is t101.
        assertEquals("t101", solution.getStringExtra("passid").split(",")[2]);
    }

    /** The given answer comes back on a rebuilt page (none before answering); photos taken after answering go up with the page left. */
    @Test
    public void answerEchoedAndPhotosOfPageLeftUploaded() throws Exception {
        // Started directly with an empty name and no book, in practice mode, with three ids.
        Intent redo = new Intent().putExtra("name", "").putExtra("id", "t101,t104,t102").putExtra("practice", true);
        WrongPaperTest test = start(WrongPaperTest.class, redo);
        WebViewPager pager = test.findViewById(R.id.adv_pager);
        BridgeWebView first = page(pager, "t101");
        shadowOf(first).getWebChromeClient().onProgressChanged(first, 100);
        // Nothing has been answered yet, so no echo script is loaded into the page.
        assertNull(shadowOf(first).getLastLoadedUrl());
        answer(first, "B");
        // B is a wrong choice for t101, recorded on question 0.
        assertEquals("false", HttpBase.wTimu.get(0).isRight);
        answer(page(pager, "t104"), "-1");
        pager.setCurrentItem(1);
        // Leaving page 0 lets the pager rebuild it, and the new WebView replays the stored answer
        // once it finishes loading.
        BridgeWebView rebuilt = page(pager, "t101");
        shadowOf(rebuilt).getWebChromeClient().onProgressChanged(rebuilt, 100);
        assertEquals("javascript:localTemplate3DxEcho('B')", shadowOf(rebuilt).getLastLoadedUrl());

        assertEquals(View.VISIBLE, test.findViewById(R.id.takePhoto).getVisibility());
        // The photo is taken while page 1 (t104) is current, after that page was answered.
        photo(test);
        // Nothing is uploaded while the page is still shown; the upload waits for the page to be
        // left.
        assertNull(HttpBase.wTimu.get(1).picture);
        pager.setCurrentItem(0);
        Wait.until(() -> HttpBase.wTimu.get(1).picture != null);
        // The stored picture is the server's upload response, which carries an "original_url".
        assertTrue(HttpBase.wTimu.get(1).picture.contains("original_url"));
    }

    /** Without practice no loader stays up; offline, a failed photo upload goes up on a later try and a failed submit can be sent again. */
    @Test
    public void failedUploadAndSubmitCanBeRetried() throws Exception {
        // A bare start without practice; a loader that is never shown or already hidden both pass.
        start(WrongPaperTest.class, new Intent().putExtra("practice", false));
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader == null || !loader.isShowing());

        WrongPaperTest test = start(WrongPaperTest.class, new Intent().putExtra("id", "t104,t101").putExtra("practice", true));
        WebViewPager pager = test.findViewById(R.id.adv_pager);
        BridgeWebView first = page(pager, "t104");
        shadowOf(first).getWebChromeClient().onProgressChanged(first, 100);
        photo(test);
        // With the server address pointing to a closed port, the upload triggered by this answer
        // fails.
        System.setProperty("ldz.server", Wait.CLOSED);
        answer(first, "-1");
        Wait.settle();
        System.setProperty("ldz.server", server.url());
        // Moving the page and opening the card are what set off the retry of the failed upload.
        pager.setCurrentItem(0);
        test.findViewById(R.id.card).performClick();
        Wait.until(() -> HttpBase.wTimu.get(0).picture != null);

        WrongCard card = start(WrongCard.class, shadowOf(test).getNextStartedActivityForResult().intent);
        // Same timed wait as in the first test before submit is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.setProperty("ldz.server", Wait.CLOSED);
        card.findViewById(R.id.submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // t101 is unanswered
        Wait.settle();
        // A failed submit shows the network toast and leaves the button enabled so it can be
        // pressed again.
        assertEquals("您的网络不给力", ShadowToast.getTextOfLatestToast());
        assertTrue(card.findViewById(R.id.submit).isEnabled());
        System.setProperty("ldz.server", server.url());
        card.findViewById(R.id.submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Wait.until(card::isFinishing);
    }

    /**
     * Finds student 1001's wrong record for a question by a linear scan of the server's "wrongs";
     * null means none is left.
     */
    private JsonObject wrong(String timuId) {
        for (JsonObject w : server.list("wrongs")) {
            if (w.get("student").getAsInt() == 1001 && w.get("timu_id").getAsString().equals(timuId)) return w;
        }
        return null;
    }

    /** Acts as the camera: writes a photo where the capture intent asks and returns RESULT_OK. */
    private static void photo(Activity a) throws Exception {
        // The click must lead to an ACTION_IMAGE_CAPTURE request with an EXTRA_OUTPUT URI, or the
        // lines below fail.
        a.findViewById(R.id.takePhoto).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app reads the photo from its images folder on external storage under the URI's file
        // name, so the fake photo is written there.
        File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.brirora.ldz/images/", out.getLastPathSegment());
        try (FileOutputStream o = new FileOutputStream(file)) {
            // A small 40 by 40 JPEG at quality 90 gives the upload a real, decodable image.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // A capture that writes to EXTRA_OUTPUT returns no data intent, hence null.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }
}
