/*
 * Stand-in study server, part of stubs/server (see StudyServer): the endpoints of one area of the app.
 * Collections (data.collects), correction practice on a question's similar question (data.corrects),
 * error-correction feedback (data.errorFeedbackTypes, data.errorFeedbacks), the explanation-video watch
 * log (data.videoLogs) and the shared multipart "upload" route.
 * The video service behind the real server can't be had; its stand-in here hands out a play auth only
 * for video codes some question of the data names, and that auth is the address the player loads (this
 * server serves no video bytes). Uploaded files are kept in uploads[] {id, url, file (Base64)}; the
 * addresses the upload answers are not served back.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class CollectApi {
    private static final int PAGE = 10;

    static void register(final StudyServer s) {
        s.route("collect/collectList", true, q -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject c : s.list("collects")) {
                if (c.get("student").getAsInt() == id(q) && (q.i("subjectId") == 0 || c.get("subject_id").getAsInt() == q.i("subjectId"))) {
                    mine.add(c);
                }
            }
            Collections.reverse(mine); // newest first
            JsonArray list = new JsonArray();
            int from = (Math.max(q.i("pageIndex"), 1) - 1) * PAGE;
            for (int i = from; i < Math.min(from + PAGE, mine.size()); i++) {
                JsonObject t = question(s, mine.get(i).get("timu_id").getAsString());
                JsonObject row = new JsonObject();
                row.addProperty("timuId", t.get("id").getAsString());
                row.addProperty("subjectName", s.find("subjects", "id", t.get("subject_id").getAsInt()).get("name").getAsString());
                row.addProperty("content", t.get("content").getAsString());
                row.addProperty("aliyunVideoCode", t.get("aliyunVideoCode").getAsString());
                list.add(row);
            }
            JsonObject o = StudyServer.ok();
            o.add("list", list);
            return o;
        });
        // Two forms: (timuId, subjectId, source, searchId) and, from a correction result, (timuId, source=1, correctId).
        s.route("collect/timuCollect", true, q -> collect(s, q));
        s.route("collect/timuSysCollect", true, q -> collect(s, q));
        s.route("collect/cancelCollect", true, q -> {
            Iterator<?> it = s.data.getAsJsonArray("collects").iterator();
            while (it.hasNext()) {
                JsonObject c = (JsonObject) it.next();
                if (c.get("student").getAsInt() == id(q) && c.get("timu_id").getAsString().equals(q.p("timuId"))) it.remove();
            }
            // Taken out of the wrong book too (its 移出错题本 button sends this).
            it = s.data.getAsJsonArray("wrongs").iterator();
            while (it.hasNext()) {
                JsonObject w = (JsonObject) it.next();
                if (w.get("student").getAsInt() == id(q) && w.get("timu_id").getAsString().equals(q.p("timuId"))) it.remove();
            }
            return StudyServer.ok();
        });

        // The similar question of the one given ("" when it has none), as the practice screen needs it.
        s.route("correct/correctPractice", true, q -> {
            JsonObject t = s.find("questions", "id", q.p("timuId"));
            JsonObject similar = t == null || !t.has("similar") ? null : s.find("questions", "id", t.get("similar").getAsString());
            JsonObject o = StudyServer.ok();
            o.addProperty("timuId", similar == null ? "" : similar.get("id").getAsString());
            o.addProperty("isCollect", similar != null && collected(s, id(q), similar.get("id").getAsString()) != null);
            o.addProperty("isShortAnswer", similar == null ? 0 : similar.get("isShortAnswer").getAsInt());
            return o;
        });
        s.route("correct/commitCorrect", true, q -> {
            JsonObject similar = question(s, q.p("similarTimuId"));
            JsonArray all = s.data.getAsJsonArray("corrects");
            JsonObject c = new JsonObject();
            c.addProperty("id", all.size() + 1);
            c.addProperty("student", id(q));
            c.addProperty("timu_id", q.p("timuId"));
            c.addProperty("similar_timu_id", q.p("similarTimuId"));
            c.addProperty("answer", q.p("answer"));
            c.addProperty("isRight", Boolean.parseBoolean(q.p("isRight")));
            c.addProperty("source", q.i("source"));
            c.addProperty("sourceId", q.i("sourceId"));
            c.addProperty("searchId", q.i("studentSearchId"));
            c.addProperty("picture", q.p("picture"));
            // A wrong answer collects the similar question once, as the result screen shows it.
            if (!c.get("isRight").getAsBoolean() && collected(s, id(q), q.p("similarTimuId")) == null) {
                JsonObject k = new JsonObject();
                k.addProperty("student", id(q));
                k.addProperty("timu_id", q.p("similarTimuId"));
                k.addProperty("subject_id", similar.get("subject_id").getAsInt());
                k.addProperty("source", 1);
                k.addProperty("correctId", c.get("id").getAsInt());
                s.data.getAsJsonArray("collects").add(k);
            }
            all.add(c);
            JsonObject o = StudyServer.ok();
            o.addProperty("correctId", c.get("id").getAsInt());
            return o;
        });

        s.route("feedback/errorCorrectionFeedbackList", true, q -> {
            JsonObject o = StudyServer.ok();
            o.add("list", s.data.getAsJsonArray("errorFeedbackTypes"));
            return o;
        });
        s.route("feedback/commitErrorCorrentionFeedback", true, q -> {
            for (String type : q.p("typeId").split(",")) {
                if (s.find("errorFeedbackTypes", "id", type) == null) throw new StudyServer.Fail(1, "请选择问题类型");
            }
            JsonObject f = new JsonObject();
            f.addProperty("student", id(q));
            f.addProperty("typeId", q.p("typeId"));
            f.addProperty("content", q.p("content"));
            f.addProperty("timu_id", q.p("timuId"));
            f.addProperty("template", q.i("template"));
            s.data.getAsJsonArray("errorFeedbacks").add(f);
            return StudyServer.ok();
        });

        // Video service stand-in: a play auth for the video codes of the data's questions.
        s.route("timu/getVideoPlayAuth", true, q -> {
            if (q.p("videoId").isEmpty() || s.find("questions", "aliyunVideoCode", q.p("videoId")) == null) {
                throw new StudyServer.Fail(1, "该题暂无视频");
            }
            JsonObject o = StudyServer.ok();
            o.addProperty("playAuth", s.url() + "/video/" + q.p("videoId") + ".mp4");
            return o;
        });
        s.route("search/viedeoLog", true, q -> {
            JsonObject v = new JsonObject();
            v.addProperty("student", id(q));
            v.addProperty("videoCode", q.p("videoLog"));
            v.addProperty("timu_id", q.p("timuId"));
            v.addProperty("searchId", q.i("searchId"));
            v.addProperty("source", q.i("source"));
            v.addProperty("time", q.i("time"));
            s.data.getAsJsonArray("videoLogs").add(v);
            return StudyServer.ok();
        });

        // Multipart file0..N, no deviceId; the files stay in uploads[], the reply names them.
        s.route("upload", false, q -> {
            if (q.files.isEmpty()) throw new StudyServer.Fail(1, "没有文件");
            JsonArray uploads = s.data.getAsJsonArray("uploads");
            JsonArray picture = new JsonArray();
            for (byte[] b : q.files.values()) {
                JsonObject u = new JsonObject();
                u.addProperty("id", uploads.size() + 1);
                u.addProperty("url", "/upload/" + (uploads.size() + 1) + ".jpg");
                u.addProperty("file", Base64.getEncoder().encodeToString(b));
                uploads.add(u);
                JsonObject p = new JsonObject();
                p.addProperty("original_url", s.url() + u.get("url").getAsString());
                p.addProperty("tailor_url", s.url() + u.get("url").getAsString());
                p.addProperty("id", u.get("id").getAsInt());
                picture.add(p);
            }
            JsonObject o = StudyServer.ok();
            o.add("picture", picture);
            return o;
        });
    }

    private static Object collect(StudyServer s, StudyServer.Req q) {
        JsonObject t = question(s, q.p("timuId"));
        if (collected(s, id(q), q.p("timuId")) == null) {
            JsonObject c = new JsonObject();
            c.addProperty("student", id(q));
            c.addProperty("timu_id", q.p("timuId"));
            c.addProperty("subject_id", t.get("subject_id").getAsInt());
            c.addProperty("source", q.i("source"));
            c.addProperty("searchId", q.i("searchId"));
            if (!q.p("correctId").isEmpty()) c.addProperty("correctId", q.i("correctId"));
            s.data.getAsJsonArray("collects").add(c);
        }
        // Source 5 (a solution page's 加入错题本) puts the question in the wrong book as a collected one (state 0).
        boolean inBook = false;
        for (JsonObject w : s.list("wrongs")) {
            inBook |= w.get("student").getAsInt() == id(q) && w.get("timu_id").getAsString().equals(q.p("timuId"));
        }
        if (q.i("source") == 5 && !inBook) {
            JsonObject w = new JsonObject();
            w.addProperty("student", id(q));
            w.addProperty("timu_id", q.p("timuId"));
            w.addProperty("subject_id", t.get("subject_id").getAsInt());
            w.addProperty("state", 0);
            w.addProperty("create_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            w.add("labels", new JsonArray());
            s.data.getAsJsonArray("wrongs").add(w);
        }
        return StudyServer.ok();
    }

    private static JsonObject collected(StudyServer s, int student, String timuId) {
        for (JsonObject c : s.list("collects")) {
            if (c.get("student").getAsInt() == student && c.get("timu_id").getAsString().equals(timuId)) return c;
        }
        return null;
    }

    private static JsonObject question(StudyServer s, String timuId) {
        JsonObject t = s.find("questions", "id", timuId);
        if (t == null) throw new StudyServer.Fail(1, "题目不存在");
        return t;
    }

    private static int id(StudyServer.Req q) {
        return q.student.get("id").getAsInt();
    }
}
