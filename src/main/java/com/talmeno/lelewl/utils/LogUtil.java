/*
 * Writes debug-level logs. String.valueOf turns a null message into the text "null".
 */
package com.talmeno.lelewl.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
