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
            return json(new JSONObject().put("status", "error").put("message", "用户名或密码错误").toString());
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
        return null;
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
        return null;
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
        return null;
    }

    /** User info and reports (the account page and the report flow). */
    private MockResponse account(HttpUrl url, RecordedRequest request, String path) throws Exception {
        return null;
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
