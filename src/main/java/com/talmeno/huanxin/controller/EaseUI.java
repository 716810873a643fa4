/*
 * Process-wide singleton that keeps the application context and SDK options and calls
 * EMClient.init at most once when init calls succeed. getInstance and init are both synchronized,
 * so concurrent first calls share one instance and only one of them runs the SDK setup.
 */
package com.talmeno.huanxin.controller;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;

/**
 * 环信 UI 层入口：进程内只初始化一次，保存上下文与 SDK 选项并初始化 SDK
 */
public class EaseUI {
    private static EaseUI instance;
    private Context appContext;
    private EMOptions options;
    private boolean sdkInited;

    public static synchronized EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    /**
     * 重复调用直接返回 true
     */
    public synchronized boolean init(Context context, EMOptions options) {
        if (sdkInited) {
            return true;
        }
        // Keeps the application context rather than the caller's context, so the singleton does
        // not hold on to an activity.
        this.appContext = context.getApplicationContext();
        this.options = options;
        EMClient.getInstance().init(appContext, options);
        // Set only after EMClient.init returns. If that call throws, the flag stays false and a
        // later call tries again.
        sdkInited = true;
        return true;
    }
}
