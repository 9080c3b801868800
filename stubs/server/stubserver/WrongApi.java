/*
 * Stand-in study server, part of stubs/server (see StudyServer): the endpoints of one area of the app.
 * The wrong-question book (data.wrongs: student, timu_id, subject_id, state 0 收藏 / 1 练习 / 2 考试,
 * create_time, label ids) and the labels (data.labels: student 0 = system label, ids 1-3; others belong
 * to one student). Counts, knowledge trees, pages and the print page are all worked out from these.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class WrongApi {
    static final int PAGE = 3;

    static void register(final StudyServer s) {
        s.route("wrong/findStudentWrongCount", true, q -> {
            JsonArray counts = new JsonArray();
            for (JsonObject subject : s.list("subjects")) {
                int n = 0;
                for (JsonObject w : mine(s, q)) {
                    if (w.get("subject_id").getAsInt() == subject.get("id").getAsInt()) n++;
                }
                JsonObject c = new JsonObject();
                c.addProperty("id", subject.get("id").getAsInt());
                c.addProperty("name", subject.get("name").getAsString());
                c.addProperty("wrongCount", n);
                counts.add(c);
            }
            JsonObject o = StudyServer.ok();
            o.addProperty("type", 0); // 0: the app offers the exam source (考试错题)
            o.add("subjectWrongCount", counts);
            return o;
        });

        // The subject's knowledge points of one stage that hold wrong questions; a root counts its children's.
        s.route("wrong/wrongKnowledgeList", true, q -> {
            JsonArray list = new JsonArray();
            for (JsonObject k : s.list("knowledge")) {
                if (k.get("subject_id").getAsInt() != q.i("subjectId") || k.get("school_degree_id").getAsInt() != q.i("school_degree_id")) continue;
                int size = 0;
                for (JsonObject w : mine(s, q)) {
                    JsonObject kw = s.find("knowledge", "id", question(s, w).get("knowledge_id").getAsInt());
                    if (kw != null && (kw.get("id").getAsInt() == k.get("id").getAsInt() || kw.get("parent_id").getAsInt() == k.get("id").getAsInt())) size++;
                }
                if (size == 0) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", k.get("id").getAsInt());
                o.addProperty("parent_id", k.get("parent_id").getAsInt());
                o.addProperty("name", k.get("name").getAsString());
                o.addProperty("size", size);
                list.add(o);
            }
            JsonObject o = StudyServer.ok();
            o.add("knowledgeList", list);
            return o;
        });

        // state 4 = every source; knowledgeIds and labelIds "" = no filter; label -1 = all, 0 = without labels.
        s.route("wrong/findWrongBySubject", true, q -> {
            List<String> knowledge = ids(q.p("knowledgeIds"));
            List<String> labels = ids(q.p("labelIds"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject w : mine(s, q)) {
                if (w.get("subject_id").getAsInt() != q.i("subjectId")) continue;
                if (!q.p("state").equals("4") && w.get("state").getAsInt() != q.i("state")) continue;
                if (!knowledge.isEmpty() && !knowledge.contains(question(s, w).get("knowledge_id").getAsString())) continue;
                if (!labels.isEmpty() && !labels.contains("-1")) {
                    boolean match = labels.contains("0") && w.getAsJsonArray("labels").size() == 0;
                    for (JsonElement l : w.getAsJsonArray("labels")) match |= labels.contains(l.getAsString());
                    if (!match) continue;
                }
                found.add(w);
            }
            found.sort((a, b) -> b.get("create_time").getAsString().compareTo(a.get("create_time").getAsString()));
            JsonArray list = new JsonArray();
            StringBuilder all = new StringBuilder();
            int from = (Math.max(q.i("pageIndex"), 1) - 1) * PAGE;
            for (int i = 0; i < found.size(); i++) {
                JsonObject w = found.get(i);
                all.append(all.length() == 0 ? "" : ",").append(w.get("timu_id").getAsString());
                if (i < from || i >= from + PAGE) continue;
                StringBuilder names = new StringBuilder();
                for (JsonElement l : w.getAsJsonArray("labels")) {
                    JsonObject label = s.find("labels", "id", l.getAsInt());
                    if (label != null) names.append(names.length() == 0 ? "" : ",").append(label.get("name").getAsString());
                }
                JsonObject row = new JsonObject();
                row.addProperty("timu_id", w.get("timu_id").getAsString());
                row.addProperty("create_time", w.get("create_time").getAsString());
                row.addProperty("state", w.get("state").getAsInt());
                row.addProperty("subject_id", w.get("subject_id").getAsInt());
                row.addProperty("aliyunVideoCode", question(s, w).get("aliyunVideoCode").getAsString());
                row.addProperty("labels", names.toString());
                list.add(row);
            }
            JsonObject o = StudyServer.ok();
            o.add("list", list); // always present, [] past the end
            o.addProperty("timuIds", all.toString());
            return o;
        });

        // With timuId: that question's labels; without: every label the student can use.
        s.route("wrong/findStudentLabel", true, q -> {
            JsonArray list = new JsonArray();
            if (q.p("timuId").isEmpty()) {
                for (JsonObject l : s.list("labels")) {
                    if (visible(q, l)) list.add(label(l));
                }
            } else {
                JsonObject w = entry(s, q, q.p("timuId"));
                if (w != null) {
                    for (JsonElement id : w.getAsJsonArray("labels")) list.add(label(s.find("labels", "id", id.getAsInt())));
                }
            }
            JsonObject o = StudyServer.ok();
            o.add("list", list);
            return o;
        });

        // labelName creates a label of the student's; labelId names an existing one. Either is put on timuId's entry.
        s.route("wrong/saveOrUpdateLabel", true, q -> {
            JsonObject w = null;
            if (!q.p("timuId").isEmpty()) {
                w = entry(s, q, q.p("timuId"));
                if (w == null) throw new StudyServer.Fail(1, "该题不在错题本中");
            }
            JsonObject l;
            if (!q.p("labelName").isEmpty()) {
                int max = 0;
                for (JsonObject other : s.list("labels")) {
                    if (visible(q, other) && other.get("name").getAsString().equals(q.p("labelName"))) throw new StudyServer.Fail(1, "此标签已经存在");
                    max = Math.max(max, other.get("id").getAsInt());
                }
                l = new JsonObject();
                l.addProperty("id", max + 1);
                l.addProperty("name", q.p("labelName"));
                l.addProperty("student", q.student.get("id").getAsInt());
                s.data.getAsJsonArray("labels").add(l);
            } else {
                l = s.find("labels", "id", q.i("labelId"));
                if (l == null || !visible(q, l)) throw new StudyServer.Fail(1, "标签不存在");
            }
            if (w != null && !w.getAsJsonArray("labels").contains(l.get("id"))) w.getAsJsonArray("labels").add(l.get("id").getAsInt());
            JsonObject o = StudyServer.ok();
            o.add("label", label(l));
            return o;
        });

        // With timuId: off that question; with timuId "": the label itself, and off every question.
        s.route("wrong/deleteLabel", true, q -> {
            JsonObject l = s.find("labels", "id", q.i("labelId"));
            if (l == null || !visible(q, l)) throw new StudyServer.Fail(1, "标签不存在");
            if (q.p("timuId").isEmpty()) {
                if (l.get("student").getAsInt() == 0) throw new StudyServer.Fail(1, "系统标签不允许删除");
                s.data.getAsJsonArray("labels").remove(l);
                for (JsonObject w : mine(s, q)) w.getAsJsonArray("labels").remove(l.get("id"));
            } else {
                JsonObject w = entry(s, q, q.p("timuId"));
                if (w != null) w.getAsJsonArray("labels").remove(l.get("id"));
            }
            return StudyServer.ok();
        });

        s.route("wrong/removeWrongs", true, q -> {
            List<String> ids = ids(q.p("timuIds"));
            Iterator<JsonElement> it = s.data.getAsJsonArray("wrongs").iterator();
            while (it.hasNext()) {
                JsonObject w = it.next().getAsJsonObject();
                if (w.get("student").getAsInt() == q.student.get("id").getAsInt() && ids.contains(w.get("timu_id").getAsString())) it.remove();
            }
            return StudyServer.ok();
        });

        // The asked questions in the asked order (empty ids, e.g. of a leading comma, skipped).
        s.route("wrong/findTimuInfo", true, q -> {
            JsonArray list = new JsonArray();
            for (String id : ids(q.p("timuIds"))) {
                JsonObject t = s.find("questions", "id", id);
                if (t == null) throw new StudyServer.Fail(1, "题目不存在");
                JsonObject row = new JsonObject();
                row.addProperty("id", id);
                row.addProperty("aliyunVideoCode", t.get("aliyunVideoCode").getAsString());
                row.addProperty("video_code", t.get("video_code").getAsString());
                row.addProperty("isShortAnswer", t.get("isShortAnswer").getAsInt());
                row.addProperty("answer", t.get("answer").getAsString());
                row.addProperty("main_knowledge_id", t.get("knowledge_id").getAsInt());
                JsonObject w = entry(s, q, id);
                row.add("imgUrl", w != null && w.has("imgUrl") ? w.get("imgUrl") : new JsonArray());
                list.add(row);
            }
            JsonObject o = StudyServer.ok();
            o.add("list", list);
            return o;
        });

        // The print page (FixListActivity opens it in PdfWebActivity): type 0 questions only, type 1 with answers.
        s.route("/api/wrong/findTimuByIds", true, q -> {
            JsonObject subject = s.find("subjects", "id", q.i("subjectId"));
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>")
                    .append(subject == null ? "" : subject.get("name").getAsString()).append("错题</h3>");
            int n = 0;
            for (String id : ids(q.p("timuIds"))) {
                JsonObject t = s.find("questions", "id", id);
                if (t == null) continue;
                html.append("<div class=\"timu\" id=\"").append(id).append("\"><p>").append(++n).append(". ")
                        .append(t.get("content").getAsString().replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
                if (q.i("type") == 1) html.append("<p>答案：").append(t.get("answer").getAsString().replace("<", "&lt;")).append("</p>");
                html.append("</div>");
            }
            return html.append("</body></html>").toString();
        });
    }

    private static List<JsonObject> mine(StudyServer s, StudyServer.Req q) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : s.list("wrongs")) {
            if (w.get("student").getAsInt() == q.student.get("id").getAsInt()) out.add(w);
        }
        return out;
    }

    private static JsonObject entry(StudyServer s, StudyServer.Req q, String timuId) {
        for (JsonObject w : mine(s, q)) {
            if (w.get("timu_id").getAsString().equals(timuId)) return w;
        }
        return null;
    }

    private static JsonObject question(StudyServer s, JsonObject w) {
        return s.find("questions", "id", w.get("timu_id").getAsString());
    }

    private static boolean visible(StudyServer.Req q, JsonObject label) {
        int owner = label.get("student").getAsInt();
        return owner == 0 || owner == q.student.get("id").getAsInt();
    }

    private static JsonObject label(JsonObject l) {
        JsonObject o = new JsonObject();
        o.addProperty("id", l.get("id").getAsInt());
        o.addProperty("name", l.get("name").getAsString());
        return o;
    }

    private static List<String> ids(String joined) {
        List<String> out = new ArrayList<>(Arrays.asList(joined.split(",")));
        out.removeIf(String::isEmpty);
        return out;
    }
}
