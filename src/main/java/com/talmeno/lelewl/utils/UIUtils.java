/*
 * String resource lookup through the application context, and delayed tasks on the main thread.
 */
package com.talmeno.lelewl.utils;

import android.os.Handler;
import android.os.Looper;

import com.talmeno.lelewl.HTApp;

/**
 * 界面工具：取字符串资源，延时在主线程执行
 */
public class UIUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static String getString(int resId) {
        return HTApp.getContext().getString(resId);
    }

    public static void postTaskDelay(Runnable task, long delayMillis) {
        // The delay counts from this call.
        mainHandler.postDelayed(task, delayMillis);
    }
}
