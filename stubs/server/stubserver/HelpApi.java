/*
 * Stand-in study server, part of stubs/server (see StudyServer): help items, feedback and messages.
 * Data: helps[] (an item's "solved" lists the students it helped), helpTypes[], feedbacks[] (what students sent),
 * messages[] (per student; status true = read).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

class HelpApi {
    /** Messages per page of message/messageList. */
    static final int PAGE = 5;

    static void register(StudyServer s) {
        s.route("feedback/helpList", true, q -> list(s.data.getAsJsonArray("helps")));
        s.route("feedback/feedbackTypeList", true, q -> list(s.data.getAsJsonArray("helpTypes")));
        s.route("feedback/addStudentHelp", true, q -> {
            JsonObject help = s.find("helps", "id", q.p("helpId"));
            if (help == null) throw new StudyServer.Fail(1, "问题不存在");
            if (!help.getAsJsonArray("solved").contains(q.student.get("id"))) help.getAsJsonArray("solved").add(q.student.get("id"));
            return StudyServer.ok();
        });
        s.route("feedback/studentFeedback", true, q -> {
            if (s.find("helpTypes", "id", q.p("feedbackTypeId")) == null) throw new StudyServer.Fail(1, "问题分类不存在");
            if (!q.p("mobile").isEmpty() && !q.p("mobile").matches("1\\d{10}")) throw new StudyServer.Fail(1, "手机号格式不正确");
            JsonObject f = new JsonObject();
            f.addProperty("id", s.data.getAsJsonArray("feedbacks").size() + 1);
            f.add("student", q.student.get("id"));
            for (String k : new String[]{"feedbackTypeId", "content", "mobile", "system", "device", "os_version", "app_version"}) {
                f.addProperty(k, q.p(k));
            }
            JsonArray pictures = new JsonArray();
            for (String p : q.p("picture").split(",")) if (!p.isEmpty()) pictures.add(p);
            f.add("pictures", pictures);
            f.addProperty("createTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            s.data.getAsJsonArray("feedbacks").add(f);
            return StudyServer.ok();
        });
        s.route("message/messageList", true, q -> {
            JsonArray list = new JsonArray();
            int from = (Math.max(q.i("pageIndex"), 1) - 1) * PAGE;
            int n = 0;
            for (JsonObject m : s.list("messages")) {
                if (!m.get("student").equals(q.student.get("id"))) continue;
                if (n >= from && n < from + PAGE) list.add(m);
                n++;
            }
            return list(list);
        });
        s.route("message/updateMessageStatus", true, q -> {
            message(s, q).addProperty("status", true);
            return StudyServer.ok();
        });
        s.route("message/delMessage", true, q -> {
            s.data.getAsJsonArray("messages").remove(message(s, q));
            return StudyServer.ok();
        });
    }

    private static JsonObject list(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    private static JsonObject message(StudyServer s, StudyServer.Req q) {
        JsonObject m = s.find("messages", "id", q.p("messageId"));
        if (m == null || !m.get("student").equals(q.student.get("id"))) throw new StudyServer.Fail(1, "消息不存在");
        return m;
    }
}
