/*
 * Stand-in study server, part of stubs/server (see StudyServer): photo search, its records, the knowledge
 * points of the records, photo-search feedback and the time-axis report pages.
 *
 * The photo-search recogniser can't be had; this is its stand-in. Its rule: the picture the app sends is the
 * upload's reply, naming the uploaded photo whose bytes the upload route keeps (uploads[]); let h be
 * java.util.Arrays.hashCode of those bytes (0 when the picture names no upload); with no subjectId asked,
 * the subject is that of question h mod (number of questions); the questions found are up to two questions
 * of that subject in data order, starting at h mod (questions of the subject). A picture naming no upload
 * finds nothing.
 * The gate (before recognising): an active package of the subject (studentPackages -> packages[].subjectId
 * equal or 0, today within startTime..endTime) lets it through; else one free search of the subject is
 * consumed (student.free mathNumber/physicsNumber/chemistryNumber); else status 80.
 * Every search is kept in searches[] {id, student, subject_id, timuIds, picture, create_time}.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SearchApi {
    private static final int PAGE = 10;

    static void register(StudyServer s) {
        s.route("search/search", true, q -> {
            JsonObject upload = upload(s, q.p("picture"));
            int h = upload == null ? 0 : Arrays.hashCode(Base64.getDecoder().decode(upload.get("file").getAsString())) & 0x7fffffff;
            List<JsonObject> all = s.list("questions");
            int subjectId = q.i("subjectId");
            if (subjectId == 0) subjectId = all.get(h % all.size()).get("subject_id").getAsInt();
            gate(s, q.student, subjectId);
            List<JsonObject> ofSubject = new ArrayList<>();
            for (JsonObject t : all) if (t.get("subject_id").getAsInt() == subjectId) ofSubject.add(t);
            List<String> found = new ArrayList<>();
            for (int i = 0; upload != null && i < Math.min(2, ofSubject.size()); i++) {
                found.add(ofSubject.get((h + i) % ofSubject.size()).get("id").getAsString());
            }
            JsonObject search = new JsonObject();
            int last = 0;
            for (JsonObject r : s.list("searches")) last = Math.max(last, r.get("id").getAsInt());
            search.addProperty("id", last + 1);
            search.addProperty("student", q.student.get("id").getAsInt());
            search.addProperty("subject_id", subjectId);
            search.addProperty("timuIds", String.join(",", found));
            search.addProperty("picture", upload == null ? q.p("picture") : upload.get("url").getAsString());
            search.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            s.data.getAsJsonArray("searches").add(search);
            JsonArray timus = new JsonArray();
            for (String id : found) {
                JsonObject t = s.find("questions", "id", id);
                JsonObject o = new JsonObject();
                o.addProperty("timuId", id);
                o.addProperty("subjectId", subjectId);
                o.addProperty("aliyunVideoCode", t.get("aliyunVideoCode").getAsString());
                o.addProperty("collected", collected(s, q.student, id));
                timus.add(o);
            }
            JsonObject out = new JsonObject();
            out.addProperty("searchId", search.get("id").getAsInt());
            out.add("timus", timus);
            return out;
        });
        s.route("search/getSearchDetail", true, q -> {
            JsonObject search = search(s, q);
            JsonArray list = new JsonArray();
            for (JsonObject t : questions(s, search.get("timuIds").getAsString())) {
                JsonObject o = new JsonObject();
                o.addProperty("id", t.get("id").getAsString());
                o.addProperty("subjectId", t.get("subject_id").getAsInt());
                o.addProperty("aliyunVideoCode", t.get("aliyunVideoCode").getAsString());
                o.addProperty("isCollect", collected(s, q.student, t.get("id").getAsString()));
                list.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("timuInfo", list);
            return out;
        });
        // Records, newest first, PAGE a page; countMap holds each month's total over all pages.
        s.route("correct/correctList", true, q -> {
            List<JsonObject> mine = mine(s, q.student);
            Map<String, Integer> months = new LinkedHashMap<>();
            for (JsonObject r : mine) months.merge(r.get("create_time").getAsString().substring(0, 7), 1, Integer::sum);
            JsonObject countMap = new JsonObject();
            JsonObject list = new JsonObject();
            int from = (Math.max(q.i("pageIndex"), 1) - 1) * PAGE;
            for (int i = from; i < Math.min(from + PAGE, mine.size()); i++) {
                JsonObject r = mine.get(i);
                String month = r.get("create_time").getAsString().substring(0, 7);
                if (!list.has(month)) {
                    countMap.addProperty(month, months.get(month));
                    list.add(month, new JsonArray());
                }
                JsonObject row = new JsonObject();
                row.addProperty("id", r.get("id").getAsInt());
                row.addProperty("createTime", r.get("create_time").getAsString());
                row.addProperty("timuIds", r.get("timuIds").getAsString());
                row.addProperty("picture", absolute(s, r.get("picture").getAsString()));
                list.getAsJsonArray(month).add(row);
            }
            JsonObject out = new JsonObject();
            out.add("countMap", countMap);
            out.add("list", list);
            return out;
        });
        // The knowledge points (of the subject and school level) of the questions the student's searches found.
        s.route("correct/knowledgeList", true, q -> {
            JsonArray list = new JsonArray();
            for (JsonObject k : s.list("knowledge")) {
                if (k.get("subject_id").getAsInt() != q.i("subjectId") || k.get("school_degree_id").getAsInt() != q.i("school_degree_id")) continue;
                if (searched(s, q.student, k.get("id").getAsInt()).isEmpty()) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", k.get("id").getAsInt());
                o.addProperty("name", k.get("name").getAsString());
                list.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("list", list);
            return out;
        });
        s.route("correct/timuInfo", true, q -> {
            JsonArray list = new JsonArray();
            for (JsonObject t : searched(s, q.student, q.i("id"))) {
                JsonObject o = new JsonObject();
                o.addProperty("timu_id", t.get("id").getAsString());
                o.addProperty("subject_id", t.get("subject_id").getAsInt());
                o.addProperty("aliyunVideoCode", t.get("aliyunVideoCode").getAsString());
                o.addProperty("is_collect", collected(s, q.student, t.get("id").getAsString()));
                list.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("list", list);
            return out;
        });
        s.route("feedback/paiTiFeedbackList", true, q -> {
            JsonObject out = new JsonObject();
            out.add("list", s.data.getAsJsonArray("paiTiFeedbackTypes"));
            return out;
        });
        s.route("feedback/commitPaiTiFeedback", true, q -> {
            search(s, q);
            for (String id : q.p("typeId").split(",")) {
                if (s.find("paiTiFeedbackTypes", "id", id) == null) throw new StudyServer.Fail(1, "请选择问题类型");
            }
            JsonObject f = new JsonObject();
            f.addProperty("student", q.student.get("id").getAsInt());
            f.addProperty("typeId", q.p("typeId"));
            f.addProperty("searchId", q.i("searchId"));
            f.addProperty("timuId", q.p("timuId"));
            f.addProperty("template", q.i("template"));
            s.data.getAsJsonArray("paiTiFeedbacks").add(f);
            return StudyServer.ok();
        });
        s.route("/app/api/report/dayReport", true, q -> report(s, q.student, "日报", 0));
        s.route("/app/api/report/weekReport", true, q -> report(s, q.student, "周报", 6));
        s.route("/app/api/report/monthReport", true, q -> report(s, q.student, "月报", -1));
    }

    /** The free-quota/package gate of one search (see the top comment). */
    private static void gate(StudyServer s, JsonObject student, int subjectId) {
        String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        for (JsonObject sp : s.list("studentPackages")) {
            int of = s.find("packages", "id", sp.get("packageId").getAsInt()).get("subjectId").getAsInt();
            boolean ended = !sp.get("endTime").isJsonNull() && sp.get("endTime").getAsString().compareTo(today) < 0;
            if (sp.get("student").getAsInt() == student.get("id").getAsInt() && (of == subjectId || of == 0)
                    && sp.get("startTime").getAsString().compareTo(today) <= 0 && !ended) return;
        }
        String key = subjectId == 25 ? "mathNumber" : subjectId == 27 ? "physicsNumber" : subjectId == 28 ? "chemistryNumber" : "";
        JsonObject free = student.getAsJsonObject("free");
        if (free.has(key) && free.get(key).getAsInt() > 0) {
            free.addProperty(key, free.get(key).getAsInt() - 1);
            return;
        }
        throw new StudyServer.Fail(80, s.find("subjects", "id", subjectId).get("name").getAsString() + "套餐，本月免费拍照搜题次数已用完");
    }

    /** The upload (of uploads[]) whose reply [{original_url,tailor_url,id}] the picture is, or null. */
    private static JsonObject upload(StudyServer s, String picture) {
        try {
            return s.find("uploads", "id", JsonParser.parseString(picture).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsInt());
        } catch (RuntimeException e) {
            return null; // not an upload's reply
        }
    }

    /** Seeded pictures are paths on this server. */
    private static String absolute(StudyServer s, String picture) {
        return picture.startsWith("/") ? s.url() + picture : picture;
    }

    /** The logged-in student's record asked for by searchId, or Fail. */
    private static JsonObject search(StudyServer s, StudyServer.Req q) {
        JsonObject r = s.find("searches", "id", q.i("searchId"));
        if (r == null || r.get("student").getAsInt() != q.student.get("id").getAsInt()) throw new StudyServer.Fail(1, "搜题记录不存在");
        return r;
    }

    private static List<JsonObject> mine(StudyServer s, JsonObject student) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : s.list("searches")) if (r.get("student").getAsInt() == student.get("id").getAsInt()) out.add(r);
        out.sort((a, b) -> {
            int c = b.get("create_time").getAsString().compareTo(a.get("create_time").getAsString());
            return c != 0 ? c : b.get("id").getAsInt() - a.get("id").getAsInt();
        });
        return out;
    }

    private static List<JsonObject> questions(StudyServer s, String timuIds) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : timuIds.split(",")) {
            JsonObject t = s.find("questions", "id", id);
            if (t != null) out.add(t);
        }
        return out;
    }

    /** The questions of knowledge point k that the student's searches found, each once. */
    private static List<JsonObject> searched(StudyServer s, JsonObject student, int k) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : mine(s, student)) {
            for (JsonObject t : questions(s, r.get("timuIds").getAsString())) {
                if (t.get("knowledge_id").getAsInt() == k && !out.contains(t)) out.add(t);
            }
        }
        return out;
    }

    private static boolean collected(StudyServer s, JsonObject student, String timuId) {
        for (JsonObject c : s.list("collects")) {
            if (c.get("student").getAsInt() == student.get("id").getAsInt() && c.get("timu_id").getAsString().equals(timuId)) return true;
        }
        return false;
    }

    /** The report page: the searches of today (days 0), of the last seven days (6), or of this month (-1). */
    private static String report(StudyServer s, JsonObject student, String title, int days) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        String to = f.format(c.getTime());
        if (days >= 0) c.add(Calendar.DAY_OF_MONTH, -days);
        String from = days >= 0 ? f.format(c.getTime()) : to.substring(0, 7) + "-01";
        StringBuilder rows = new StringBuilder();
        int n = 0, found = 0;
        for (JsonObject r : mine(s, student)) {
            String day = r.get("create_time").getAsString().substring(0, 10);
            if (day.compareTo(from) < 0 || day.compareTo(to) > 0) continue;
            int timus = r.get("timuIds").getAsString().isEmpty() ? 0 : r.get("timuIds").getAsString().split(",").length;
            JsonObject subject = s.find("subjects", "id", r.get("subject_id").getAsInt());
            rows.append("<tr><td>").append(r.get("create_time").getAsString()).append("</td><td>")
                    .append(subject == null ? "" : subject.get("name").getAsString()).append("</td><td>").append(timus).append("</td></tr>");
            n++;
            found += timus;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + " "
                + from + " ~ " + to + "</h3><p>拍题 " + n + " 次，搜到题目 " + found + " 道</p><table>" + rows + "</table></body></html>";
    }
}
