/*
 * Date parsing and formatting helpers for file names, chat timestamps and media durations. Each
 * call builds its own SimpleDateFormat in the default locale, so no formatter is shared between
 * threads.
 */
package com.talmeno.lelewl.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class DateUtils {
    /** 两条消息相隔不足此时长时，后一条不再显示时间 */
    private static final long INTERVAL_IN_MILLISECONDS = 30 * 1000;

    /** 解析失败返回 null */
    public static Date StringToDate(String dateStr, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
    }

    /** 当前时间，用于文件名，如 "2019-01-31-08-05-09" */
    public static String getNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date());
    }

    /** 当前时间到毫秒，用作拍照等文件名，如 "20190131080509123" */
    public static String getNowTimeName() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
    }

    /** 聊天里显示的时间：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "M月d日 HH:mm"，更早 "yyyy年M月d日 HH:mm" */
    public static String getTimestampString(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String pattern;
        // Year is compared first, so the same day-of-year in an earlier year is never treated as
        // today. A message from 31 Dec viewed on 1 Jan takes this branch and shows the full date,
        // not "昨天".
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy年M月d日 HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR) == 1) {
            pattern = "昨天 HH:mm";
        } else {
            pattern = "M月d日 HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static boolean isCloseEnough(long time1, long time2) {
        // The comparison is strict: stamps exactly 30000 ms apart are not close enough.
        return Math.abs(time1 - time2) < INTERVAL_IN_MILLISECONDS;
    }

    /** 毫秒转 "mm:ss"，如 75000 得 "01:15" */
    public static String toTime(int millis) {
        // Integer division drops partial seconds, so 75999 gives "01:15". Minutes are not capped:
        // 6000000 gives "100:00".
        int seconds = millis / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
