/*
 * Application subclass that, when the process starts, registers a crash handler whose log
 * directory is the crash folder under the app's external files directory. It then caches the
 * device display density and font scale factor in public fields for other code to read.
 */
package com.ixmelia.watchgeek.Application;

import android.app.Application;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import unnamed.CrashHandler;

public class MyApplication extends Application {
     public float density;       // 屏幕分辨率因数
     public float scaledDensity; // 字体缩放因数
    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化日志崩溃处理类
        initCrashHandler();
        // 获取屏幕信息并赋值给全局变量
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        density = metrics.density;
        scaledDensity = metrics.scaledDensity;
    }

    public final void initCrashHandler() {
        // 初始化日志崩溃处理类，将错误日志保存到 /Android/data/xxx/files/crash 目录
        String crashFilePath = getExternalFilesDir(null) + "/crash/";
        // 初始化日志崩溃处理类
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this, crashFilePath);
    }
}
