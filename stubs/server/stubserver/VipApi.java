/*
 * Stand-in study server, part of stubs/server (see StudyServer): packages, the free quota, orders and payment.
 * Data: packages[] (catalogue), studentPackages[] (what a student holds; isOverdue is computed against today),
 * each student's "free" quota, orders[].
 * The payment provider behind order/payMoney, callback/callBack and the hjy pay page is a billing stand-in: it never
 * takes money, so every order stays unpaid. Only test code may set an order paid (it marks the order "paid" and
 * gives the student its package, as a completed payment would); no route does.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class VipApi {
    /** How the app shows package dates (PackageAdapter2 turns the dots into dashes). */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy.MM.dd");

    static void register(StudyServer s) {
        s.route("package/packageList", true, q -> packages(s, q, true));
        s.route("package/packageHjyList", true, q -> packages(s, q, false));
        s.route("package/myPackage", true, q -> myPackage(s, q));
        s.route("package/myPackageHjy", true, q -> myPackage(s, q));
        s.route("order/createOrder", true, q -> {
            JsonObject order = createOrder(s, q, s.find("packages", "id", q.i("packageId")), "app");
            JsonObject o = new JsonObject();
            o.addProperty("orderId", order.get("id").getAsString());
            o.add("startTime", order.get("startTime"));
            o.add("endTime", order.get("endTime"));
            return o;
        });
        s.route("order/payMoney", true, q -> {
            // The billing stand-in takes the pay type and amount and never reports a payment.
            JsonObject order = order(s, q, q.p("orderId"));
            order.addProperty("payType", q.p("payType"));
            s.print("billing stand-in: order " + q.p("orderId") + " " + q.p("payType") + " " + q.p("payMoney") + " left unpaid");
            return StudyServer.ok();
        });
        s.route("callback/callBack", true, q -> {
            if (!order(s, q, q.p("orderId")).get("paid").getAsBoolean()) throw new StudyServer.Fail(1, "订单未支付");
            return StudyServer.ok();
        });
        s.route("order/noPayOrder", true, q -> {
            JsonObject o = new JsonObject();
            o.addProperty("orderId", "0");
            for (JsonObject order : orders(s, q)) {
                if (!order.get("paid").getAsBoolean()) o.addProperty("orderId", order.get("id").getAsString());
            }
            return o;
        });
        s.route("order/cancelOrder", true, q -> {
            JsonObject order = order(s, q, q.p("orderId"));
            if (order.get("paid").getAsBoolean()) throw new StudyServer.Fail(1, "订单已支付");
            s.data.getAsJsonArray("orders").remove(order);
            return StudyServer.ok();
        });
        s.route("order/myOrder", true, q -> myOrder(s, q));
        s.route("order/myOrderHjy", true, q -> myOrder(s, q));
        s.route("hjy/payPackage", true, q -> {
            JsonObject order = createOrder(s, q, s.find("packages", "groupBillingId", q.p("groupBillingId")), "hjy");
            JsonObject o = new JsonObject();
            o.addProperty("redirectUrl", s.url() + "/hjy/pay.html?orderId=" + order.get("id").getAsString());
            return o;
        });
        s.route("/hjy/pay.html", false, q -> {
            JsonObject order = s.find("orders", "id", q.p("orderId"));
            if (order == null) return "<html><body>订单不存在</body></html>";
            return "<html><body><h3>" + order.get("name").getAsString() + "</h3><p>" + order.get("payMoney").getAsString()
                    + "</p><p>" + (order.get("paid").getAsBoolean() ? "已支付" : "未支付") + "</p></body></html>";
        });
        s.route("hjy/expirePackage", true, q -> {
            String content = "您还没有套餐";
            for (JsonObject p : held(s, q)) {
                content = "您的" + p.get("name").getAsString() + (overdue(p) ? "已过期" : "将于" + p.get("endTime").getAsString() + "到期");
                if (!overdue(p)) break;
            }
            JsonObject o = new JsonObject();
            o.addProperty("content", content);
            return o;
        });
    }

    private static boolean overdue(JsonObject p) {
        return !p.get("endTime").isJsonNull() && LocalDate.parse(p.get("endTime").getAsString(), DAY).isBefore(LocalDate.now());
    }

    private static Object packages(StudyServer s, StudyServer.Req q, boolean plain) {
        JsonArray list = new JsonArray();
        for (JsonObject p : s.list("packages")) {
            if (p.get("subjectId").getAsInt() != q.i("subjectId")) continue;
            if (plain && !p.get("subjectType").getAsString().equals(q.p("subjectType"))) continue;
            JsonObject row = p.deepCopy();
            row.add("packageId", p.get("id"));
            list.add(row);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    private static Object myPackage(StudyServer s, StudyServer.Req q) {
        JsonArray list = new JsonArray();
        for (JsonObject p : held(s, q)) {
            JsonObject row = p.deepCopy();
            row.addProperty("isOverdue", overdue(p) ? 1 : 0);
            list.add(row);
        }
        JsonObject o = new JsonObject();
        o.add("free", q.student.get("free"));
        o.add("list", list);
        return o;
    }

    private static Object myOrder(StudyServer s, StudyServer.Req q) {
        List<JsonObject> list = orders(s, q);
        Collections.reverse(list);
        JsonObject o = new JsonObject();
        o.add("list", StudyServer.array(list));
        return o;
    }

    private static List<JsonObject> held(StudyServer s, StudyServer.Req q) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : s.list("studentPackages")) {
            if (p.get("student").equals(q.student.get("id"))) out.add(p);
        }
        return out;
    }

    private static List<JsonObject> orders(StudyServer s, StudyServer.Req q) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : s.list("orders")) {
            if (o.get("student").equals(q.student.get("id"))) out.add(o);
        }
        return out;
    }

    private static JsonObject order(StudyServer s, StudyServer.Req q, String orderId) {
        JsonObject order = s.find("orders", "id", orderId);
        if (order == null || !order.get("student").equals(q.student.get("id"))) throw new StudyServer.Fail(1, "订单不存在");
        return order;
    }

    /** A new unpaid order for the package; its term starts today. */
    private static JsonObject createOrder(StudyServer s, StudyServer.Req q, JsonObject p, String source) {
        if (p == null) throw new StudyServer.Fail(1, "套餐不存在");
        int id = 0;
        for (JsonObject o : s.list("orders")) id = Math.max(id, o.get("id").getAsInt());
        LocalDate today = LocalDate.now();
        JsonObject order = new JsonObject();
        order.addProperty("id", id + 1);
        order.add("student", q.student.get("id"));
        order.add("packageId", p.get("id"));
        order.add("packageActivityId", p.get("packageActivityId"));
        for (String k : new String[]{"name", "subjectId", "subjectName", "money", "payMoney"}) order.add(k, p.get(k));
        order.addProperty("payType", "");
        order.addProperty("paid", false);
        order.addProperty("source", source);
        order.addProperty("createTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        order.addProperty("startTime", today.format(DAY));
        order.addProperty("endTime", today.plusDays(p.get("days").getAsInt()).format(DAY));
        s.data.getAsJsonArray("orders").add(order);
        return order;
    }
}
