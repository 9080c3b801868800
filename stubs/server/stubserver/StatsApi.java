/*
 * Stand-in study server, part of stubs/server (see StudyServer): the endpoints of one area of the app.
 * Statistics of the wrong-question book, worked out from data.wrongs (owned by WrongApi), the questions'
 * knowledge points (data.questions, data.knowledge), data.subjects and data.labels:
 * - wrong/getWrongKnowledgeStatistics: subjectList = the subjects in which the student has wrong
 *   questions (data order); subjectId 0 (or one not in that list) means the first of them; statistics =
 *   for that subject, one {name, sum} per knowledge point of its wrong questions (sum = how many), by
 *   knowledge id.
 * - wrong/getLabelStatistics: one {name, sum} per label the student can use (system labels and own)
 *   that at least one of the student's wrong questions carries, by label id.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class StatsApi {
    static void register(final StudyServer s) {
        s.route("wrong/getWrongKnowledgeStatistics", true, q -> {
            List<JsonObject> wrongs = mine(s, q);
            JsonArray subjects = new JsonArray();
            int chosen = 0;
            for (JsonObject subject : s.list("subjects")) {
                int id = subject.get("id").getAsInt();
                boolean has = false;
                for (JsonObject w : wrongs) has |= w.get("subject_id").getAsInt() == id;
                if (!has) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", id);
                o.addProperty("name", subject.get("name").getAsString());
                subjects.add(o);
                if (chosen == 0 || id == q.i("subjectId")) chosen = id;
            }
            Map<Integer, Integer> sums = new TreeMap<>();
            for (JsonObject w : wrongs) {
                if (w.get("subject_id").getAsInt() != chosen) continue;
                int k = s.find("questions", "id", w.get("timu_id").getAsString()).get("knowledge_id").getAsInt();
                sums.put(k, sums.containsKey(k) ? sums.get(k) + 1 : 1);
            }
            JsonArray statistics = new JsonArray();
            for (Map.Entry<Integer, Integer> e : sums.entrySet()) {
                statistics.add(row(s.find("knowledge", "id", e.getKey()).get("name").getAsString(), e.getValue()));
            }
            JsonObject o = StudyServer.ok();
            o.addProperty("subjectId", chosen);
            o.add("subjectList", subjects);
            o.add("statistics", statistics);
            return o;
        });

        s.route("wrong/getLabelStatistics", true, q -> {
            int me = q.student.get("id").getAsInt();
            List<JsonObject> wrongs = mine(s, q);
            JsonArray list = new JsonArray();
            for (JsonObject label : s.list("labels")) {
                int owner = label.get("student").getAsInt();
                if (owner != 0 && owner != me) continue;
                int sum = 0;
                for (JsonObject w : wrongs) {
                    for (JsonElement id : w.getAsJsonArray("labels")) {
                        if (id.getAsInt() == label.get("id").getAsInt()) sum++;
                    }
                }
                if (sum > 0) list.add(row(label.get("name").getAsString(), sum));
            }
            JsonObject o = StudyServer.ok();
            o.add("list", list);
            return o;
        });
    }

    private static JsonObject row(String name, int sum) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("sum", sum);
        return o;
    }

    private static List<JsonObject> mine(StudyServer s, StudyServer.Req q) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : s.list("wrongs")) {
            if (w.get("student").getAsInt() == q.student.get("id").getAsInt()) out.add(w);
        }
        return out;
    }
}
