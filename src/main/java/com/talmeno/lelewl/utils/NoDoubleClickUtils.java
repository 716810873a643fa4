/*
 * One process-wide click clock, guarded by the class lock.
 */
package com.talmeno.lelewl.utils;

/**
 * 防止连续点击：距上次点击不到 MIN_CLICK_DELAY_TIME 毫秒的算作重复点击
 */
public class NoDoubleClickUtils {
    private static final int MIN_CLICK_DELAY_TIME = 500;
    private static long lastClickTime;

    public static synchronized boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        boolean isDouble = now - lastClickTime < MIN_CLICK_DELAY_TIME;
        // The time is updated even on a rejected click, so tapping every 400 ms keeps being
        // rejected.
        lastClickTime = now;
        return isDouble;
    }
}
