/*
 * Restores a saved login when the app starts, then always moves on to a home screen. On create it
 * reads the username and password from an app-private file and posts them to the login endpoint.
 * On a success response it keeps the returned remember token in the static username/token pair,
 * rewrites the file with it and navigates home. Every other outcome clears both statics before
 * navigating, so other screens learn the login state through the static getters. The activity
 * never sets a layout of its own, because navigateHome finishes it.
 */
package com.ixmelia.watchgeek;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixmelia.watchgeek.HomeStart.HomeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FileUtils;
import unnamed.OkHttpUtils;
import unnamed.UrlHelper;

public class LoginActivity extends AppCompatActivity {

    /**
     * Shared across the process through the static accessors at the bottom; a null value means no
     * one is logged in.
     */
    public static String username;
    public static String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 尝试自动登录
        tryAutoLogin();
    }

    /**
     * Each branch ends in exactly one goHome call: either now, through the fall-through at the
     * end, or later from the request callback.
     */
    public final void tryAutoLogin() {
        // 从本地文件读取保存的用户数据
        String filePath = getApplicationContext().getFilesDir().getAbsolutePath();
        String fileName = "user_data.bpo";
        File file = new File(filePath, fileName);

        if (file.exists()) {
            String content = readFile(file);
            if (content != null) {
                // An empty file or one missing any tag yields null here, which drops to the
                // logged-out path.
                String[] userData = parseCredentials(content);
                if (userData != null) {
                    username = userData[0];
                    // Only the username and password are sent; the stored token is parsed but not
                    // used for this request.
                    String password = userData[1];

                    // 请求登录接口
                    Map<String, String> params = new HashMap<>();
                    params.put("username_or_qq", username);
                    params.put("password", password);

                    Map<String, String> headers = new HashMap<>();
                    headers.put("App", "WatchGeekApp");

                    // The request completes asynchronously, and both callbacks post their work to
                    // the UI thread because they show toasts and start an activity.
                    new OkHttpUtils().postForm(
                            UrlHelper.resolve("API/login.php"),
                            params,
                            headers,
                            false,
                            new OkHttpUtils.ResponseCallback() {
                                @Override
                                public void onSuccess(int statusCode, String responseBody) {
                                    runOnUiThread(() -> handleLoginJson(responseBody, password));
                                }

                                @Override
                                public void onFailure(int statusCode, String responseBody) {
                                    runOnUiThread(() -> showResponseMessage(responseBody));
                                }

                                // The password is passed in so a successful login can rewrite the
                                // file with the same password and the new token.
                                private void handleLoginJson(String jsonStr, String password) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(jsonStr.trim());
                                        String status = jsonObject.getString("status");
                                        if (status.equals("success")) {
                                            Toast.makeText(LoginActivity.this,
                                                jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                            // If data or remember_token is missing, this throws
                                            // JSONException and the catch branch clears the login
                                            // state, even though the success toast is already
                                            // showing.
                                            LoginActivity.setToken(jsonObject.getJSONObject("data")
                                                .getString("remember_token"));
                                            // 更新本地文件中的 token
                                            saveCredentials(LoginActivity.this,
                                                LoginActivity.getUsername(),
                                                password,
                                                LoginActivity.getToken());
                                            goHome(LoginActivity.this);
                                        } else {
                                            Toast.makeText(LoginActivity.this,
                                                jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                            LoginActivity.setUsername(null);
                                            LoginActivity.setToken(null);
                                            goHome(LoginActivity.this);
                                        }
                                    } catch (JSONException e) {
                                        Toast.makeText(LoginActivity.this, "no json", Toast.LENGTH_SHORT).show();
                                        LoginActivity.setUsername(null);
                                        LoginActivity.setToken(null);
                                        goHome(LoginActivity.this);
                                    }
                                }

                                // A body that contains the status-code text is shown as is;
                                // anything else gets the generic failure message.
                                private void showResponseMessage(String jsonStr) {
                                    // 先检查是否包含状态码描述
                                    if (jsonStr.contains("状态码")) {
                                        Toast.makeText(LoginActivity.this, jsonStr, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(LoginActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                                    }
                                    LoginActivity.setUsername(null);
                                    LoginActivity.setToken(null);
                                    goHome(LoginActivity.this);
                                }
                            });
                    // Without this return, the lines below would clear the login state and
                    // navigate home while the request is still pending, and the callback would
                    // then navigate a second time.
                    return;
                }
            }
        }
        LoginActivity.setUsername(null);
        LoginActivity.setToken(null);
        goHome(LoginActivity.this);
    }

    public final void navigateHome() {
        Intent intent;
        // The stored setting chooses which home activity opens. finish() removes this activity so
        // that Back does not return to it.
        if (FileUtils.getBoolean(this, "use_watch_ui.set")) {
            intent = new Intent(this, HOMESTATS.class);
        } else {
            intent = new Intent(this, HomeLayout.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * The file is read in 1024-byte chunks and each chunk is decoded with the platform default
     * charset. It returns null on a read error, and an empty string for an empty file.
     */
    public final String readFile(File file) {
        if (!file.exists()) return null;
        StringBuilder content = new StringBuilder();
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) != -1) {
                content.append(new String(buffer, 0, length));
            }
        } catch (IOException e) {
            return null;
        }
        return content.toString();
    }

    /**
     * Writes the same tag layout that parseCredentials reads and replaces the whole file. A null
     * argument is written as the text "null". A write error is only printed, so the caller
     * continues as if the save had worked.
     */
    public final void saveCredentials(String username, String password, String token) {
        // 将用户数据保存到本地文件
        String usertxt = "<user>" + username + "</user>\n" +
                "<pass>" + password + "</pass>\n" +
                "<token>" + token + "</token>";
        String filePath = getApplicationContext().getFilesDir().getAbsolutePath();
        String fileName = "user_data.bpo";
        File file = new File(filePath, fileName);

        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(usertxt.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the first occurrence of each tag and cuts between the open and close tags. For
     * example, "<user>bob</user>" gives userStart 0 and userEnd 9, so substring(6, 9) is "bob". A
     * missing tag gives -1 from indexOf, which makes substring throw; the exception is caught and
     * the method returns null.
     */
    public static String[] parseCredentials(String content) {
        try {
            if (content != null && !content.isEmpty()) {
                int userStart = content.indexOf("<user>");
                int userEnd = content.indexOf("</user>");
                int passStart = content.indexOf("<pass>");
                int passEnd = content.indexOf("</pass>");
                int tokenStart = content.indexOf("<token>");
                int tokenEnd = content.indexOf("</token>");
                String savedUsername = content.substring(userStart + 6, userEnd);
                String savedPassword = content.substring(passStart + 6, passEnd);
                // The offset is 7 here because "<token>" is one character longer than "<user>" and
                // "<pass>".
                String savedToken = content.substring(tokenStart + 7, tokenEnd);
                return new String[]{savedUsername, savedPassword, savedToken};
            }
        } catch (Exception e) {
            // 解析错误
        }
        return null;
    }

    public static String getStoredToken() {
        return LoginActivity.getToken();
    }

    public static String getStoredUsername() {
        return LoginActivity.getUsername();
    }
    /**
     * These static wrappers let the anonymous callback reach instance methods and the shared
     * fields by passing the activity explicitly.
     */
    public static void goHome(LoginActivity loginActivity) { loginActivity.navigateHome(); }
    public static void saveCredentials(LoginActivity loginActivity, String username,String password,String token) { loginActivity.saveCredentials(username,password,token); }
    public static String getUsername() { return username; }
    public static String getToken() { return token; }
    public static void setUsername(String value) { username = value; }
    public static void setToken(String value) { token = value; }
}
