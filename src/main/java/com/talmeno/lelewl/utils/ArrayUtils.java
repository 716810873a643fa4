/*
 * Joins a list of strings, in order, into one string with no separator.
 */
package com.talmeno.lelewl.utils;

import java.util.ArrayList;

/**
 * 列表工具
 */
public class ArrayUtils {

    /** 按顺序把各项连成一个字符串（如群头像各成员头像地址，用作标识） */
    public static String traverseArray(ArrayList<String> list) {
        StringBuilder sb = new StringBuilder();
        // With no separator, ["ab", "c"] and ["a", "bc"] both give "abc".
        for (String s : list) {
            sb.append(s);
        }
        return sb.toString();
    }
}
