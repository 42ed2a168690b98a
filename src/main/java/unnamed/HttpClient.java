/*
 * Runs a GET on the calling thread through one shared OkHttpClient and turns any answer into an
 * HttpResponse, whatever its status.
 */
package unnamed;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking GET for callers that already run on their own thread.
 */
public abstract class HttpClient {

    public static final OkHttpClient client = new OkHttpClient();

    /**
     * Returns the status code and body of any HTTP answer, or null when no answer arrived
     * (network failure or an URL that cannot be parsed).
     */
    public static HttpResponse get(String url) {
        try {
            Request request = new Request.Builder().url(url).get().build();
            // try-with-resources closes the response after its body has been read into a string.
            try (Response response = client.newCall(request).execute()) {
                String body = response.body() != null ? response.body().string() : "";
                // Error statuses are not filtered: a 404 comes back as an HttpResponse with code
                // 404.
                return new HttpResponse(response.code(), body);
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
