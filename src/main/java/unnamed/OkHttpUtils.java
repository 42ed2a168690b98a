/*
 * Sends asynchronous HTTP GET, form POST and JSON POST requests through a single OkHttpClient that
 * every instance method shares, and reports each outcome to a ResponseCallback as a status code
 * plus the whole body as text. Each public request method builds a Request with buildRequest and
 * then hands it to enqueue, which reads and closes the body before calling back. Every request
 * passes through LoggingInterceptor first and then CloseConnectionInterceptor. A true
 * cleanSocketAfterReply flag becomes a marker header that the network interceptor turns into
 * "Connection: close". shutdown or shutdownAsync cancels pending calls and then tears down the
 * pool, the cache and the dispatcher threads.
 */
package unnamed;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

/**
 * 一个轻量级的 OkHttp 工具类。
 */
public class OkHttpUtils {

    public static final MediaType EVENT_STREAM = MediaType.parse("text/event-stream");
    private static final String LOG_PREFIX = "【OkHttpUtils】";
    public final OkHttpClient client;

    /**
     * 响应回调接口
     */
    public interface ResponseCallback {
        void onSuccess(int code, String body);
        /**
         * The code is -1 when no response arrived (connect error, timeout, cancel). Otherwise it
         * is the HTTP status, including when the body could not be read.
         */
        void onFailure(int code, String errorMessage);
    }

    // --- 静态内部类：自定义拦截器，用于打印日志 ---
    public static class LoggingInterceptor implements Interceptor {
        /**
         * Registered as an application interceptor, so it runs once per call and sees the request
         * before CloseConnectionInterceptor rewrites it. The logged headers therefore still show
         * X-Close-Connection rather than "Connection: close".
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            // 打印请求信息
            System.out.println(LOG_PREFIX + "------------------- 请求开始 -------------------");
            System.out.println(LOG_PREFIX + "Method: " + request.method());
            System.out.println(LOG_PREFIX + "URL: " + request.url());
            System.out.println(LOG_PREFIX + "Headers: " + request.headers());
            RequestBody body = request.body();
            if (body != null) {
                try {
                    Buffer buffer = new Buffer();
                    // Copies the body into a memory buffer only for printing, and decodes it as
                    // UTF-8 whatever its declared content type.
                    body.writeTo(buffer);
                    System.out.println(LOG_PREFIX + "Body: " + buffer.readUtf8());
                } catch (Exception e) {
                    System.out.println(LOG_PREFIX + "Body: [无法打印]");
                }
            }
            System.out.println(LOG_PREFIX + "-------------------- 请求结束 --------------------");

            // 执行请求
            long t1 = System.nanoTime();
            Response response = chain.proceed(request);
            // The elapsed time covers everything downstream of this interceptor, including any
            // redirects or retries OkHttp performs.
            long t2 = System.nanoTime();

            // 打印响应信息
            System.out.println(LOG_PREFIX + "------------------- 响应开始 -------------------");
            // Logs the URL of the final request, which can differ from the one logged above after
            // a redirect.
            System.out.println(LOG_PREFIX + "URL: " + response.request().url());
            System.out.println(LOG_PREFIX + "Status Code: " + response.code() + " (" + response.message() + ")");
            System.out.println(LOG_PREFIX + "Took: " + TimeUnit.NANOSECONDS.toMillis(t2 - t1) + "ms");
            System.out.println(LOG_PREFIX + "Headers: " + response.headers());
            // 注意：这里我们不会打印响应体，因为它可以被读取一次就用尽。
            // 用户可以在回调中自己处理。
            System.out.println(LOG_PREFIX + "-------------------- 响应结束 --------------------");

            return response;
        }
    }

    // --- 静态内部类：处理 "Connection: close" 的网络拦截器 ---
    public static class CloseConnectionInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            // 检查是否有特殊头
            String closeHeader = originalRequest.header("X-Close-Connection");
            // The marker is read from the request, not the response, and only the value "true"
            // (any case) triggers the rewrite. It stays on this side: the server gets
            // "Connection: close" instead, which OkHttp reads before it pools the connection.
            Response response = chain.proceed("true".equalsIgnoreCase(closeHeader)
                    ? originalRequest.newBuilder().removeHeader("X-Close-Connection").header("Connection", "close").build()
                    : originalRequest);

            // Because the response header is set here, the logging interceptor upstream also
            // prints "Connection: close" for marked requests.
            if ("true".equalsIgnoreCase(closeHeader)) {
                System.out.println(LOG_PREFIX + "检测到关闭连接请求，添加 Connection: close 头");
                response = response.newBuilder()
                        .header("Connection", "close") // 让该连接在此响应后不再被复用
                        .build();
            }
            return response;
        }
    }

    public OkHttpUtils() {
        // Defaults to a 10 second timeout and a 300 second keep-alive.
        this(10, 300); // 调用带参数的构造函数
    }

    /**
     * @param timeout           连接、写入的超时时间（秒）
     * @param keepAliveSeconds  长连接的最大存活时间（秒）
     */
    public OkHttpUtils(int timeout, int keepAliveSeconds) {
        // 配置连接池
        ConnectionPool connectionPool = new ConnectionPool(5, keepAliveSeconds, TimeUnit.SECONDS);

        // 使用 Builder 模式构建 OkHttpClient
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .connectionPool(connectionPool)
                .addInterceptor(new LoggingInterceptor()) // 打印请求和响应信息
                .addNetworkInterceptor(new CloseConnectionInterceptor()); // 添加网络拦截器来处理【Connection: close】

        // 读取超时设为 0，即不限时
        builder.readTimeout(0, TimeUnit.MILLISECONDS);
        // Built once per instance. Every request method, plus shutdown, works on this same pool
        // and dispatcher.
        this.client = builder.build();
        System.out.printf("%s实例已创建. 超时: %ds, 长连接保持: %ds%n", LOG_PREFIX, timeout, keepAliveSeconds);
    }

    /**
     * 异步发起请求并把结果交给回调
     * @param requestType 请求类型字符串（如 "GET", "POST_JSON"），用于日志记录
     * @param targetUrl   请求地址，用于日志记录
     * @param request     完整的 HTTP 请求对象
     * @param callback    响应回调接口，用于处理成功或失败的结果
     */
    public final void enqueue(String requestType, String targetUrl, Request request, ResponseCallback callback) {
        System.out.printf("%s发起 %s 请求 to: %s%n", LOG_PREFIX, requestType, targetUrl);
        // Returns at once. The callback below runs later on an OkHttp dispatcher thread, not on
        // the caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String message = e.getMessage() != null ? e.getMessage() : "未知错误";
                // Cancellation is recognised only by the substring "Canceled" in the message. It
                // still reaches the caller as onFailure(-1, ...).
                if (message.contains("Canceled")) {
                    System.err.printf("%s%s 请求被取消%n", LOG_PREFIX, requestType);
                } else {
                    System.err.printf("%s%s 请求失败: %s%n", LOG_PREFIX, requestType, message);
                }
                if (callback != null) {
                    callback.onFailure(-1, "请求失败：" + message);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                // Stays empty when the response has no body, so callbacks receive "" rather than
                // null.
                String responseBodyStr = "";

                // 关键：必须读取并关闭 responseBody，否则网络请求会一直占用
                if (response.body() != null) {
                    try (BufferedSource source = response.body().source()) {
                        StringBuilder sb = new StringBuilder();
                        // The body is read whole, line terminators included: "a\nb" stays "a\nb".
                        while (!source.exhausted()) {
                            // readUtf8 consumes all remaining bytes, so the loop normally
                            // completes in one pass.
                            sb.append(source.readUtf8());
                        }
                        responseBodyStr = sb.toString();
                    } catch (IOException e) {
                        System.err.printf("%s%s 读取响应体失败: %s%n", LOG_PREFIX, requestType, e.getMessage());
                        if (callback != null) {
                            callback.onFailure(code, "读取响应体失败：" + e.getMessage());
                        }
                        // A failed read ends the call here: neither the status log nor onSuccess
                        // runs, and the finally block still closes the body.
                        return;
                    } finally {
                        response.body().close();
                    }
                }

                System.out.printf("%s%s 响应状态码: %d%n", LOG_PREFIX, requestType, code);

                // isSuccessful means 200–299. For example, a 404 with body "nf" yields
                // onFailure(404, "HTTP 错误：404，响应：nf").
                if (response.isSuccessful()) {
                    System.out.printf("%s%s 响应体: %s%n", LOG_PREFIX, requestType, responseBodyStr);
                    if (callback != null) {
                        callback.onSuccess(code, responseBodyStr);
                    }
                } else {
                    System.err.printf("%s%s 响应失败, 响应体: %s%n", LOG_PREFIX, requestType, responseBodyStr);
                    if (callback != null) {
                        callback.onFailure(code, "HTTP 错误：" + code + "，响应：" + responseBodyStr);
                    }
                }
            }
        });
    }


    // ========================= 公共 HTTP 方法 =========================

    /**
     * 普通GET请求，不手动关闭响应的底层连接
     * @param url      请求的 URL 地址（不包含查询参数）
     * @param params   URL 查询参数的键值对，可以为 null
     * @param callback 响应回调接口
     */
    public void get(String url, Map<String, String> params, ResponseCallback callback) {
        get(url, params, null, false, callback);
    }

    public void get(String url, Map<String, String> params, boolean cleanSocketAfterReply, ResponseCallback callback) {
        get(url, params, null, cleanSocketAfterReply, callback);
    }

    public void get(String url, Map<String, String> params, Map<String, String> headers, boolean cleanSocketAfterReply, ResponseCallback callback) {
        String queryString = (params == null) ? "" : "?" + buildQuery(params);
        String fullUrl = url + queryString;
        Request request = buildRequest(fullUrl, null, "GET", cleanSocketAfterReply, headers);
        enqueue("GET", fullUrl, request, callback);
    }

    /**
     * POST表单
     * @param url           请求路径
     * @param params        POST 的表单参数，键值对集合
     * @param headers       自定义请求头
     * @param cleanSocketAfterReply  true = 在响应后关闭连接，不再复用该 Socket
     * @param callback      响应回调接口
     */
    public void postForm(String url, Map<String, String> params, Map<String, String> headers, boolean cleanSocketAfterReply, ResponseCallback callback) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params != null) {
            // Fields are added in the map's iteration order. A null map produces an empty form
            // body, which is still sent as a POST.
            params.forEach(formBuilder::add);
        }
        RequestBody body = formBuilder.build();
        Request request = buildRequest(url, body, "POST", cleanSocketAfterReply, headers);
        enqueue("POST_FORM", url, request, callback);
    }

    /**
     * POST JSON
     * @param url           请求路径
     * @param json          要发送的 JSON 数据字符串
     * @param callback      响应回调接口
     */
    public void postJson(String url, String json, ResponseCallback callback) {
        postJson(url, json, null, false, callback);
    }

    /**
     * POST JSON, 可约定在响应后关闭连接
     * @param url           请求路径
     * @param json          要发送的 JSON 数据字符串
     * @param headers       自定义请求头
     * @param cleanSocketAfterReply  true = 在响应后关闭连接，不再复用该 Socket
     * @param callback      响应回调接口
     */
    public void postJson(String url, String json, Map<String, String> headers, boolean cleanSocketAfterReply, ResponseCallback callback) {
        // The string is encoded as UTF-8 to match the declared charset.
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));
        Request request = buildRequest(url, body, "POST", cleanSocketAfterReply, headers);
        enqueue("POST_JSON", url, request, callback);
    }

    // ========================= 生命周期管理方法 =========================

    /**
     * 关闭所有连接池并取消所有请求，不带完成回调
     */
    public void shutdown() {
        shutdownAsync(null);
    }

    /**
     * 异步关闭所有连接池，并在关闭完成后执行回调。
     * @param onComplete 关闭完成后要执行的操作，可以为 null
     */
    public void shutdownAsync(Runnable onComplete) {
        System.out.printf("%s正在异步关闭所有连接池并取消所有请求...%n", LOG_PREFIX);
        // Cancelled calls report through enqueue's onFailure with code -1.
        client.dispatcher().cancelAll(); // 立即取消所有请求
        // This method returns before cleanup finishes. onComplete later runs on this new thread,
        // not on the caller's.
        new Thread(() -> closeAll(onComplete)).start(); // 在新线程中执行真正的关闭工作
    }

    /**
     * 包含实际关闭逻辑的核心方法
     */
    private void closeAll(Runnable onComplete) {
        try {
            // Closes only idle connections; connections still in use are not closed here.
            client.connectionPool().evictAll();
            if (client.cache() != null) {
                client.cache().close();
            }
            // Stops the dispatcher's executor from taking new tasks, so calls enqueued after this
            // point do not run.
            client.dispatcher().executorService().shutdown();

            // 等待后台线程终止一段时间，超时则强制关闭
            boolean terminated = client.dispatcher().executorService().awaitTermination(1, TimeUnit.SECONDS);
            // Waits at most one second for running callbacks before interrupting them with
            // shutdownNow.
            if (!terminated) {
                client.dispatcher().executorService().shutdownNow();
            }
            System.out.printf("%s所有连接池已关闭，所有请求已取消%n", LOG_PREFIX);
        } catch (InterruptedException e) {
            System.err.printf("%s关闭线程池时被中断: %s%n", LOG_PREFIX, e.getMessage());
            client.dispatcher().executorService().shutdownNow();
            Thread.currentThread().interrupt(); // 恢复中断状态
        } catch (IOException e) {
            System.err.printf("%s关闭资源时发生I/O错误: %s%n", LOG_PREFIX, e.getMessage());
        } finally {
            if (onComplete != null) {
                // Runs on every path, including after an interrupt or an I/O error.
                onComplete.run();
            }
        }
    }

    // ========================= HTTP 方法的工具方法 =========================
    public final Request buildRequest(String url, RequestBody body, String method, boolean cleanSocketAfterReply, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);

        // 处理自定义请求头
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // header() replaces any earlier value of the same name, and names match
                // case-insensitively. So with "Accept" and "accept" both in the map, the one
                // iterated last wins.
                builder.header(entry.getKey(), entry.getValue());
            }
        }

        // 处理请求方法和请求体
        switch (method.toUpperCase()) {
            // OkHttp rejects POST or PUT with a null body. postForm and postJson always pass a
            // non-null one.
            case "POST":
            case "PUT":
                builder.method(method, body);
                break;
            case "DELETE":
                 // A null body sends a DELETE without a body.
                 builder.delete(body);
                break;
            case "GET":
            // Any other method, such as "PATCH" or "HEAD", falls through to a plain GET, and the
            // body is dropped.
            default:
                builder.get();
                break;
        }

        // 处理关闭连接的逻辑
        if (cleanSocketAfterReply) {
            // 添加我们自定义的标记头，它会被我们的 CloseConnectionInterceptor 识别
            builder.header("X-Close-Connection", "true");
        }

        // The marker is set after the custom headers, so it overrides a caller's
        // X-Close-Connection value. When the flag is false, a caller header of that name with
        // value "true" still triggers CloseConnectionInterceptor.
        return builder.build();
    }

    public final String buildQuery(Map<String, String> params) {
        // get only calls this with a non-null map, so an empty map yields "" after the "?" it has
        // already added.
        if (params == null || params.isEmpty()) return "";
        StringBuilder query = new StringBuilder();
        // Pairs follow the map's iteration order. For example, {a="1 2", b="x&y"} in that order
        // gives "a=1+2&b=x%26y".
        params.forEach((k, v) -> appendParam(query, k, v));
        return query.toString();
    }
    private void appendParam(StringBuilder query, String key, String value) {
        // A separator goes in before every pair except the first, so the query never starts or
        // ends with "&".
        if (query.length() > 0) query.append("&");
        query.append(encode(key)).append("=").append(encode(value));
    }
    /**
     * Form-style URL encoding: a space becomes "+" and reserved characters become %XX from their
     * UTF-8 bytes.
     */
    public final String encode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            // Any exception from the encoder, for example on a null input, returns the input
            // unencoded.
            return str;
        }
    }
}
