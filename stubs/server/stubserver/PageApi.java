/*
 * Stand-in study server, part of stubs/server (see StudyServer): the question pages of every area, rendered
 * from data.questions. GET /version5/template{1..4}/{id}.html and /version5/tag/{id}.html (the app's hosts
 * differ; the path is what counts): 1 the question with its answer and knowledge point, 2 a question to
 * answer (a similar question), 3 a paper question, 4 the result (holds <div class="btn-group">), tag a
 * short view for lists. Pages 2 and 3 call the bridge handler "sendData" with {timuId, userAnswer,
 * inputAnswer}: userAnswer is the choice tapped, or for a short answer "0" (marked right) / "-1" (marked
 * wrong); inputAnswer is the right answer from the data. Page 3 defines localTemplate3DxEcho/JdEcho and
 * page 4 localTemplate4DxShow/JdShow, which the app calls to show an answer.
 * A question's "notGenerated" page types (1-4, 5 = tag) answer 404 until uploadTemplate/createTemplateAll
 * (timu_id, type) builds them.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class PageApi {
    private static final String[] PATHS = {"", "template1", "template2", "template3", "template4", "tag"};

    static void register(StudyServer s) {
        for (JsonObject t : s.list("questions")) {
            for (int type = 1; type <= 5; type++) {
                if (!missing(t, type)) page(s, t, type);
            }
        }
        s.route("uploadTemplate/createTemplateAll", false, q -> {
            JsonObject t = s.find("questions", "id", q.p("timu_id"));
            int type = q.i("type");
            if (t == null || type < 1 || type > 5) throw new StudyServer.Fail(1, "题目不存在");
            if (missing(t, type)) {
                JsonArray left = new JsonArray();
                for (JsonElement e : t.getAsJsonArray("notGenerated")) if (e.getAsInt() != type) left.add(e);
                t.add("notGenerated", left);
                page(s, t, type);
            }
            return StudyServer.ok();
        });
    }

    private static boolean missing(JsonObject t, int type) {
        if (!t.has("notGenerated")) return false;
        for (JsonElement e : t.getAsJsonArray("notGenerated")) if (e.getAsInt() == type) return true;
        return false;
    }

    private static void page(StudyServer s, JsonObject t, int type) {
        s.route("/version5/" + PATHS[type] + "/" + t.get("id").getAsString() + ".html", false, q -> html(s, t, type));
    }

    private static String html(StudyServer s, JsonObject t, int type) {
        Gson g = new Gson();
        String answer = t.get("answer").getAsString();
        boolean shortAnswer = t.get("isShortAnswer").getAsInt() == 1;
        JsonObject k = s.find("knowledge", "id", t.get("knowledge_id").getAsInt());
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<style>.on{background:#2F7CF6;color:#fff}</style></head><body><p>")
                .append(esc(t.get("content").getAsString())).append("</p>");
        StringBuilder buttons = new StringBuilder();
        String[] values = shortAnswer ? new String[]{"0", "-1"} : new String[]{"A", "B", "C", "D"};
        for (String v : values) {
            buttons.append("<button value=\"").append(v).append("\" onclick=\"pick(this.value)\">")
                    .append(v.equals("0") ? "对" : v.equals("-1") ? "错" : v).append("</button>");
        }
        if (type == 1 || type == 4) {
            b.append("<p>答案：").append(esc(answer)).append("</p><p>知识点：").append(k == null ? "" : esc(k.get("name").getAsString())).append("</p>");
        }
        if (type == 2 || type == 3) b.append("<div>").append(buttons).append("</div>");
        if (type == 4) b.append("<p id=\"mine\"></p><div class=\"btn-group\">").append(buttons).append("</div>");
        if (type == 1 || type == 5) return b.append("</body></html>").toString();
        b.append("<script>var timuId=").append(g.toJson(t.get("id").getAsString())).append(",inputAnswer=").append(g.toJson(answer)).append(";")
                .append("function mark(a){var b=document.getElementsByTagName('button');for(var i=0;i<b.length;i++)b[i].className=b[i].value==a?'on':'';}");
        if (type == 2 || type == 3) {
            b.append("function pick(a){mark(a);WebViewJavascriptBridge.callHandler('sendData',{timuId:timuId,userAnswer:a,inputAnswer:inputAnswer},function(r){});}");
        } else {
            b.append("function pick(a){}"); // page 4's buttons stay hidden
        }
        if (type == 3) b.append("function localTemplate3DxEcho(a){mark(a);}function localTemplate3JdEcho(a){mark(a);}");
        if (type == 4) {
            b.append("function localTemplate4DxShow(a){mark(a);document.getElementById('mine').innerHTML='你的答案：'+a;}")
                    .append("function localTemplate4JdShow(a,s){mark(a);document.getElementById('mine').innerHTML=a=='0'?'你的答案：对':'你的答案：错';}");
        }
        return b.append("</script></body></html>").toString();
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
