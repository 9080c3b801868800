/*
 * Stand-in study server: a small working replacement for the app's server (api.study.example/studyapp/api,
 * the question-page hosts, the report-page host and edu.10086.cn), written from the app's calls alone.
 * It listens on a loopback port, keeps its state in memory, seeded from data.json beside this file, and
 * answers in the envelope http/ResponseHandler reads: {"status":0,"result":"...", payload at top level}.
 * Sessions are keyed by the deviceId every request carries. Compiled as a test source root: never shipped.
 * Run alone: java stubserver.StudyServer <port>; tests and the launcher use start(0).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StudyServer {

    /** One request: the form fields (query, urlencoded or multipart), uploaded files, and the session's student. */
    public static class Req {
        public String path;
        public String deviceId;
        public JsonObject student;
        public final Map<String, String> form = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        public String p(String name) {
            String v = form.get(name);
            return v == null ? "" : v;
        }

        public int i(String name) {
            try {
                return (int) Double.parseDouble(p(name));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** An answer other than status 0: its status and the message the user sees. */
    public static class Fail extends RuntimeException {
        public final int status;

        public Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A route: returns a JsonObject payload (wrapped in the envelope) or a String (sent as it is). */
    public interface Api {
        Object call(Req q) throws Exception;
    }

    public final JsonObject data;
    /** deviceId -> the logged-in student (an object of data.students). */
    public final Map<String, JsonObject> sessions = Collections.synchronizedMap(new HashMap<String, JsonObject>());
    /** What the outside-service stand-ins print (SMS codes and the like), newest last. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Api> routes = new HashMap<>();
    private final Map<String, Boolean> needsLogin = new HashMap<>();
    private HttpServer http;

    public StudyServer() throws Exception {
        try (InputStream in = StudyServer.class.getResourceAsStream("/data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        LoginApi.register(this);
        ProfileApi.register(this);
        SearchApi.register(this);
        PageApi.register(this);
        CollectApi.register(this);
        WrongApi.register(this);
        PaperApi.register(this);
        VipApi.register(this);
        HelpApi.register(this);
        StatsApi.register(this);
    }

    /** path: "group/method" under /studyapp/api/, or a full path starting with "/" (pages, edu.10086.cn). */
    public void route(String path, boolean login, Api api) {
        String key = path.startsWith("/") ? path : "/studyapp/api/" + path;
        routes.put(key, api);
        needsLogin.put(key, login);
    }

    public static StudyServer start(int port) throws Exception {
        StudyServer s = new StudyServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void print(String line) {
        log.add(line);
        System.out.println("[study server] " + line);
    }

    /** The objects of a top-level array of the data. */
    public List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(name)) out.add(e.getAsJsonObject());
        return out;
    }

    /** The first object of data[name] whose field equals value (compared as text), or null. */
    public JsonObject find(String name, String field, Object value) {
        for (JsonObject o : list(name)) {
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(String.valueOf(value))) return o;
        }
        return null;
    }

    public static JsonObject ok() {
        return new JsonObject();
    }

    public static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    private synchronized void serve(HttpExchange ex) {
        String body;
        String type = "application/json; charset=utf-8";
        try {
            Req q = read(ex);
            Api api = routes.get(q.path);
            if (api == null) {
                send(ex, 404, "text/plain", "no route " + q.path);
                return;
            }
            q.student = sessions.get(q.deviceId);
            try {
                if (needsLogin.get(q.path) && q.student == null) throw new Fail(7, "未登录");
                Object out = api.call(q);
                if (out instanceof String) {
                    body = (String) out;
                    type = q.path.endsWith(".html") || ((String) out).startsWith("<") ? "text/html; charset=utf-8" : type;
                } else {
                    JsonObject o = out == null ? ok() : (JsonObject) out;
                    if (!o.has("status")) o.addProperty("status", 0);
                    if (!o.has("result")) o.addProperty("result", "成功");
                    body = o.toString();
                }
            } catch (Fail f) {
                JsonObject o = new JsonObject();
                o.addProperty("status", f.status);
                o.addProperty("result", f.getMessage());
                body = o.toString();
            }
            send(ex, 200, type, body);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) {
        try {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        } catch (Exception ignored) {
            // the client went away
        }
    }

    private static Req read(HttpExchange ex) throws Exception {
        Req q = new Req();
        q.path = ex.getRequestURI().getPath();
        parse(ex.getRequestURI().getRawQuery(), q.form);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/")) {
            multipart(buf.toByteArray(), ct.substring(ct.indexOf("boundary=") + 9), q);
        } else {
            parse(new String(buf.toByteArray(), StandardCharsets.UTF_8), q.form);
        }
        q.deviceId = q.p("deviceId");
        return q;
    }

    private static void parse(String s, Map<String, String> into) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Req q) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            int n = headers.indexOf("name=\"");
            if (n < 0) continue;
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            String value = part.substring(head + 4, part.length() - 2);
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) q.files.put(name, bytes);
            else q.form.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws Exception {
        StudyServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 38211);
        System.out.println("study server at " + s.url());
    }
}
