/*
 * Fetches a user's profile over HTTP and keeps the parsed result in a process-wide cache.
 * fetchUserInfo first resolves the endpoint into the shared baseUrl. It then appends the trimmed
 * username and sends a GET carrying the login token. On a 2xx JSON reply with a user_info object,
 * it runs buildUserInfo, stores the result under the trimmed name and reports through
 * UserCallback. getCachedUserInfo later reads that cache without network access, so it returns
 * data only after a fetch has succeeded; all state is static and nothing here needs an instance.
 */
package unnamed;

import android.content.Context;

import com.ixmelia.watchgeek.LoginActivity;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 用户信息接口
 * 根据登录用户名获取完整的用户信息，包括会员状态、等级、头像等
 */
public abstract class UserApi {
    
    /**
     * Each fetchUserInfo call reassigns this from the resolved path before building its request,
     * and the last assignment wins. The request URL is this prefix followed directly by the
     * trimmed username.
     */
    public static String baseUrl;
    
    // OkHttp 客户端
    public static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();
    
    // 用户信息缓存（username -> UserInfo）
    public static final Map<String, UserInfo> userInfoCache = new java.util.concurrent.ConcurrentHashMap<>();
    
    /**
     * Returns the live map itself, so writes through it change the shared cache. ConcurrentHashMap
     * lets the OkHttp callback thread write while other threads read.
     */
    public static Map<String, UserInfo> getUserInfoCache() {
        return userInfoCache;
    }
    
    /**
     * 用户信息回调接口
     * 用于返回异步请求的结果
     */
    public interface UserCallback {
        /**
         * 请求成功回调
         * @param username 用户名
         * @param userInfo 用户信息对象
         */
        void onSuccess(String username, UserInfo userInfo);
        
        /**
         * 请求失败回调
         * @param username 用户名
         * @param error 错误信息
         */
        void onError(String username, Exception error);
    }
    
    /**
     * 用户信息数据类
     * 包含完整的用户信息
     */
    public static class UserInfo {
        /**
         * Stays null on a bare UserInfo. buildUserInfo always sets it, and getCachedUserInfo
         * checks for null before reading it.
         */
        public UserInfoData data;
        
        public UserInfoData getData() {
            return data;
        }
        
        public void setData(UserInfoData data) {
            this.data = data;
        }
        
        /**
         * Flat holder mirroring the user_info JSON object. buildUserInfo fills every field, using
         * 0 for missing numbers and an empty string for missing text. Only id and username have
         * getters, so other fields are read as public fields.
         */
        public static class UserInfoData {
            public int points;
            public int id;
            public String username;
            public String qqhao;
            public String mail;
            public String password;
            public int isVip;
            public String ipsAddress;
            public String userAgent;
            public String time;
            public String rememberToken;
            public int tokenExpire;
            public String loginTime;
            public int ifVip;
            public int notif;
            public int ifMgmt;
            public int sysNotif;
            public int lv;
            public String avatar;
            public String levelDisplay;
            
            // Getters and Setters
            public void setPoints(int points) {
                this.points = points;
            }
            
            public int getId() {
                return id;
            }
            
            public void setId(int id) {
                this.id = id;
            }
            
            public String getUsername() {
                return username;
            }
            
            public void setUsername(String username) {
                this.username = username;
            }
            
            public void setQqhao(String qqhao) {
                this.qqhao = qqhao;
            }
            
            public void setMail(String mail) {
                this.mail = mail;
            }
            
            public void setPassword(String password) {
                this.password = password;
            }
            
            public void setIsVip(int isVip) {
                this.isVip = isVip;
            }
            
            public void setIpsAddress(String ipsAddress) {
                this.ipsAddress = ipsAddress;
            }
            
            public void setUserAgent(String userAgent) {
                this.userAgent = userAgent;
            }
            
            public void setTime(String time) {
                this.time = time;
            }
            
            public void setRememberToken(String rememberToken) {
                this.rememberToken = rememberToken;
            }
            
            public void setTokenExpire(int tokenExpire) {
                this.tokenExpire = tokenExpire;
            }
            
            public void setLoginTime(String loginTime) {
                this.loginTime = loginTime;
            }
            
            public void setIfVip(int ifVip) {
                this.ifVip = ifVip;
            }
            
            public void setNotif(int notif) {
                this.notif = notif;
            }
            
            public void setIfMgmt(int ifMgmt) {
                this.ifMgmt = ifMgmt;
            }
            
            public void setSysNotif(int sysNotif) {
                this.sysNotif = sysNotif;
            }
            
            public void setLv(int lv) {
                this.lv = lv;
            }
            
            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }
            
            public void setLevelDisplay(String levelDisplay) {
                this.levelDisplay = levelDisplay;
            }
        }
    }
    
    public static void fetchUserInfo(Context context, String username, UserCallback callback) {
        // The entry key is passed unchanged to UrlHelper, and the resolved path becomes the prefix
        // for the lookup. This runs before the username check, so baseUrl is updated even when the
        // call then fails.
        String userResourcePath = UrlHelper.readEntry(context, "0x2");//用户信息的资源路径
        baseUrl = UrlHelper.resolve(userResourcePath);
        
        // 检查用户名有效性
        if (username == null || username.trim().isEmpty()) {
            if (callback != null) {
                // Reported synchronously on the caller's thread, unlike the network outcomes
                // below, which arrive on an OkHttp worker thread.
                callback.onError(username, new IllegalArgumentException("用户名不能为空"));
            }
            return;
        }
        
        String trimmedUsername = username.trim();
        // Plain concatenation: a prefix ending in /user/ and the username "  alice " give a URL
        // ending in /user/alice.
        String url = baseUrl + trimmedUsername;
        
        // Sends a browser-style User-Agent and the token from LoginActivity in a Token header. The
        // token is read when the request is built, so it is whatever getToken returns at that
        // moment.
        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                .addHeader("Token",LoginActivity.getToken())
                .get()
                .build();
        
        // enqueue returns at once. Exactly one of onFailure or onResponse runs later on an OkHttp
        // background thread, so callbacks that touch views must switch threads themselves.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException error) {
                if (callback != null) {
                    // Covers connection errors and the 10-second timeouts set on httpClient.
                    // Callbacks receive the username as passed in, not the trimmed one.
                    callback.onError(username, error);
                }
            }
            
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Any status outside 200–299 ends here with an IOException naming the code;
                    // for example, a 404 gives a message ending in 404.
                    if (!response.isSuccessful()) {
                        String errorMessage = "请求失败，状态码：" + response.code();
                        if (callback != null) {
                            callback.onError(username, new IOException(errorMessage));
                        }
                        return;
                    }
                    
                    // A missing body is treated like an empty one, so both reach the same error
                    // path.
                    String responseBody = response.body() != null ? response.body().string() : "";
                    if (responseBody.isEmpty()) {
                        if (callback != null) {
                            callback.onError(username, new IOException("响应体为空"));
                        }
                        return;
                    }

                    // Malformed JSON throws here, and the catch below turns it into onError.
                    JSONObject jsonResponse = new JSONObject(responseBody);
                    
                    // has only checks that the key exists. If user_info is present but not an
                    // object, getJSONObject throws and the catch reports it.
                    if (!jsonResponse.has("user_info")) {
                        if (callback != null) {
                            callback.onError(username, new IOException("响应格式错误：缺少 user_info 字段"));
                        }
                        return;
                    }
                    
                    JSONObject userInfoJson = jsonResponse.getJSONObject("user_info");
                    // The result is cached under the trimmed name so that getCachedUserInfo, which
                    // also trims, finds it. A later fetch for the same name replaces the entry.
                    UserInfo userInfo = parseUserInfo(userInfoJson);
                    
                    // 缓存用户信息
                    getUserInfoCache().put(trimmedUsername, userInfo);
                    
                    if (callback != null) {
                        callback.onSuccess(username, userInfo);
                    }
                } catch (Exception error) {
                    if (callback != null) {
                        callback.onError(username, error);
                    }
                } finally {
                    // Closes the body on every path, including the early returns and exceptions
                    // above.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }
    
    /**
     * 解析用户信息JSON
     * @param userInfoJson 用户信息JSON对象
     * @return UserInfo 对象
     */
    public static UserInfo parseUserInfo(JSONObject userInfoJson) {
        // Delegates entirely to buildUserInfo, so both give the same result for the same object.
        return buildUserInfo(userInfoJson);
    }
    
    /**
     * 获取缓存的用户信息数据
     * @param username 用户名
     * @return 缓存的用户信息数据，如果不存在或无效则返回 null
     */
    public static UserInfo.UserInfoData getCachedUserInfo(String username) {
        if (username == null || username.trim().isEmpty()) {
            return null;
        }
        
        String trimmedUsername = username.trim();
        UserInfo cached = userInfoCache.get(trimmedUsername);
        
        // An id of 0 counts as no data. buildUserInfo writes 0 when the reply lacks id, so such a
        // record is cached but never returned here.
        if (cached != null && cached.getData() != null && cached.getData().getId() != 0) {
            return cached.getData();
        }
        
        return null;
    }

    /**
     * Never throws for missing or mistyped keys, because optInt and optString fall back to the
     * given default. An empty object yields id 0, all other numbers 0 and all text empty.
     */
    public static UserInfo buildUserInfo(JSONObject json) {
        UserInfo userInfo = new UserInfo();
        UserInfo.UserInfoData userInfoData = new UserInfo.UserInfoData();
        
        // 解析所有字段
        userInfoData.setPoints(json.optInt("points", 0));
        userInfoData.setId(json.optInt("id", 0));
        userInfoData.setUsername(json.optString("username", ""));
        userInfoData.setQqhao(json.optString("qqhao", ""));
        userInfoData.setMail(json.optString("mail", ""));
        userInfoData.setPassword(json.optString("password", ""));
        userInfoData.setIsVip(json.optInt("is_vip", 0));
        userInfoData.setIpsAddress(json.optString("ips_address", ""));
        userInfoData.setUserAgent(json.optString("user_agent", ""));
        userInfoData.setTime(json.optString("time", ""));
        userInfoData.setRememberToken(json.optString("remember_token", ""));
        userInfoData.setTokenExpire(json.optInt("token_expire", 0));
        userInfoData.setLoginTime(json.optString("login_time", ""));
        userInfoData.setIfVip(json.optInt("if_vip", 0));
        userInfoData.setNotif(json.optInt("notif", 0));
        userInfoData.setIfMgmt(json.optInt("if_mgmt", 0));
        // The key here is SysNotif with capital letters, unlike the snake_case keys around it, and
        // JSON keys are case-sensitive.
        userInfoData.setSysNotif(json.optInt("SysNotif", 0));
        userInfoData.setLv(json.optInt("lv", 0));
        userInfoData.setAvatar(json.optString("avatar", ""));
        userInfoData.setLevelDisplay(json.optString("level_display", ""));
        
        userInfo.setData(userInfoData);
        return userInfo;
    }
}
