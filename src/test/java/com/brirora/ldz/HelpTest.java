/*
 * Robolectric tests that drive the help, feedback and message screens and then check the records
 * the StudyServer stored. setUp starts a new server and logs in student1 before each test, and
 * tearDown stops it afterwards. Screens are passed along by taking the next started intent from
 * the current activity's shadow and building the activity it names (start). Rows are read by
 * asking the adapter for a new view (row, text), so those views are not the ones on screen. touch
 * sends a real down/move/up sequence through the ListView, because swipes and taps on message rows
 * need touch events that performItemClick does not produce.
 */
package com.brirora.ldz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirora.ldz.activity.HelpActivity;
import com.brirora.ldz.activity.HelpActivity2;
import com.brirora.ldz.activity.HelpActivity3;
import com.brirora.ldz.activity.HelpActivity4;
import com.brirora.ldz.activity.ListMessage;
import com.brirora.ldz.activity.PaperTest;
import com.brirora.ldz.http.HttpBase;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import stubserver.StudyServer;

/** Help, feedback and messages against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    /**
     * A new server for each test: created in setUp and stopped in tearDown, so stored records
     * never carry over between tests.
     */
    private StudyServer server;

    @Before
    public void setUp() throws Exception {
        server = Wait.server();
        Wait.login(server, "student1");
        // HttpBase.token is static, so it keeps whatever an earlier test set; it is reset here
        // after Wait.login has run.
        HttpBase.token = "";
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when the test throws, so the server is stopped after a failed
        // test too.
        server.stop();
    }

    /** An item marked helpful is recorded; feedback with a photo, sent from a category, reaches the server. */
    @Test
    public void helpfulItemAndFeedbackWithPhotoReachServer() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, new Intent()).setup().get();
        ListView items = help.findViewById(R.id.listview);
        // The server's help data for this user has three items; position 1 below is the second
        // one.
        Wait.until(() -> items.getCount() == 3);
        // The row view comes from the adapter and is not the one on screen; position and id are
        // both 1.
        items.performItemClick(row(items, 1), 1, 1);
        HelpActivity3 item = start(HelpActivity3.class, help);
        assertEquals("免费搜题次数用完了怎么办？", ((TextView) item.findViewById(R.id.title)).getText().toString());
        item.findViewById(R.id.solved).performClick();
        // The screen finishes once the solved request is handled, so the server check that follows
        // sees the update.
        Wait.until(item::isFinishing);
        // 1001 is the id the server gives student1, as LoginTest's session checks show, so help 2
        // now lists this user as solved.
        assertTrue(server.find("helps", "id", 2).getAsJsonArray("solved").contains(new JsonPrimitive(1001)));

        help.findViewById(R.id.feedback).performClick();
        HelpActivity2 types = start(HelpActivity2.class, help);
        ListView list = types.findViewById(R.id.listview);
        // Four feedback types are listed; position 2 is the third.
        Wait.until(() -> list.getCount() == 4);
        list.performItemClick(row(list, 2), 2, 2);
        // The types screen finishes inside the click itself, so no wait is needed before this
        // check.
        assertTrue(types.isFinishing());
        HelpActivity4 form = start(HelpActivity4.class, types);

        GridView grid = form.findViewById(R.id.gridview);
        // Clicking grid cell 0 asks for an image with a GET_CONTENT intent started for a result.
        grid.performItemClick(row(grid, 0), 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 8x8 PNG, so that decoding the picked content succeeds.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Makes the shadow content resolver return these bytes when the activity opens the photo
        // URI.
        shadowOf(form.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // With one photo picked, the grid count is 2.
        assertEquals(2, ((GridView) form.findViewById(R.id.gridview)).getCount());

        ((EditText) form.findViewById(R.id.content)).setText("拍照后没有结果");
        ((EditText) form.findViewById(R.id.mobile)).setText("13800000001");
        form.findViewById(R.id.submit).performClick();
        Wait.until(form::isFinishing);
        assertEquals("您的反馈信息已提交", ShadowToast.getTextOfLatestToast());
        // The server is new for this test, so index 0 is the only feedback stored.
        JsonObject sent = server.list("feedbacks").get(0);
        // Position 2 in the type list is sent as type id "3", a string.
        assertEquals("3", sent.get("feedbackTypeId").getAsString());
        assertEquals("拍照后没有结果", sent.get("content").getAsString());
        assertEquals("2.3.13", sent.get("app_version").getAsString());
        // Only the picked photo is uploaded: one picture, although the grid has two cells.
        assertEquals(1, sent.getAsJsonArray("pictures").size());
    }

    /** The form refuses an empty description itself; after the server refuses a bad mobile, a corrected form is sent. */
    @Test
    public void formChecksAndSendsAgainAfterRefusal() {
        // Starts the form directly with a type id extra ("1", a string), without going through the
        // type list.
        HelpActivity4 form = Robolectric.buildActivity(HelpActivity4.class, new Intent().putExtra("id", "1")).setup().get();
        form.findViewById(R.id.submit).performClick();
        // Refused on the client: an empty description gets this toast and no request is made.
        assertEquals("请描述具体问题", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.content)).setText("账号登录不上");
        ((EditText) form.findViewById(R.id.mobile)).setText("12345");
        form.findViewById(R.id.submit).performClick();
        // Waits using VipTest's loaded check, so the refusal toast has been shown before it is
        // read.
        Wait.until(VipTest::loaded);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        // The refused request stored nothing.
        assertEquals(0, server.list("feedbacks").size());

        ((EditText) form.findViewById(R.id.mobile)).setText("");
        form.findViewById(R.id.submit).performClick();
        Wait.until(form::isFinishing);
        // Exactly one record: only the second submit was stored.
        assertEquals(1, server.list("feedbacks").size());
    }

    /** Pages load as the list is scrolled to its end; a read message shows read next time; a deleted one is gone. */
    @Test
    public void messagesPageReadAndDelete() {
        ListMessage a = Robolectric.buildActivity(ListMessage.class, new Intent()).setup().get();
        ListView list = a.findViewById(R.id.listview);
        // The first page holds five messages.
        Wait.until(() -> list.getCount() == 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a layout pass: the last row is visible
        // AbsListView has no getter for its scroll listener, so the private field is read by
        // reflection; reporting an idle state while the last row is visible makes the activity ask
        // for the next page.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds one row: 5 becomes 6.
        Wait.until(() -> list.getCount() == 6);
        assertEquals("寒假学习提醒", text(list, 5, R.id.title));

        // opening an unread message marks it read
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.status).getVisibility());
        // dx 0 makes this a tap on row 1, delivered through real touch events.
        touch(list, 1, 0);
        // Both conditions are needed: the server marks message 2 as read, and the count going back
        // from 6 to 5 shows the list was reloaded from its first page.
        Wait.until(() -> server.find("messages", "id", 2).get("status").getAsBoolean() && list.getCount() == 5);
        // A newly built row for the same item now hides the unread marker and item_txt1.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.status).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.item_txt1).getVisibility());

        // a row shows its message across the list; a swipe brings its actions into view
        View first = touch(list, 0, -200);
        assertEquals(list.getWidth(), first.findViewById(R.id.item_left).getWidth());
        // The row is scrolled by exactly the width of its right-hand part, so the whole action
        // area has come into view.
        assertEquals(first.findViewById(R.id.item_right).getWidth(), first.getScrollX());
        first.findViewById(R.id.item_txt2).performClick();
        // Message 1 is deleted on the server and the reloaded list shows a different message in
        // row 0.
        Wait.until(() -> server.find("messages", "id", 1) == null && text(list, 0, R.id.title).equals("您的数学单科月卡已过期"));
    }

    /** A message about a weekly practice opens that practice, as the paper's state says. */
    @Test
    public void paperMessageOpensPaper() {
        ListMessage a = Robolectric.buildActivity(ListMessage.class, new Intent()).setup().get();
        ListView list = a.findViewById(R.id.listview);
        Wait.until(() -> list.getCount() == 5);
        // Row 2 is the message about a weekly practice.
        list.performItemClick(row(list, 2), 2, 2);
        // peek leaves the intent in the queue; getNextStartedActivity on the next line takes it.
        Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent paper = shadowOf(a).getNextStartedActivity();
        assertEquals(PaperTest.class.getName(), paper.getComponent().getClassName());
        assertEquals(1, paper.getIntExtra("id", 0));
        assertTrue(paper.getBooleanExtra("practice", false));
        // Opening the message also marks message 3 as read on the server.
        assertTrue(server.find("messages", "id", 3).get("status").getAsBoolean());
    }

    /** No messages: the empty page shows the no-data view. */
    @Test
    public void noMessagesShowsNodata() {
        // Logs in as student2, replacing setUp's student1; the server holds no messages for this
        // account.
        Wait.login(server, "student2");
        ListMessage a = Robolectric.buildActivity(ListMessage.class, new Intent()).setup().get();
        Wait.until(() -> a.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        // The no-data view is shown and the list stays empty: count 0.
        assertEquals(0, ((ListView) a.findViewById(R.id.listview)).getCount());
    }

    private static <T extends Activity> T start(Class<T> type, Activity from) {
        // Takes the next started intent off the shadow's queue, so calls in sequence see the
        // intents in the order they were started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Builds the activity from the same intent, so the extras set by the previous screen reach
        // it.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** A finger on the shown row i, moved by dx (0: a tap), as the touch screen delivers it. */
    private static View touch(ListView list, int i, int dx) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a layout pass
        // Touch mode lives in the private ensureTouchMode of the view root, reached by reflection;
        // this makes the list react the way it does to a finger, not to keys.
        ReflectionHelpers.callInstanceMethod(list.getViewRootImpl(), "ensureTouchMode", ClassParameter.from(boolean.class, true));
        // Child indices count from the first visible row, so row i must be on screen or getChildAt
        // returns null.
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart, each covering a tenth of dx; for dx -200 the finger is at x-20,
        // x-40, up to x-200, and the up event at t+110 lands at x-200.
        for (int k = 1; k <= 10; k++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x + dx * k / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Runs the clicks and scroll animations the events posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }

    private static View row(AbsListView list, int i) {
        // A null convertView makes the adapter build a new view bound to item i, even when that
        // row is off screen.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(AbsListView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }
}
