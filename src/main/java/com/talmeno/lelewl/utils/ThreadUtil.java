/*
 * Shares one background executor and a main-thread handler across the app.
 */
package com.talmeno.lelewl.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程工具：共用的后台线程池，及切回主线程
 */
public class ThreadUtil {
    /**
     * A cached pool creates threads on demand, reuses idle ones, and has no fixed upper bound.
     */
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ExecutorService getThreadPool() {
        return threadPool;
    }

    public static void runInUIThread(Runnable runnable) {
        // The runnable is queued, not run immediately, even when called on the main thread.
        mainHandler.post(runnable);
    }
}
