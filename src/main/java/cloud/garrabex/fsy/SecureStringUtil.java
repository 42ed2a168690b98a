/*
 * Keeps one process-wide instance bound to the application context and hands a trimmed key string
 * to a native library, which returns a string array. init must run before getInstance, or
 * getInstance throws IllegalStateException. Blank input and a null native result both give an
 * empty array, never null.
 */
package cloud.garrabex.fsy;

import android.content.Context;

public class SecureStringUtil {

    // 单例实例
    public static volatile SecureStringUtil instance;

    // 应用Context
    public final Context appContext;

    public SecureStringUtil(Context context) {
        // Storing the application context avoids holding an activity alive through this long-lived
        // singleton.
        this.appContext = context.getApplicationContext();
    }

    // 获取实例，未初始化时抛出异常
    public static SecureStringUtil getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SecureStringUtil not initialized! Please call init(Context) first.");
        }
        return instance;
    }

    // 初始化单例（双重检查加锁）
    public static SecureStringUtil init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null!");
        }
        if (instance == null) {
            synchronized (SecureStringUtil.class) {
                if (instance == null) {
                    // The volatile field and this second null check inside the lock let concurrent
                    // callers build only one instance; later init calls keep the first context and
                    // ignore their own.
                    instance = new SecureStringUtil(context);
                }
            }
        }
        return instance;
    }

    /**
     * 解密字符串数组
     *
     * @param indices 传给原生层的参数，使用前会去掉首尾空白
     * @return 解密结果；输入为空或原生层返回 null 时为空数组
     */
    public String[] decryptStrings(String indices) {
        if (indices == null || indices.trim().isEmpty()) {
            return new String[0];
        }
        // For example, an input of "  Interface " reaches the native method as "Interface".
        String trimmed = indices.trim();
        String[] result = nativeGetDecryptedStrings(trimmed);
        return result != null ? result : new String[0];
    }

    /**
     * 获取 "Interface" 对应的解密字符串
     */
    public String[] getInterfaceStrings() {
        return decryptStrings("Interface");
    }

    // Native方法：返回解密后的字符串数组
    private native String[] nativeGetDecryptedStrings(String indices);

    // 加载原生库
    static {
        // Runs once when the class first loads; if the library cannot be found, this throws
        // UnsatisfiedLinkError and the class becomes unusable.
        System.loadLibrary("secure-string-lib");
    }
}
