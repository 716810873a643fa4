package com.talmeno.lelewl.utils;

/**
 * 按用户等级的权限
 */
public class LevelPermissionUtils {

    /**
     * 可录制的视频分钟数：等级 1 起每级多 1 分钟，最多 10 分钟
     */
    public static int getVideoMins(int userLevel) {
        return Math.max(1, Math.min(10, userLevel));
    }
}
