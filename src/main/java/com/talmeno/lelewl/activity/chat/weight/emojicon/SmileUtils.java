/*
 * Holds a fixed table from bracketed text codes to display strings, used both to list the panel's
 * emojicons and to render codes inside message text.
 */
package com.talmeno.lelewl.activity.chat.weight.emojicon;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表情代码与显示字符的对应；消息文本中的代码显示为表情（文本本身不变）
 */
public class SmileUtils {
    /**
     * A LinkedHashMap keeps insertion order, so the panel order matches the static block.
     */
    private static final Map<String, String> EMOTICONS = new LinkedHashMap<>();

    static {
        EMOTICONS.put("[微笑]", "\uD83D\uDE0A");
        EMOTICONS.put("[大笑]", "\uD83D\uDE03");
        EMOTICONS.put("[流泪]", "\uD83D\uDE22");
        EMOTICONS.put("[生气]", "\uD83D\uDE20");
        EMOTICONS.put("[惊讶]", "\uD83D\uDE32");
        EMOTICONS.put("[亲亲]", "\uD83D\uDE18");
        EMOTICONS.put("[赞]", "\uD83D\uDC4D");
        EMOTICONS.put("[爱心]", "\u2764");
    }

    /** 面板里的全部表情 */
    public static Emojicon[] getEmojicons() {
        Emojicon[] emojicons = new Emojicon[EMOTICONS.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : EMOTICONS.entrySet()) {
            emojicons[i++] = new Emojicon(entry.getKey(), entry.getValue());
        }
        return emojicons;
    }

    /**
     * Returns a builder where every occurrence of each code is replaced, one code at a time in
     * table order; null text gives an empty result. Example: in "[赞]ok[赞]" both codes are
     * replaced, because the loop searches again from the start after each replacement.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        for (Map.Entry<String, String> entry : EMOTICONS.entrySet()) {
            int start;
            while ((start = builder.toString().indexOf(entry.getKey())) >= 0) {
                builder.replace(start, start + entry.getKey().length(), entry.getValue());
            }
        }
        return builder;
    }
}
