/*
 * Stand-in study server, part of stubs/server (see StudyServer): logging in (password, the two autoLogin forms,
 * SMS code, the third-party sign-ins), registering by mobile, passwords, binding a mobile, logging out, the mine
 * tab's summary (my/myHome) and the version check.
 * A login puts the student in the session of the request's deviceId; exitLogin takes it out.
 * Outside services behind the server are plain stand-ins here:
 * - the SMS gateway: student/getCheckCode issues a 6-digit code, prints it to the server log and keeps it per
 *   mobile (data.smsCodes); mobileLogin and bindMobile accept that code once.
 * - the third-party sign-ins (hjy with its 36-character tokens and the OAuth code of its sign-in page, fshjy with
 *   32-character tokens, cmcc) and edu.10086.cn's user_info: only the tokens and codes of data.thirdAccounts
 *   pass. Each entry names its student; its checkCode is what autoLogin's token form wants with the token.
 * - edu.10086.cn's visit statistics (userVisit, userClick): kept in data.eduLogs.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

class LoginApi {
    private static final Random RANDOM = new Random();

    static void register(StudyServer s) {
        s.route("student/passwordLogin", false, q -> {
            JsonObject student = byPassword(s, q);
            s.sessions.put(q.deviceId, student);
            return login(student);
        });
        s.route("student/autoLogin", false, q -> {
            JsonObject student;
            if (q.p("token").isEmpty()) {
                student = byPassword(s, q);
            } else {
                JsonObject account = s.find("thirdAccounts", "token", q.p("token"));
                if (account == null || !text(account, "checkCode").equals(q.p("checkCode"))) throw new StudyServer.Fail(1, "登录已失效，请重新登录");
                student = s.find("students", "id", account.get("student").getAsString());
            }
            s.sessions.put(q.deviceId, student);
            return StudyServer.ok();
        });
        s.route("student/getCheckCode", false, q -> {
            if (!q.p("mobile").matches("1[3-9]\\d{9}")) throw new StudyServer.Fail(1, "手机号格式不正确");
            String code = String.valueOf(100000 + RANDOM.nextInt(900000));
            s.data.getAsJsonObject("smsCodes").addProperty(q.p("mobile"), code);
            s.print("SMS to " + q.p("mobile") + " (codeType " + q.p("codeType") + "): code " + code);
            return StudyServer.ok();
        });
        s.route("student/mobileLogin", false, q -> {
            checkCode(s, q);
            JsonObject student = s.find("students", "mobile", q.p("mobile"));
            if (student == null) student = newStudent(s, q.p("mobile"));
            s.sessions.put(q.deviceId, student);
            JsonObject o = login(student);
            // a student without a password (just registered) is sent on to set one first
            o.addProperty("isSkip", !student.get("isPassword").getAsBoolean());
            return o;
        });
        s.route("student/bindMobile", true, q -> {
            checkCode(s, q);
            JsonObject other = s.find("students", "mobile", q.p("mobile"));
            if (other != null && other != q.student) throw new StudyServer.Fail(1, "该手机号已绑定其他账号");
            q.student.addProperty("mobile", q.p("mobile"));
            return StudyServer.ok();
        });
        s.route("student/setPassword", true, q -> {
            if (!q.p("newPassword").equals(q.p("confirmPassword"))) throw new StudyServer.Fail(1, "两次密码不一致");
            q.student.addProperty("password", q.p("newPassword"));
            q.student.addProperty("isPassword", true);
            return StudyServer.ok();
        });
        s.route("student/updatePassword", true, q -> {
            if (!text(q.student, "password").equals(q.p("oldPassword"))) throw new StudyServer.Fail(1, "原密码错误");
            if (!q.p("newPassword").equals(q.p("confirmPassword"))) throw new StudyServer.Fail(1, "两次密码不一致");
            q.student.addProperty("password", q.p("newPassword"));
            q.student.addProperty("isPassword", true);
            return StudyServer.ok();
        });
        s.route("student/exitLogin", false, q -> {
            s.sessions.remove(q.deviceId);
            return StudyServer.ok();
        });
        s.route("hjy/thirdAccount", false, q -> {
            JsonObject account = q.p("code").isEmpty() ? third(s, "hjy", "token", q.p("token")) : third(s, "hjy", "oauthCode", q.p("code"));
            JsonObject student = signIn(s, q, account);
            boolean first = !account.has("signedIn");
            account.addProperty("signedIn", true);
            if (first) trial(s, student);
            JsonObject o = new JsonObject();
            o.add("token", account.get("token"));
            o.add("code", account.get("checkCode"));
            o.addProperty("isFirstLogin", first);
            return o;
        });
        s.route("fshjy/thirdAccount", false, q -> {
            JsonObject account = third(s, "fshjy", "token", q.p("token"));
            signIn(s, q, account);
            JsonObject o = new JsonObject();
            o.add("checkCode", account.get("checkCode"));
            return o;
        });
        s.route("cmcc/thirdAccount", false, q -> {
            signIn(s, q, third(s, "cmcc", "token", q.p("token")));
            return StudyServer.ok();
        });
        s.route("/oauth/openapi/base/user/user_info", false, q -> {
            JsonObject account = s.find("thirdAccounts", "token", q.p("access_token"));
            JsonObject body = new JsonObject();
            if (account != null) body.add("id", account.get("userId"));
            JsonObject o = new JsonObject();
            o.add("body", account == null ? null : body);
            return o.toString();
        });
        for (String kind : new String[]{"userVisit", "userClick"}) {
            s.route("/oauth/openapi/statistic/log/terminal/" + kind, false, q -> {
                JsonObject entry = new JsonObject();
                entry.addProperty("kind", kind);
                for (String name : q.form.keySet()) entry.addProperty(name, q.form.get(name));
                s.data.getAsJsonArray("eduLogs").add(entry);
                return StudyServer.ok();
            });
        }
        s.route("my/myHome", true, q -> {
            JsonObject st = new JsonObject();
            st.addProperty("source", text(q.student, "source"));
            st.addProperty("name", text(q.student, "name"));
            st.addProperty("real_name", text(q.student, "realName"));
            st.addProperty("headPic", text(q.student, "headPic"));
            st.addProperty("mobile", text(q.student, "mobile"));
            st.addProperty("school_id", text(q.student, "school_id"));
            boolean unread = false;
            for (JsonObject m : s.list("messages")) {
                if (m.get("student").equals(q.student.get("id")) && !m.get("status").getAsBoolean()) unread = true;
            }
            JsonObject o = new JsonObject();
            o.add("student", st);
            o.addProperty("isMessage", unread);
            o.addProperty("isPractice", PaperApi.open(s, q.student, "practices") > 0);
            o.add("vipWhiteList", s.data.get("vipWhiteList"));
            return o;
        });
        s.route("version/versionInfo", false, q -> {
            JsonObject o = new JsonObject();
            o.add("version", s.data.get("version"));
            return o;
        });
    }

    /** loginName (or mobile) and md5 password of the form; a result with "错误" when they don't match. */
    private static JsonObject byPassword(StudyServer s, StudyServer.Req q) {
        JsonObject student = s.find("students", "loginName", q.p("loginName"));
        if (student == null) student = s.find("students", "mobile", q.p("loginName"));
        if (student == null || !text(student, "password").equals(q.p("password"))) throw new StudyServer.Fail(1, "用户名或密码错误");
        return student;
    }

    /** What the logins answer (model/Login): token is the student's id for the app's saved accounts. */
    private static JsonObject login(JsonObject student) {
        JsonObject o = new JsonObject();
        o.add("token", student.get("token"));
        o.addProperty("real_name", text(student, "realName"));
        o.addProperty("mobile", text(student, "mobile"));
        o.addProperty("head_pic", text(student, "headPic"));
        return o;
    }

    /** The SMS stand-in's check: the last code issued to the mobile, used up once it matches. */
    private static void checkCode(StudyServer s, StudyServer.Req q) {
        JsonObject codes = s.data.getAsJsonObject("smsCodes");
        if (q.p("code").isEmpty() || !codes.has(q.p("mobile")) || !codes.get(q.p("mobile")).getAsString().equals(q.p("code"))) {
            throw new StudyServer.Fail(1, "验证码错误或已过期");
        }
        codes.remove(q.p("mobile"));
    }

    private static JsonObject newStudent(StudyServer s, String mobile) {
        int id = 0;
        for (JsonObject o : s.list("students")) id = Math.max(id, o.get("id").getAsInt());
        JsonObject st = new JsonObject();
        st.addProperty("id", id + 1);
        st.addProperty("token", "s" + (id + 1) + Integer.toHexString(RANDOM.nextInt(0x1000000)));
        st.addProperty("loginName", mobile);
        st.addProperty("mobile", mobile);
        st.addProperty("password", "");
        st.addProperty("name", mobile);
        st.addProperty("realName", "");
        st.addProperty("sex", true);
        st.addProperty("headPic", "");
        st.addProperty("source", "app");
        st.addProperty("school_id", 0);
        JsonObject free = new JsonObject();
        free.addProperty("mathNumber", 3);
        free.addProperty("physicsNumber", 3);
        free.addProperty("chemistryNumber", 3);
        st.add("free", free);
        st.addProperty("isPassword", false);
        s.data.getAsJsonArray("students").add(st);
        return st;
    }

    /** The third-party stand-in: the entry of that service with that token or code, else a refusal. */
    private static JsonObject third(StudyServer s, String source, String field, String value) {
        for (JsonObject a : s.list("thirdAccounts")) {
            if (text(a, "source").equals(source) && !value.isEmpty() && text(a, field).equals(value)) return a;
        }
        throw new StudyServer.Fail(1, "授权失败，请重新登录");
    }

    private static JsonObject signIn(StudyServer s, StudyServer.Req q, JsonObject account) {
        JsonObject student = s.find("students", "id", account.get("student").getAsString());
        s.sessions.put(q.deviceId, student);
        return student;
    }

    /** A first hjy sign-in gets the 30-day all-subject trial (packages id 5, subjectId 0) HomeActivity1 tells of. */
    private static void trial(StudyServer s, JsonObject student) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd");
        Calendar c = Calendar.getInstance();
        JsonObject p = new JsonObject();
        p.add("student", student.get("id"));
        p.addProperty("packageId", 5);
        p.addProperty("subjectId", 0);
        p.addProperty("subjectName", "全学科");
        p.addProperty("name", "全学科试用体验套餐");
        p.addProperty("startTime", day.format(c.getTime()));
        c.add(Calendar.DAY_OF_MONTH, 30);
        p.addProperty("endTime", day.format(c.getTime()));
        s.data.getAsJsonArray("studentPackages").add(p);
    }

    private static String text(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }
}
