/*
 * Builds a character trie from the word set: each node is a HashMap from Character to child node,
 * and a node that ends a word also holds the isEnd key. replaceSensitiveWord scans the text left
 * to right, asks checkSensitiveWord for the match length at each position, masks that many
 * characters and jumps past them, or copies one character and moves on. The trie is built once in
 * the constructor and only read afterwards.
 */
package com.talmeno.sdk.utils.sensitive;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 敏感词过滤（DFA）：把词库建成逐字的树，在文本里找出敏感词并替换。
 */
public class SensitivewordFilter {
    /** 最小匹配：命中最短的词即止 */
    public static int minMatchTYpe = 1;
    /** 最大匹配：尽量命中最长的词 */
    public static int maxMatchType = 2;

    /**
     * A String key can never equal a Character key, so the end marker cannot clash with a child
     * character.
     */
    private static final String END = "isEnd";
    private final Map<Object, Object> wordMap = new HashMap<Object, Object>();

    public SensitivewordFilter(Set<String> words) {
        for (String word : words) {
            Map<Object, Object> node = wordMap;
            for (int i = 0; i < word.length(); i++) {
                // Boxed to Character so lookups with txt.charAt in checkSensitiveWord, which also
                // box, find the same keys.
                Character c = word.charAt(i);
                @SuppressWarnings("unchecked")
                Map<Object, Object> next = (Map<Object, Object>) node.get(c);
                if (next == null) {
                    next = new HashMap<Object, Object>();
                    node.put(c, next);
                }
                node = next;
            }
            // Empty words add no marker, so they can never match.
            if (word.length() > 0) node.put(END, Boolean.TRUE);
        }
    }

    /** 每个敏感词的每个字都换成 replaceChar，如 "坏人" 换成 "**" */
    public String replaceSensitiveWord(String txt, int matchType, String replaceChar) {
        StringBuilder result = new StringBuilder();
        int i = 0;
        while (i < txt.length()) {
            int length = checkSensitiveWord(txt, i, matchType);
            if (length > 0) {
                // replaceChar is appended once per matched character, so a multi-character
                // replaceChar makes the output longer.
                for (int j = 0; j < length; j++) result.append(replaceChar);
                // Jumping past the match means overlapping words that start inside it are not
                // checked.
                i += length;
            } else {
                result.append(txt.charAt(i));
                i++;
            }
        }
        return result.toString();
    }

    /** 从 begin 起命中的敏感词长度，没有命中为 0 */
    @SuppressWarnings("unchecked")
    private int checkSensitiveWord(String txt, int begin, int matchType) {
        Map<Object, Object> node = wordMap;
        int matched = 0;
        for (int i = begin; i < txt.length(); i++) {
            // A missing child means no word continues with this character, which ends the walk.
            node = (Map<Object, Object>) node.get(txt.charAt(i));
            if (node == null) break;
            if (node.containsKey(END)) {
                matched = i - begin + 1;
                // Other match types keep walking for a longer word; with words "ab" and "abc" in
                // "abcd", min match returns 2 and max match returns 3.
                if (matchType == minMatchTYpe) break;
            }
        }
        return matched;
    }
}
