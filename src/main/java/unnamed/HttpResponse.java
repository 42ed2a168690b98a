/*
 * Immutable pair of status code and body text. HttpClient.get passes an empty string, not null,
 * when the response had no body.
 */
package unnamed;

/**
 * Status code and body text of a finished HTTP request.
 */
public class HttpResponse {
    public final int code;
    public final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
