/*
 * Stand-in study server, part of stubs/server (see StudyServer): the profile endpoints (my/myCenter,
 * student/saveInfo, student/uploadHeadPic) and the school endpoints (school/schoolList, gradeList,
 * classesCode, editClasses). Profile state lives on the student objects of data.students: school_id,
 * gradeId, classes (ids of data.classes, at most 4; the first one is the student's classesId), headPicNo.
 * Schools, grades (school_degree_id 9 小学 / 10 初中 / 11 高中) and classes (8-character invitation codes)
 * come from the data keys schools, grades and classes.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ProfileApi {
    private static final int PAGE = 10;

    static void register(StudyServer s) {
        s.route("my/myCenter", true, q -> myCenter(s, q));
        s.route("student/saveInfo", true, q -> saveInfo(q));
        s.route("student/uploadHeadPic", true, q -> {
            // the picture itself is not kept: each upload gets a new address
            int no = q.student.has("headPicNo") ? q.student.get("headPicNo").getAsInt() + 1 : 1;
            q.student.addProperty("headPicNo", no);
            q.student.addProperty("headPic", s.url() + "/head/" + q.student.get("id").getAsString() + "_" + no + ".jpg");
            return StudyServer.ok();
        });
        s.route("school/schoolList", true, q -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject school : s.list("schools")) {
                if (school.get("schoolName").getAsString().contains(q.p("search"))) found.add(school);
            }
            if (!q.p("longitude").isEmpty() && !q.p("latitude").isEmpty()) {
                double lng = Double.parseDouble(q.p("longitude")), lat = Double.parseDouble(q.p("latitude"));
                found.sort((a, b) -> Double.compare(distance(a, lng, lat), distance(b, lng, lat)));
            }
            int from = Math.max(q.i("pageIndex") - 1, 0) * PAGE;
            JsonObject out = new JsonObject();
            out.add("list", StudyServer.array(found.subList(Math.min(from, found.size()), Math.min(from + PAGE, found.size()))));
            return out;
        });
        s.route("school/gradeList", true, q -> {
            List<JsonObject> grades = new ArrayList<>();
            for (JsonObject grade : s.list("grades")) {
                if (grade.get("school_degree_id").getAsInt() == q.i("schoolDegreeIds")) grades.add(grade);
            }
            JsonObject out = new JsonObject();
            out.add("list", StudyServer.array(grades));
            return out;
        });
        s.route("school/classesCode", true, q -> {
            JsonObject joined = byCode(s, q);
            JsonArray classes = classes(q.student);
            if (classes.size() >= 4) throw new StudyServer.Fail(1, "最多加入4个班级");
            classes.add(joined.get("id"));
            join(q.student, joined);
            JsonObject out = new JsonObject();
            out.addProperty("tips", joined.has("tips") ? joined.get("tips").getAsString() : "");
            return out;
        });
        s.route("school/editClasses", true, q -> {
            JsonObject joined = byCode(s, q);
            JsonArray classes = classes(q.student);
            for (int i = 0; i < classes.size(); i++) {
                if (classes.get(i).getAsString().equals(q.p("classesId"))) classes.set(i, joined.get("id"));
            }
            join(q.student, joined);
            return StudyServer.ok();
        });
    }

    private static JsonObject myCenter(StudyServer s, StudyServer.Req q) {
        JsonObject st = q.student, me = new JsonObject();
        for (String key : Arrays.asList("name", "realName", "headPic", "mobile", "sex", "source")) {
            if (st.has(key)) me.add(key, st.get(key));
        }
        JsonObject school = st.has("school_id") ? s.find("schools", "id", st.get("school_id").getAsString()) : null;
        me.addProperty("schoolName", school == null ? "" : school.get("schoolName").getAsString());
        me.addProperty("schoolDegreeIds", school == null ? "" : school.get("schoolDegreeIds").getAsString());
        JsonObject grade = st.has("gradeId") ? s.find("grades", "id", st.get("gradeId").getAsString()) : null;
        me.addProperty("gradeName", grade == null ? "" : grade.get("name").getAsString());
        JsonArray classList = new JsonArray();
        for (JsonElement id : classes(st)) {
            JsonObject joined = s.find("classes", "id", id.getAsString()), item = new JsonObject();
            for (String key : Arrays.asList("id", "name", "type", "subject_id", "grade_id", "school_id")) item.add(key, joined.get(key));
            classList.add(item);
        }
        me.addProperty("classesId", classList.size() == 0 ? 0 : classList.get(0).getAsJsonObject().get("id").getAsInt());
        me.addProperty("classesName", classList.size() == 0 ? "" : classList.get(0).getAsJsonObject().get("name").getAsString());
        JsonObject out = new JsonObject();
        out.addProperty("isPassword", st.has("isPassword") && st.get("isPassword").getAsBoolean());
        out.add("student", me);
        out.add("classList", classList);
        return out;
    }

    /** One of sex ("0" 女 / "1" 男), name, realName, schoolId, gradeId. */
    private static JsonObject saveInfo(StudyServer.Req q) {
        JsonObject st = q.student;
        if (q.form.containsKey("sex")) {
            st.addProperty("sex", q.p("sex").equals("1"));
        } else if (q.form.containsKey("name") || q.form.containsKey("realName")) {
            String key = q.form.containsKey("name") ? "name" : "realName";
            if (q.p(key).trim().isEmpty()) throw new StudyServer.Fail(1, key.equals("name") ? "昵称不能为空" : "真实姓名不能为空");
            st.addProperty(key, q.p(key));
        } else if (q.form.containsKey("schoolId")) {
            st.addProperty("school_id", q.i("schoolId"));
        } else {
            st.addProperty("gradeId", q.i("gradeId"));
        }
        return StudyServer.ok();
    }

    /** The class whose invitation code is the code sent (as sent, untrimmed), not yet joined. */
    private static JsonObject byCode(StudyServer s, StudyServer.Req q) {
        JsonObject joined = s.find("classes", "code", q.p("code"));
        if (joined == null) throw new StudyServer.Fail(1, "邀请码错误");
        if (classes(q.student).contains(joined.get("id"))) throw new StudyServer.Fail(1, "已加入该班级");
        return joined;
    }

    private static JsonArray classes(JsonObject student) {
        if (!student.has("classes")) student.add("classes", new JsonArray());
        return student.getAsJsonArray("classes");
    }

    /** A class belongs to one school and grade: joining it sets the student's. */
    private static void join(JsonObject student, JsonObject joined) {
        student.addProperty("school_id", joined.get("school_id").getAsInt());
        student.addProperty("gradeId", joined.get("grade_id").getAsInt());
    }

    private static double distance(JsonObject school, double lng, double lat) {
        double x = school.get("longitude").getAsDouble() - lng, y = school.get("latitude").getAsDouble() - lat;
        return x * x + y * y;
    }
}
