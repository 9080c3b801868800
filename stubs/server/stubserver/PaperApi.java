/*
 * Stand-in study server, part of stubs/server (see StudyServer): weekly practices and teachers' papers
 * (practice/*, exampaper/*) and the redo of wrong questions (wrong/saveWrongAnswer).
 * Papers come from data.practices[] and data.exampapers[] (items of question ids from data.questions; a paper
 * question has its own score). What a student did is kept in data.practiceRecords[] {student, practice, status,
 * answers} and data.studentExampapers[] {id, student, exampaper, status, score, answers}; status 0 new, 1 saved,
 * 2 submitted. Answers are judged from data.questions: right iff the answer equals the question's answer; a short
 * answer's "0" (marked right on the page) is right, "-1" wrong. Wrong answers of a submitted paper enter the
 * wrong book (data.wrongs, state 1 practice / 2 paper).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PaperApi {
    static final int PAGE = 4;

    static void register(StudyServer s) {
        s.route("practice/myPractice", true, q -> {
            JsonObject o = new JsonObject();
            o.addProperty("practiseCount", open(s, q.student, "practices"));
            o.addProperty("exampaperCount", open(s, q.student, "exampapers"));
            return o;
        });
        s.route("practice/practiceList", true, q -> page(q, s.list("practices"), p -> {
            JsonObject row = new JsonObject();
            row.addProperty("id", p.get("id").getAsInt());
            row.addProperty("name", p.get("name").getAsString());
            JsonObject r = practiceRecord(s, q.student, p.get("id").getAsInt(), false);
            row.addProperty("status", r == null ? 0 : r.get("status").getAsInt());
            return row;
        }));
        s.route("exampaper/exampaperList", true, q -> page(q, s.list("exampapers"), p -> {
            JsonObject row = new JsonObject();
            row.addProperty("id", p.get("id").getAsInt());
            row.addProperty("name", p.get("name").getAsString());
            JsonObject r = examRecord(s, q.student, p.get("id").getAsInt());
            row.addProperty("status", r == null ? 0 : r.get("status").getAsInt());
            row.addProperty("studentExampaperId", r == null ? 0 : r.get("id").getAsInt());
            if (r != null && r.get("status").getAsInt() == 2) row.addProperty("score", r.get("score").getAsString());
            return row;
        }));
        s.route("practice/getPracticeTimuAndAnswer", true, q -> {
            JsonObject paper = paper(s, "practices", q.i("studentPracticeId"));
            return timuAndAnswer(s, paper, practiceRecord(s, q.student, paper.get("id").getAsInt(), false), true);
        });
        s.route("exampaper/generateStudentExampaper", true, q -> {
            JsonObject paper = paper(s, "exampapers", q.i("exampaperId"));
            JsonObject r = examRecord(s, q.student, paper.get("id").getAsInt());
            if (r == null) {
                int id = 5001;
                for (JsonObject e : s.list("studentExampapers")) id = Math.max(id, e.get("id").getAsInt() + 1);
                r = new JsonObject();
                r.addProperty("id", id);
                r.addProperty("student", q.student.get("id").getAsInt());
                r.addProperty("exampaper", paper.get("id").getAsInt());
                r.addProperty("status", 0);
                r.add("answers", new JsonArray());
                s.data.getAsJsonArray("studentExampapers").add(r);
            }
            JsonObject o = new JsonObject();
            o.addProperty("studentExampaperId", r.get("id").getAsInt());
            return o;
        });
        s.route("exampaper/getExampaperTimuIdsAndAnswer", true, q -> {
            JsonObject r = ownExam(s, q);
            return timuAndAnswer(s, paper(s, "exampapers", r.get("exampaper").getAsInt()), r, false);
        });
        StudyServer.Api savePractice = q -> {
            JsonObject paper = paper(s, "practices", q.i("studentPracticeId"));
            JsonObject r = practiceRecord(s, q.student, paper.get("id").getAsInt(), true);
            keep(s, q, r, paper, 1);
            return StudyServer.ok();
        };
        s.route("practice/savePractice", true, savePractice);
        s.route("practice/submitPractice", true, savePractice);
        StudyServer.Api saveExam = q -> {
            JsonObject r = ownExam(s, q);
            keep(s, q, r, paper(s, "exampapers", r.get("exampaper").getAsInt()), 2);
            return StudyServer.ok();
        };
        s.route("exampaper/saveExampaper", true, saveExam);
        s.route("exampaper/submitExampaper", true, saveExam);
        s.route("practice/practiceReport", true, q -> {
            JsonObject paper = paper(s, "practices", q.i("practiceId"));
            JsonObject o = new JsonObject();
            JsonObject r = practiceRecord(s, q.student, paper.get("id").getAsInt(), false);
            o.add("timuList", report(s, q.student, paper, r, false));
            ranks(s, o, paper, r, "practiceRecords", "practice");
            return o;
        });
        s.route("exampaper/exampaperDetail", true, q -> {
            JsonObject r = ownExam(s, q);
            JsonObject paper = paper(s, "exampapers", r.get("exampaper").getAsInt());
            JsonObject map = new JsonObject();
            List<Float> scores = new ArrayList<>();
            for (JsonObject e : s.list("studentExampapers")) {
                if (e.get("exampaper").getAsInt() == paper.get("id").getAsInt() && e.get("status").getAsInt() == 2)
                    scores.add(Float.parseFloat(e.get("score").getAsString()));
            }
            float mine = r.get("status").getAsInt() == 2 ? Float.parseFloat(r.get("score").getAsString()) : 0;
            int above = 0, below = 0;
            float sum = 0;
            for (float f : scores) {
                sum += f;
                if (f > mine) above++;
                if (f < mine) below++;
            }
            map.addProperty("score", fmt(mine));
            // shown as the class rank and the share of classmates beaten
            map.addProperty("count", above + 1);
            map.addProperty("percentage", scores.isEmpty() ? 0 : Math.round(100.0 * below / scores.size()) / 100.0);
            map.addProperty("averageScore", fmt(scores.isEmpty() ? 0 : sum / scores.size()));
            map.add("itemList", report(s, q.student, paper, r, true));
            ranks(s, map, paper, r, "studentExampapers", "exampaper");
            JsonObject o = new JsonObject();
            o.addProperty("exampaperId", paper.get("id").getAsInt());
            o.add("map", map);
            return o;
        });
        // The messages screen asks for the state of the practice (message type 2) or paper (type 3) a message names.
        s.route("exampaper/exampaperStatus", true, q -> {
            boolean practice = q.i("type") == 2;
            JsonObject paper = paper(s, practice ? "practices" : "exampapers", q.i("paraId"));
            JsonObject r = practice ? practiceRecord(s, q.student, paper.get("id").getAsInt(), false)
                    : examRecord(s, q.student, paper.get("id").getAsInt());
            JsonObject o = new JsonObject();
            o.addProperty("id", paper.get("id").getAsInt());
            o.addProperty("name", paper.get("name").getAsString());
            o.addProperty("practice", practice);
            o.addProperty("status", r == null ? 0 : r.get("status").getAsInt());
            o.addProperty("studentExampaperId", r == null || practice ? 0 : r.get("id").getAsInt());
            JsonObject reply = new JsonObject();
            reply.add("exampaper", o);
            return reply;
        });
        // Redo of wrong questions: answerJson carries no answer text, only the verdict the question page gave
        // (the page judges against the answer of the data, its inputAnswer). Right ones leave the wrong book;
        // the others keep the redo's photos (imgUrls). One row per knowledge point: right ones (sum) and their share.
        s.route("wrong/saveWrongAnswer", true, q -> {
            Map<Integer, int[]> perKnowledge = new LinkedHashMap<>();
            JsonArray wrongs = s.data.getAsJsonArray("wrongs");
            for (JsonElement e : JsonParser.parseString(q.p("answerJson")).getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                JsonObject t = s.find("questions", "id", a.get("timuId").getAsString());
                int[] c = perKnowledge.computeIfAbsent(t.get("knowledge_id").getAsInt(), k -> new int[2]);
                c[1]++;
                boolean right = a.has("isRight") && "true".equals(a.get("isRight").getAsString());
                if (right) c[0]++;
                for (int i = wrongs.size() - 1; i >= 0; i--) {
                    JsonObject w = wrongs.get(i).getAsJsonObject();
                    if (w.get("student").getAsInt() != q.student.get("id").getAsInt()
                            || !w.get("timu_id").getAsString().equals(t.get("id").getAsString())) continue;
                    if (right) {
                        wrongs.remove(i);
                    } else if (!a.get("imgUrls").getAsString().isEmpty()) {
                        JsonArray urls = new JsonArray();
                        for (String u : a.get("imgUrls").getAsString().split(",")) urls.add(u);
                        w.add("imgUrl", urls); // the photos of the redo, shown with the question's solution
                    }
                }
            }
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<Integer, int[]> k : perKnowledge.entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("name", s.find("knowledge", "id", k.getKey()).get("name").getAsString());
                row.addProperty("sum", k.getValue()[0]);
                row.addProperty("xml", Math.round(100.0 * k.getValue()[0] / k.getValue()[1]) + "%");
                list.add(row);
            }
            JsonObject o = new JsonObject();
            o.add("list", StudyServer.array(list));
            return o;
        });
    }

    interface Row {
        JsonObject of(JsonObject paper);
    }

    /** One page of rows; an empty list past the end. */
    static JsonObject page(StudyServer.Req q, List<JsonObject> all, Row row) {
        List<JsonObject> out = new ArrayList<>();
        int from = (Math.max(q.i("pageIndex"), 1) - 1) * PAGE;
        for (int i = from; i < Math.min(from + PAGE, all.size()); i++) out.add(row.of(all.get(i)));
        JsonObject o = new JsonObject();
        o.add("list", StudyServer.array(out));
        return o;
    }

    static JsonObject paper(StudyServer s, String key, int id) {
        JsonObject p = s.find(key, "id", id);
        if (p == null) throw new StudyServer.Fail(1, "试卷不存在");
        return p;
    }

    /** Practices or papers of the student not yet submitted. */
    static int open(StudyServer s, JsonObject student, String key) {
        int n = 0;
        for (JsonObject p : s.list(key)) {
            int id = p.get("id").getAsInt();
            JsonObject r = key.equals("practices") ? practiceRecord(s, student, id, false) : examRecord(s, student, id);
            if (r == null || r.get("status").getAsInt() != 2) n++;
        }
        return n;
    }

    static JsonObject practiceRecord(StudyServer s, JsonObject student, int practice, boolean create) {
        for (JsonObject r : s.list("practiceRecords")) {
            if (r.get("student").getAsInt() == student.get("id").getAsInt() && r.get("practice").getAsInt() == practice) return r;
        }
        if (!create) return null;
        JsonObject r = new JsonObject();
        r.addProperty("student", student.get("id").getAsInt());
        r.addProperty("practice", practice);
        r.addProperty("status", 0);
        r.add("answers", new JsonArray());
        s.data.getAsJsonArray("practiceRecords").add(r);
        return r;
    }

    static JsonObject examRecord(StudyServer s, JsonObject student, int exampaper) {
        for (JsonObject r : s.list("studentExampapers")) {
            if (r.get("student").getAsInt() == student.get("id").getAsInt() && r.get("exampaper").getAsInt() == exampaper) return r;
        }
        return null;
    }

    static JsonObject ownExam(StudyServer s, StudyServer.Req q) {
        JsonObject r = s.find("studentExampapers", "id", q.i("studentExampaperId"));
        if (r == null || r.get("student").getAsInt() != q.student.get("id").getAsInt()) throw new StudyServer.Fail(1, "试卷不存在");
        return r;
    }

    static JsonObject answerOf(JsonObject record, String timuId) {
        if (record == null) return null;
        for (JsonElement e : record.getAsJsonArray("answers")) {
            if (e.getAsJsonObject().get("timuId").getAsString().equals(timuId)) return e.getAsJsonObject();
        }
        return null;
    }

    static boolean right(JsonObject question, String answer) {
        if (answer.equals("0") || answer.equals("-1")) return answer.equals("0");
        return answer.equals(question.get("answer").getAsString());
    }

    static float scoreOf(JsonObject t) {
        return t.has("score") ? t.get("score").getAsFloat() : 0;
    }

    static String fmt(float f) {
        float r = Math.round(f * 10) / 10f;
        return r == (int) r ? String.valueOf((int) r) : String.valueOf(r);
    }

    /** Paper questions as {"id":..., "score":...}: practice items list ids, paper items list objects. */
    static List<JsonObject> timus(JsonObject item) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : item.getAsJsonArray("timus")) {
            if (e.isJsonObject()) {
                out.add(e.getAsJsonObject());
            } else {
                JsonObject t = new JsonObject();
                t.addProperty("id", e.getAsString());
                out.add(t);
            }
        }
        return out;
    }

    /** The paper's questions, flat (TimuInfo) and grouped (GetPractice / GetExampaper), with the kept answers. */
    static JsonObject timuAndAnswer(StudyServer s, JsonObject paper, JsonObject record, boolean practice) {
        String idKey = practice ? "studentPracticeAnswerId" : "studentExampaperAnswerId";
        JsonArray flat = new JsonArray();
        JsonArray items = new JsonArray();
        int sort = 0;
        for (JsonElement ie : paper.getAsJsonArray("items")) {
            JsonObject item = ie.getAsJsonObject();
            JsonArray infos = new JsonArray();
            for (JsonObject t : timus(item)) {
                JsonObject question = s.find("questions", "id", t.get("id").getAsString());
                JsonObject a = answerOf(record, t.get("id").getAsString());
                JsonObject info = new JsonObject();
                info.addProperty("id", String.valueOf(++sort));
                info.addProperty("timuId", t.get("id").getAsString());
                info.addProperty("mainKnowledgeId", question.get("knowledge_id").getAsString());
                info.addProperty("sort", String.valueOf(sort));
                info.addProperty(idKey, paper.get("id").getAsString() + "-" + t.get("id").getAsString());
                if (!practice) info.addProperty("score", scoreOf(t));
                if (a != null) {
                    info.addProperty("userAnswer", a.get("answer").getAsString());
                    info.addProperty("isRight", a.get("isRight").getAsString());
                }
                infos.add(info);
                JsonObject full = info.deepCopy();
                full.addProperty("isShortAnswer", question.get("isShortAnswer").getAsInt());
                if (a != null) full.addProperty("picture", a.get("picture").getAsString());
                flat.add(full);
            }
            JsonObject group = new JsonObject();
            group.addProperty("id", item.get("id").getAsInt());
            group.addProperty("name", item.get("name").getAsString());
            group.add("timuInfos", infos);
            items.add(group);
        }
        JsonObject grouped = new JsonObject();
        grouped.addProperty("examperId", paper.get("id").getAsInt());
        grouped.addProperty(practice ? "practiceName" : "examperName", paper.get("name").getAsString());
        grouped.add("items", items);
        JsonObject o = new JsonObject();
        o.add("timuInfos", flat);
        o.add(practice ? "practice" : "examper", grouped);
        return o;
    }

    /** Saves (type 0) or submits the answers; status 2 on submit, the score from the data's scores of right answers. */
    static void keep(StudyServer s, StudyServer.Req q, JsonObject record, JsonObject paper, int wrongState) {
        Map<String, JsonObject> inPaper = new LinkedHashMap<>();
        for (JsonElement ie : paper.getAsJsonArray("items")) {
            for (JsonObject t : timus(ie.getAsJsonObject())) inPaper.put(t.get("id").getAsString(), t);
        }
        JsonArray answers = new JsonArray();
        float score = 0;
        for (JsonElement e : JsonParser.parseString(q.p("answerJson")).getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            String id = a.get("timuId").getAsString();
            if (!inPaper.containsKey(id) || !a.has("answer")) continue;
            boolean right = right(s.find("questions", "id", id), a.get("answer").getAsString());
            if (right) score += scoreOf(inPaper.get(id));
            JsonObject kept = new JsonObject();
            kept.addProperty("timuId", id);
            kept.addProperty("answer", a.get("answer").getAsString());
            kept.addProperty("isRight", String.valueOf(right));
            kept.addProperty("picture", a.has("picture") ? a.get("picture").getAsString() : "");
            answers.add(kept);
        }
        record.add("answers", answers);
        boolean submit = !q.path.contains("/save");
        record.addProperty("status", submit ? 2 : 1);
        if (wrongState == 2) record.addProperty("score", fmt(score));
        if (!submit) return;
        JsonArray wrongs = s.data.getAsJsonArray("wrongs");
        for (JsonElement e : answers) {
            JsonObject a = e.getAsJsonObject();
            String id = a.get("timuId").getAsString();
            boolean known = false;
            for (JsonElement w : wrongs) {
                known |= w.getAsJsonObject().get("student").getAsInt() == q.student.get("id").getAsInt()
                        && w.getAsJsonObject().get("timu_id").getAsString().equals(id);
            }
            if (known || a.get("isRight").getAsString().equals("true")) continue;
            JsonObject w = new JsonObject();
            w.addProperty("student", q.student.get("id").getAsInt());
            w.addProperty("timu_id", id);
            w.addProperty("subject_id", s.find("questions", "id", id).get("subject_id").getAsInt());
            w.addProperty("state", wrongState);
            w.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            w.add("labels", new JsonArray());
            wrongs.add(w);
        }
    }

    /** Groups of the paper with the student's answers (PracticeReport.TimuList / ExampaperDetail.ItemList). */
    static JsonArray report(StudyServer s, JsonObject student, JsonObject paper, JsonObject record, boolean exam) {
        JsonArray groups = new JsonArray();
        for (JsonElement ie : paper.getAsJsonArray("items")) {
            JsonObject item = ie.getAsJsonObject();
            JsonArray list = new JsonArray();
            for (JsonObject t : timus(item)) {
                String id = t.get("id").getAsString();
                JsonObject a = answerOf(record, id);
                JsonObject row = new JsonObject();
                row.addProperty("timuId", id);
                if (a != null) {
                    row.addProperty("answer", a.get("answer").getAsString());
                    row.addProperty("isRight", a.get("isRight").getAsString());
                    row.addProperty("picture", a.get("picture").getAsString());
                }
                boolean inBook = false;
                for (JsonElement w : s.data.getAsJsonArray("wrongs")) {
                    inBook |= w.getAsJsonObject().get("student").getAsInt() == student.get("id").getAsInt()
                            && w.getAsJsonObject().get("timu_id").getAsString().equals(id);
                }
                row.addProperty("isCollect", String.valueOf(inBook));
                row.addProperty("aliyunVideoCode", s.find("questions", "id", id).get("aliyunVideoCode").getAsString());
                if (exam) row.addProperty("score", scoreOf(t));
                list.add(row);
            }
            JsonObject group = new JsonObject();
            group.addProperty("id", item.get("id").getAsInt());
            group.addProperty("name", item.get("name").getAsString());
            group.add("itemTimuList", list);
            groups.add(group);
        }
        return groups;
    }

    /**
     * The three ranking lists, per knowledge point of the paper: lossRate = the student's share of its questions
     * not answered right; difficulty = the share of wrong answers among all students' submitted answers to them.
     * weakness: points with a loss, highest loss rate first; blackspot: points lost entirely; difficulty: all, hardest first.
     */
    static void ranks(StudyServer s, JsonObject into, JsonObject paper, JsonObject record, String records, String paperKey) {
        Map<Integer, float[]> k = new LinkedHashMap<>(); // total, lost, all answers, all wrong
        for (JsonElement ie : paper.getAsJsonArray("items")) {
            for (JsonObject t : timus(ie.getAsJsonObject())) {
                String id = t.get("id").getAsString();
                float[] c = k.computeIfAbsent(s.find("questions", "id", id).get("knowledge_id").getAsInt(), x -> new float[4]);
                JsonObject a = answerOf(record, id);
                c[0]++;
                if (a == null || !a.get("isRight").getAsString().equals("true")) c[1]++;
                for (JsonObject r : s.list(records)) {
                    JsonObject other = answerOf(r, id);
                    if (r.get(paperKey).getAsInt() != paper.get("id").getAsInt() || r.get("status").getAsInt() != 2 || other == null) continue;
                    c[2]++;
                    if (!other.get("isRight").getAsString().equals("true")) c[3]++;
                }
            }
        }
        List<JsonObject> weakness = new ArrayList<>(), blackspot = new ArrayList<>(), difficulty = new ArrayList<>();
        for (Map.Entry<Integer, float[]> e : k.entrySet()) {
            float[] c = e.getValue();
            JsonObject row = new JsonObject();
            row.addProperty("knowledge_name", s.find("knowledge", "id", e.getKey()).get("name").getAsString());
            row.addProperty("main_knowledge_id", e.getKey());
            row.addProperty("difficulty", c[2] == 0 ? 0 : Math.round(100.0 * c[3] / c[2]) / 100.0);
            row.addProperty("lossRate", Math.round(100.0 * c[1] / c[0]) / 100.0);
            if (c[1] > 0) weakness.add(row);
            if (c[1] == c[0]) blackspot.add(row);
            difficulty.add(row);
        }
        weakness.sort((a, b) -> Double.compare(b.get("lossRate").getAsDouble(), a.get("lossRate").getAsDouble()));
        difficulty.sort((a, b) -> Double.compare(b.get("difficulty").getAsDouble(), a.get("difficulty").getAsDouble()));
        into.add("weakness", StudyServer.array(weakness));
        into.add("blackspot", StudyServer.array(blackspot));
        into.add("difficulty", StudyServer.array(difficulty));
    }
}
