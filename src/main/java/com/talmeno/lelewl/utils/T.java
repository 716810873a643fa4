/*
 * Shows short toasts from any thread by posting to the main looper and using the application
 * context.
 */
package com.talmeno.lelewl.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talmeno.lelewl.HTApp;

/**
 * 短提示（Toast），任何线程都可调用，显示总在主线程
 */
public class T {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showShort(final String msg) {
        // The post happens even on the main thread, so the toast appears after the current task
        // finishes.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HTApp.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showShort(int resId) {
        // The resource lookup happens on the calling thread.
        showShort(HTApp.getContext().getString(resId));
    }
}
