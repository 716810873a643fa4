/*
 * String helpers: random ids, emptiness tests, joining, numeric checks and two-decimal money
 * formatting. Non-numeric money input parses to zero.
 */
package com.talmeno.lelewl.utils;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

/**
 * 字符串工具
 */
public class StringUtil {

    /** 32 位小写十六进制的随机 id */
    public static String RandomGUID() {
        // A UUID string has 36 characters, and removing its 4 dashes leaves 32.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String get32UUID() {
        return RandomGUID();
    }

    public static boolean empty(String str) {
        // Whitespace-only strings are not empty.
        return str == null || str.length() == 0;
    }

    public static boolean notEmpty(String str) {
        return !empty(str);
    }

    public static boolean isEmpty(String str) {
        return empty(str);
    }

    public static boolean isNotEmpty(String str) {
        return !empty(str);
    }

    /** 用分隔符拼接，如 ["1","2"] 和 "/" 得 "1/2" */
    public static String join(List<String> list, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            // The separator goes before every item but the first. An empty list gives "".
            if (i > 0) sb.append(separator);
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    /** 数字，可带小数，如 "12"、"12.5" */
    public static boolean isNumber(String str) {
        // No sign is allowed: "12." passes, ".5" and "-1" fail.
        return str != null && str.matches("[0-9]+(\\.[0-9]*)?");
    }

    /** 只含数字（整数） */
    public static boolean isDigits(String str) {
        return str != null && str.matches("[0-9]+");
    }

    /** 保留两位小数，如 100000.0 得 "100000.00" */
    public static String formatMoney(double money) {
        // Going through String.valueOf rounds the printed decimal, not the binary value: 2.345
        // gives "2.35". toPlainString also turns 1.0E7 into "10000000.00".
        return new BigDecimal(String.valueOf(money)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String formatMoney(String money) {
        return formatMoney(formatMoneyDouble(money));
    }

    /** 空串或非数字得 0 */
    public static double formatMoneyDouble(String money) {
        // Negative amounts fail isNumber, so "-5" becomes 0.
        return isNumber(money) ? Double.parseDouble(money) : 0;
    }

    public static float formatMoneyFloat(String money) {
        return (float) formatMoneyDouble(money);
    }
}
