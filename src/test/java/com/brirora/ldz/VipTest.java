/*
 * Exercises the membership screens, covering the package list, payment, bills and bill detail,
 * under Robolectric against a fresh StudyServer per test. Activities are built by hand from the
 * intents each screen starts, read through shadowOf(...).getNextStartedActivity(), so the tests
 * follow the app's own navigation. Replies are awaited with Wait.until. Outcomes are checked both
 * in the UI and in the server's JSON records, which the tests also edit directly to mark an order
 * paid. HttpBase.token and HttpBase.orderId are static fields shared with the app code; setUp and
 * tearDown reset the token.
 */
package com.brirora.ldz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirora.ldz.activity.MyVipActivity;
import com.brirora.ldz.activity.MyVipBill;
import com.brirora.ldz.activity.MyVipBill2;
import com.brirora.ldz.activity.MyVipPay;
import com.brirora.ldz.activity.WebActivity;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StudyServer;

/** Packages, buying and bills against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {
    private StudyServer server;

    @Before
    public void setUp() throws Exception {
        server = Wait.server();
        // The token is static and one test sets it, so it is reset on both sides of every test to
        // keep that value out of the others.
        HttpBase.token = "";
    }

    @After
    public void tearDown() {
        HttpBase.token = "";
        server.stop();
    }

    /** Packages and quota as held; buying ends unpaid and is billed; coming back cancels the unpaid order. */
    @Test
    public void buyEndsUnpaidInBillsAndIsCancelledOnReturn() {
        Wait.login(server, "student1");
        ActivityController<MyVipActivity> vip = Robolectric.buildActivity(MyVipActivity.class, new Intent()).setup();
        MyVipActivity a = vip.get();
        GridView grid = a.findViewById(R.id.gridview);
        ListView mine = a.findViewById(R.id.listview);
        // Waits for both lists: two packages on offer and one package held by student1 in the
        // seed.
        Wait.until(() -> grid.getCount() == 2 && mine.getCount() == 1);
        // the only package held is expired, so the free quota shows
        assertEquals("套餐已过期，看看其他套餐吧~", text(mine, 0, R.id.subjectName));
        TextView free = a.findViewById(R.id.freeText);
        assertEquals(View.VISIBLE, free.getVisibility());
        assertEquals("本月剩余免费拍照搜题次数：数学5次，物理0次，化学2次", free.getText().toString());

        // Picks grid position 1; the pay intent that follows carries packageId 2.
        grid.performItemClick(row(grid, 1), 1, 1);
        a.findViewById(R.id.sure).performClick();
        // sure only starts the pay screen; Robolectric does not launch it, so it is built here
        // from the recorded intent.
        Intent payIntent = shadowOf(a).getNextStartedActivity();
        assertEquals(2, payIntent.getIntExtra("packageId", 0));
        MyVipPay pay = Robolectric.buildActivity(MyVipPay.class, payIntent).setup().get();
        // Setting up MyVipPay leads to an order id in the static HttpBase.orderId; it is kept to
        // find the order on the server later.
        Wait.until(() -> HttpBase.orderId != null);
        String orderId = HttpBase.orderId;
        pay.findViewById(R.id.wx).performClick();
        pay.findViewById(R.id.pay).performClick();
        // The loading dialog goes down once the pay call is answered. The order is unpaid, so the
        // screen stays open and student1 still holds only one package.
        Wait.until(VipTest::loaded);
        assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        assertEquals(1, held());

        // the bills list the unpaid order first; its detail shows the chosen pay type
        MyVipBill bill = openBill(a);
        ListView bills = bill.findViewById(R.id.listview);
        // Two bills: the new unpaid order, listed first, and the one from the seed.
        Wait.until(() -> bills.getCount() == 2);
        assertEquals("数学单科年卡", text(bills, 0, R.id.name));
        // The price is shown negative with two decimals.
        assertEquals("-168.00", text(bills, 0, R.id.payMoney));
        bills.performItemClick(row(bills, 0), 0, 0);
        MyVipBill2 detail = Robolectric.buildActivity(MyVipBill2.class, shadowOf(bill).getNextStartedActivity()).setup().get();
        assertEquals("微信", ((TextView) detail.findViewById(R.id.payType)).getText().toString());

        // back on the membership screen the unpaid order is cancelled and leaves the bills
        pay.finish();
        // Finishing pay and pausing then resuming the membership screen leads to the cancel; the
        // wait polls the server until the order record is gone.
        vip.pause().resume();
        Wait.until(() -> server.find("orders", "id", orderId) == null);
        ListView after = openBill(a).findViewById(R.id.listview);
        Wait.until(() -> after.getCount() == 1);
        // Only the earlier bill remains once the unpaid order is cancelled.
        assertEquals("数学单科月卡", text(after, 0, R.id.name));
    }

    /** Only test code sets an order paid, which adds the package (active: days left, no quota) and lifts the search gate. */
    @Test
    public void paidOrderAddsPackageAndLiftsSearchGate() {
        Wait.login(server, "student1");
        // Before buying, subject 27's free quota is used up, so search fails with this message.
        assertEquals("未购买物理套餐，本月免费拍照搜题次数已用完", search(27));

        // Builds the pay screen directly with extras naming a package, an activity and a price,
        // instead of going through the grid.
        Intent intent = new Intent().putExtra("packageId", 5).putExtra("packageActivityId", 15).putExtra("payMoney", 48.0);
        MyVipPay pay = Robolectric.buildActivity(MyVipPay.class, intent).setup().get();
        Wait.until(() -> HttpBase.orderId != null);
        // Marks the order paid on the server before pay is tapped, so the check started by the
        // click already sees it paid.
        payForTest(HttpBase.orderId);
        pay.findViewById(R.id.pay).performClick();
        Wait.until(pay::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // null means the search call reached onSuccess.
        assertNull(search(27));

        MyVipActivity a = Robolectric.buildActivity(MyVipActivity.class, new Intent()).setup().get();
        ListView mine = a.findViewById(R.id.listview);
        Wait.until(() -> mine.getCount() == 2);
        // The new package is row 1, after the expired one.
        assertEquals("可免费拍全学科题，距离套餐结束还有30天", text(mine, 1, R.id.subjectName));
        assertEquals(View.GONE, a.findViewById(R.id.freeText).getVisibility());
    }

    /** With a third-party token: hjy package list, days not shown, payment on the page the server returns, bills not clickable. */
    @Test
    public void tokenAccountPaysOnServerPage() {
        Wait.login(server, "student2");
        // Set before the screen is built, so its first requests already run with this token.
        HttpBase.token = "0123456789abcdef0123456789abcdef0123";
        MyVipActivity a = Robolectric.buildActivity(MyVipActivity.class, new Intent()).setup().get();
        GridView grid = a.findViewById(R.id.gridview);
        ListView mine = a.findViewById(R.id.listview);
        Wait.until(() -> grid.getCount() == 2 && mine.getCount() == 1);
        assertEquals("可免费拍全学科题", text(mine, 0, R.id.subjectName));

        a.findViewById(R.id.sure).performClick();
        // In this flow sure starts WebActivity only after a server reply, so the test polls for
        // the started intent instead of reading it at once.
        Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("支付详情", web.getStringExtra("title"));
        // The page URL must point at the server's hjy pay page for the new order.
        assertTrue(web.getStringExtra("url").startsWith(server.url() + "/hjy/pay.html?orderId="));

        ListView bills = openBill(a).findViewById(R.id.listview);
        Wait.until(() -> bills.getCount() == 1);
        // With no item listener on the list, a bill can't be opened.
        assertNull(bills.getOnItemClickListener());
    }

    /** The loading overlay is down: the screen's calls have been answered. */
    static boolean loaded() {
        // Reads the most recent dialog; this needs the screen to have shown its loading dialog at
        // least once, because getLatestDialog returns null before any dialog.
        return !ShadowDialog.getLatestDialog().isShowing();
    }

    private static MyVipBill openBill(MyVipActivity a) {
        // Robolectric only records the started intent, so the bill screen is built from it here.
        a.findViewById(R.id.bill).performClick();
        return Robolectric.buildActivity(MyVipBill.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    /** The answer of search/search for this subject: null when it passes the gate, else the message shown. */
    private static String search(int subjectId) {
        // One-element arrays let the anonymous handler write results the method reads afterwards,
        // since captured locals must be effectively final.
        String[] out = new String[1];
        boolean[] done = new boolean[1];
        // Sends one picture, as a JSON array holding a single original_url, for the given subject.
        MainHttp.search("[{\"original_url\":\"p.jpg\"}]", subjectId, new ResponseHandler() {
            @Override
            public void onSuccess(String content) {
                done[0] = true;
            }

            @Override
            public void onFailure(String errorMessage) {
                out[0] = errorMessage;
                done[0] = true;
            }
        });
        // Wait.until idles the main looper until either callback has set done.
        Wait.until(() -> done[0]);
        return out[0];
    }

    /** How many packages student1 holds. */
    private int held() {
        int n = 0;
        for (JsonObject p : server.list("studentPackages")) {
            // Counts the records of student id 1001 in the server's list.
            if (p.get("student").getAsInt() == 1001) n++;
        }
        return n;
    }

    private static View row(android.widget.AbsListView list, int i) {
        // Asks the adapter for a fresh view with no recycled one, so any position can be read
        // whether or not it is on screen.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(android.widget.AbsListView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    /** Test code only: sets an order paid and gives the student its package, as a completed payment would. */
    private void payForTest(String orderId) {
        // Copies the listed fields from the order into a new studentPackages record, so the
        // package carries the order's subject, name and time span.
        JsonObject order = server.find("orders", "id", orderId);
        order.addProperty("paid", true);
        JsonObject p = new JsonObject();
        for (String k : new String[]{"student", "packageId", "subjectId", "subjectName", "name", "startTime", "endTime"}) {
            p.add(k, order.get(k));
        }
        server.data.getAsJsonArray("studentPackages").add(p);
    }
}
