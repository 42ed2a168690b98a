package com.ixmelia.watchgeek.stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's web backend (see backend-contract.md), which cannot be had: one shared state behind every
 * host the app names, seeded from stubs/data/backend.json and changed by the requests. Tests and the start command
 * only; served through {@link FakeInternet}.
 */
public final class Backend implements FakeInternet.Handler {
    /** Every host of backend-contract.md; the first three are the start-up candidates (ServerUrls). */
    public static final String[] HOSTS = {"auth.primary.example", "auth.secondary.example", "php.tertiary.example",
            "appstore.example", "auth.forum.example", "auth.forum-api.example", "auth.board-host.example",
            "app.agreement-host.example", "app.sample-host.example", "quotes.example"};

    private static final SecureRandom RANDOM = new SecureRandom();

    public final JSONObject state;

    public Backend(JSONObject seed) {
        this.state = seed;
    }

    /** The seed file, found from the project folder (Maven's working directory). */
    public static Backend seeded() throws IOException, JSONException {
        Path seed = Paths.get("stubs", "data", "backend.json");
        return new Backend(new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)));
    }

    /** Brings the stand-in internet up with this backend behind every host; hosts named in downHosts answer 503. */
    public FakeInternet start(String... downHosts) throws IOException {
        FakeInternet net = new FakeInternet(this, HOSTS);
        for (String host : downHosts) net.downHosts.add(host);
        return net;
    }

    @Override
    public synchronized MockResponse handle(HttpUrl url, RecordedRequest request) throws Exception {
        String path = url.encodedPath();
        if (request.getMethod().equals("HEAD")) {
            return path.equals("/") ? new MockResponse() : null;
        }
        if (url.host().equals("app.agreement-host.example") && path.equals("/user/user_agreement_content.json")) {
            return json(state.getJSONObject("agreement").toString());
        }
        if (path.equals("/API/login.php") && request.getMethod().equals("POST")) {
            return login(form(request));
        }
        MockResponse answer = home(url, request, path);
        if (answer == null) answer = store(url, request, path);
        if (answer == null) answer = forum(url, request, path);
        if (answer == null) answer = pages(url, request, path);
        if (answer == null) answer = account(url, request, path);
        if (answer != null) return answer;
        if (path.endsWith(".png") || path.endsWith(".jpg")) {
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(image(path)));
        }
        if (path.endsWith(".apk")) {
            return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                    .setBody(new Buffer().write(("APK placeholder " + path).getBytes(StandardCharsets.UTF_8)));
        }
        return null;
    }

    /** The username or the QQ number with its password; a fresh token each time, kept on the user. */
    private MockResponse login(Map<String, String> form) throws JSONException {
        JSONObject user = null;
        for (JSONObject u : each(state.getJSONArray("users"))) {
            String id = form.getOrDefault("username_or_qq", "");
            if (u.getString("username").equals(id) || u.getString("qq").equals(id)) user = u;
        }
        if (user == null || !user.getString("password").equals(form.get("password"))) {
            return status("error", "用户名或密码错误");
        }
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        user.put("token", token.toString());
        return json(new JSONObject().put("status", "success").put("message", "登录成功")
                .put("data", new JSONObject().put("remember_token", token.toString())).toString());
    }

    /** Tips, update record, home posts, star apps (the home screens). */
    private MockResponse home(HttpUrl url, RecordedRequest request, String path) throws Exception {
        if (path.equals("/API/update.php")) {
            JSONObject update = new JSONObject(state.getJSONObject("update").toString());
            return json(update.put("download_url", absolute(url, update.getString("download_url"))).toString());
        }
        if (path.equals("/API/home/tips.php")) {             // the info texts are slider images on the host asked
            String name = url.queryParameter("name"), text = state.getJSONObject("tips").optString(name);
            if (name.startsWith("info") && !text.isEmpty()) text = absolute(url, text);
            return json(new JSONObject().put("text", text).toString());
        }
        if (path.equals("/API/bbs/home_posts.php")) {        // the newest five
            JSONArray posts = state.getJSONArray("posts"), items = new JSONArray();
            for (int i = posts.length() - 1; i >= 0 && items.length() < 5; i--) {
                JSONObject post = posts.getJSONObject(i);
                items.put(postItem(url, post).put("link", absolute(url, "API/bbs/post_info.php?id=" + post.getInt("id"))));
            }
            return json(items.toString());
        }
        if (path.equals("/API/home/star_app.php")) {
            JSONArray items = new JSONArray();
            for (JSONObject app : each(state.getJSONArray("apps"))) {
                if (!app.optBoolean("star")) continue;
                items.put(new JSONObject().put("app_id", String.valueOf(app.getInt("id"))).put("app_name", app.getString("name"))
                        .put("app_icon", absolute(url, "allAPP/" + app.getString("icon")))
                        .put("app_description", app.getString("description")).put("app_category", app.getString("category"))
                        .put("app_name_with_hash", app.getString("hash")));
            }
            return json(items.toString());
        }
        // The quote's path arrives percent-encoded (or not): compared decoded, segment by segment.
        if (url.host().equals("quotes.example") && url.pathSegments().equals(java.util.Arrays.asList("A", "api", "随机动漫名言", ""))) {
            JSONArray quotes = state.getJSONArray("quotes");
            return json(new JSONObject().put("code", 200).put("text", quotes.getString(RANDOM.nextInt(quotes.length()))).toString());
        }
        return null;
    }

    /** App list, search, points preview, download (the app store). */
    private MockResponse store(HttpUrl url, RecordedRequest request, String path) throws Exception {
        JSONArray apps = state.getJSONArray("apps");
        if (path.equals("/API/app_list.php")) {               // pages from 1
            int limit = Integer.parseInt(url.queryParameter("limit")), page = Integer.parseInt(url.queryParameter("page"));
            JSONArray items = new JSONArray();
            for (int i = (page - 1) * limit; i < apps.length() && items.length() < limit; i++) {
                items.put(appItem(apps.getJSONObject(i)));
            }
            int pages = (apps.length() + limit - 1) / limit;
            return json(new JSONObject().put("apps", items).put("total_pages", pages).toString());
        }
        if (path.equals("/API/search_app.php")) {             // case-blind, in name or description
            String text = url.queryParameter("search").toLowerCase(java.util.Locale.ROOT);
            JSONArray items = new JSONArray();
            for (JSONObject app : each(apps)) {
                if ((app.getString("name") + "\n" + app.getString("description")).toLowerCase(java.util.Locale.ROOT).contains(text)) {
                    items.put(appItem(app));
                }
            }
            return json(items.length() == 0 ? new JSONObject().put("message", "没有找到与“" + url.queryParameter("search")
                    + "”相关的应用").toString() : new JSONObject().put("apps", items).toString());
        }
        if (path.equals("/API/points.php")) {                 // a preview: nothing is taken
            JSONObject user = user(url.queryParameter("user"));
            if (user == null) return json(new JSONObject().put("error", "用户不存在").toString());
            int points = user.getInt("points");
            return json(new JSONObject().put("original_points", points)
                    .put("remaining_points", points - Integer.parseInt(url.queryParameter("points"))).toString());
        }
        if (path.equals("/API/download.php")) {
            JSONObject user = userByToken(url.queryParameter("token")), app = null;
            for (JSONObject a : each(apps)) if (a.getString("hash").equals(url.queryParameter("hash"))) app = a;
            String error = user == null || !user.getString("username").equals(url.queryParameter("user")) ? "登录已失效，请重新登录"
                    : app == null ? "应用不存在"
                    : user.getInt("points") < app.getInt("cost") ? "积分不足，需要 " + app.getInt("cost") + " 积分" : null;
            if (error != null) return status("error", error);
            user.put("points", user.getInt("points") - app.getInt("cost"));
            return json(new JSONObject().put("status", "success")
                    .put("downloadUrl", absolute(url, "allAPP/" + app.getString("hash") + ".apk")).toString());
        }
        return null;
    }

    /** An app as the store lists read it; the icon stays a file name under allAPP/. */
    private static JSONObject appItem(JSONObject app) throws JSONException {
        return new JSONObject().put("name", app.getString("name")).put("description", app.getString("description"))
                .put("size", app.getString("size")).put("hash", app.getString("hash")).put("icon", app.getString("icon"));
    }

    /** Post pages, post details, replies, new posts, the quote (the forum). */
    private MockResponse forum(HttpUrl url, RecordedRequest request, String path) throws Exception {
        if (path.equals("/API/bbs/all_posts.php")) {          // newest first, pages from 1
            int limit = Integer.parseInt(url.queryParameter("limit")), page = Integer.parseInt(url.queryParameter("page"));
            JSONArray posts = state.getJSONArray("posts"), items = new JSONArray();
            for (int i = posts.length() - 1 - (page - 1) * limit; i >= 0 && items.length() < limit; i--) {
                items.put(postItem(url, posts.getJSONObject(i)));
            }
            return json(new JSONObject().put("posts", items).toString());
        }
        if (path.equals("/API/bbs/post_info.php")) {
            JSONObject post = post(url.queryParameter("id"));
            if (post == null) return json(new JSONObject().put("message", "帖子不存在").toString()).setResponseCode(404);
            JSONObject author = user(post.getString("author"));
            JSONArray comments = new JSONArray();
            for (JSONObject c : each(post.getJSONArray("comments"))) {
                JSONArray replies = new JSONArray();
                for (JSONObject r : each(c.getJSONArray("replies"))) {
                    replies.put(new JSONObject().put("content", r.getString("content"))
                            .put("author", new JSONObject().put("name", r.getString("author"))));
                }
                JSONObject item = new JSONObject().put("id", c.getInt("id")).put("content", c.getString("content"))
                        .put("created_at", c.getString("created_at")).put("author", author(url, c.getString("author")));
                comments.put(replies.length() > 0 ? item.put("replies", replies) : item);
            }
            return json(new JSONObject().put("post", new JSONObject().put("title", post.getString("title"))
                    .put("content", post.getString("content")).put("author", author(url, author.getString("username")))
                    .put("author_icon", absolute(url, author.getString("avatar"))).put("level", "Lv." + author.getInt("level"))
                    .put("created_at", post.getString("created_at")).put("comments", comments)).toString());
        }
        boolean toPost = path.equals("/API/bbs/posts/reply_post.php"), toComment = path.equals("/API/bbs/posts/reply_comment.php");
        if (toPost || toComment) {                             // the token names the user
            JSONObject user = userByToken(url.queryParameter("token")), post = post(url.queryParameter("post_id")), comment = null;
            String content = url.queryParameter("content");
            if (post != null && toComment) {
                for (JSONObject c : each(post.getJSONArray("comments"))) {
                    if (String.valueOf(c.getInt("id")).equals(url.queryParameter("comment_id"))) comment = c;
                }
            }
            String refusal = user == null ? "用户验证失败，请重新登录" : post == null || (toComment && comment == null) ? "帖子或评论不存在"
                    : content == null || content.trim().isEmpty() ? "内容不得为空" : null;
            if (refusal != null) return status("error", refusal);
            if (toComment) {
                comment.getJSONArray("replies").put(new JSONObject().put("author", user.getString("username")).put("content", content));
                return status("success", "回复成功");
            }
            JSONArray comments = post.getJSONArray("comments");
            comments.put(new JSONObject().put("id", nextId(comments)).put("author", user.getString("username"))
                    .put("content", content).put("created_at", now()).put("replies", new JSONArray()));
            return status("success", "评论成功");
        }
        if (url.host().equals("auth.board-host.example") && path.equals("/API/bbs/posts/submit.php")
                && request.getMethod().equals("POST")) {
            Map<String, String> form = form(request);
            JSONObject user = userByToken(form.get("token"));
            if (user == null || !user.getString("username").equals(form.get("username"))) {
                return status("error", "用户验证失败，请重新登录");
            }
            String title = form.getOrDefault("title", "").trim(), content = form.getOrDefault("content", "").trim();
            if (title.isEmpty() || content.isEmpty()) return status("error", "标题和内容不能为空");
            JSONArray posts = state.getJSONArray("posts");
            posts.put(new JSONObject().put("id", nextId(posts)).put("title", title).put("content", content)
                    .put("category", form.getOrDefault("category", "")).put("tags", form.getOrDefault("tags", "")).put("tap", 0)
                    .put("author", user.getString("username")).put("created_at", now()).put("comments", new JSONArray()));
            return status("success", "发布成功");
        }
        return null;
    }

    /** The post with this id (a decimal string), or null. */
    private JSONObject post(String id) throws JSONException {
        for (JSONObject p : each(state.getJSONArray("posts"))) {
            if (String.valueOf(p.getInt("id")).equals(id)) return p;
        }
        return null;
    }

    /** An author as post details give it: name, absolute avatar, level, is_vip as 0/1. */
    private JSONObject author(HttpUrl url, String name) throws JSONException {
        JSONObject u = user(name);
        return new JSONObject().put("name", name).put("author_icon", absolute(url, u.getString("avatar")))
                .put("level", "Lv." + u.getInt("level")).put("is_vip", u.getBoolean("vip") ? 1 : 0);
    }

    private static int nextId(JSONArray items) throws JSONException {
        int max = 0;
        for (JSONObject o : each(items)) max = Math.max(max, o.getInt("id"));
        return max + 1;
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    private static MockResponse status(String status, String message) throws JSONException {
        return json(new JSONObject().put("status", status).put("message", message).toString());
    }

    /** A post as the lists read it (id as a decimal string, the author's avatar as an absolute URL). */
    JSONObject postItem(HttpUrl url, JSONObject post) throws JSONException {
        JSONObject author = user(post.getString("author"));
        return new JSONObject().put("id", String.valueOf(post.getInt("id"))).put("title", post.getString("title"))
                .put("content", post.getString("content")).put("category", post.getString("category"))
                .put("tap", String.valueOf(post.getInt("tap"))).put("author", post.getString("author"))
                .put("author_icon", absolute(url, author.getString("avatar")))
                .put("created_at", post.getString("created_at"));
    }

    /** The agreement page and what the terminal and About reach. */
    private MockResponse pages(HttpUrl url, RecordedRequest request, String path) throws Exception {
        if (url.host().equals("app.sample-host.example") && path.equals("/user/User_Agreement.html")) {
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(agreementPage());
        }
        if (path.equals("/API/echo.php")) {                   // what the terminal's W3http sent: method, query, body
            String query = url.encodedQuery() == null ? "" : url.encodedQuery();
            return json(new JSONObject().put("method", request.getMethod()).put("query", query)
                    .put("body", request.getBody().readUtf8()).toString());
        }
        return null;
    }

    /** The agreement's sections (the state the guide's JSON comes from) as one HTML page, a heading and an anchor each. */
    private String agreementPage() throws JSONException {
        JSONObject agreement = state.getJSONObject("agreement");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body>");
        for (java.util.Iterator<String> keys = agreement.keys(); keys.hasNext(); ) {
            String key = keys.next();
            html.append("<h2 id=\"").append(key).append("\">").append(key).append("</h2><p>")
                    .append(agreement.getString(key)).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    /** User info and reports (the account page and the report flow). */
    private MockResponse account(HttpUrl url, RecordedRequest request, String path) throws Exception {
        if (path.equals("/API/user_info.php")) {              // only with the user's own current token
            JSONObject user = user(url.queryParameter("username"));
            if (user == null) return refused(404, "用户不存在");
            if (user != userByToken(request.getHeader("Token"))) return refused(401, "Token 无效");
            return json(new JSONObject().put("user_info", accountInfo(url, user)).toString());
        }
        if (path.equals("/API/bbs/posts/Reporting_system/index.php") && request.getMethod().equals("POST")) {
            JSONObject report = new JSONObject(request.getBody().readUtf8());
            int reason = report.optInt("reason");
            if (post(report.optString("post_id")) == null) return refused(404, "帖子不存在");
            if (reason < 1 || reason > 5) return refused(400, "举报类型无效");
            if (report.has("token") && userByToken(report.getString("token")) != user(report.optString("user"))) {
                return refused(401, "Token 无效");
            }
            if (!state.has("reports")) state.put("reports", new JSONArray());
            state.getJSONArray("reports").put(report.put("id", state.getJSONArray("reports").length() + 1));
            return status("success", "举报已提交");
        }
        return null;
    }

    /** The user as user_info.php answers it: the current points, VIP as 0/1, the avatar as an absolute URL. */
    private JSONObject accountInfo(HttpUrl url, JSONObject user) throws JSONException {
        int vip = user.getBoolean("vip") ? 1 : 0;
        return new JSONObject().put("points", user.getInt("points")).put("id", user.getInt("id"))
                .put("username", user.getString("username")).put("qqhao", user.getString("qq"))
                .put("mail", user.getString("mail")).put("is_vip", vip).put("if_vip", vip).put("if_mgmt", 0)
                .put("time", user.getString("registered")).put("login_time", user.getString("last_login"))
                .put("remember_token", user.getString("token")).put("lv", user.getInt("level"))
                .put("level_display", "Lv." + user.getInt("level")).put("SysNotif", 0)
                .put("avatar", absolute(url, user.getString("avatar")));
    }

    private static MockResponse refused(int code, String message) throws JSONException {
        return status("error", message).setResponseCode(code);
    }

    /** The user named, or null. */
    public JSONObject user(String name) throws JSONException {
        for (JSONObject u : each(state.getJSONArray("users"))) {
            if (u.getString("username").equals(name)) return u;
        }
        return null;
    }

    /** The user whose current token this is, or null (no token was issued yet, or it is not this one). */
    public JSONObject userByToken(String token) throws JSONException {
        for (JSONObject u : each(state.getJSONArray("users"))) {
            if (token != null && !token.isEmpty() && token.equals(u.optString("token"))) return u;
        }
        return null;
    }

    static Iterable<JSONObject> each(JSONArray array) throws JSONException {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    /** An absolute URL on the host asked for; relative paths of the state become links the app can fetch. */
    static String absolute(HttpUrl url, String path) {
        return "https://" + url.host() + "/" + path;
    }

    /** A form (x-www-form-urlencoded) body, decoded. */
    static Map<String, String> form(RecordedRequest request) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return form;
    }

    /** A small solid PNG whose colour follows the path, so that each image the state names shows and differs. */
    static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }
}
