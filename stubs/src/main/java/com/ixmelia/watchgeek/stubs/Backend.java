package com.ixmelia.watchgeek.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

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
        return null;
    }

    static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }
}
