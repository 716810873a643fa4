/*
 * Checks text for CJK ideographs in the basic range.
 */
package com.talmeno.lelewl.utils;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class Validator {

    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    /**
     * @return 是否含有汉字
     */
    public static boolean isChinese(String text) {
        // find means one such character anywhere is enough. null gives false.
        return text != null && CHINESE.matcher(text).find();
    }
}
