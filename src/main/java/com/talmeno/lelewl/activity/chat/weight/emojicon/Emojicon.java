/*
 * Immutable pair: the code inserted into message text, and the name shown in the emotion grid.
 */
package com.talmeno.lelewl.activity.chat.weight.emojicon;

/**
 * 表情：文字代码（如 "[微笑]"）及其显示的字符
 */
public class Emojicon {
    private String emojiText;
    private String name;

    public Emojicon(String emojiText, String name) {
        this.emojiText = emojiText;
        this.name = name;
    }

    public String getEmojiText() {
        return emojiText;
    }

    public String getName() {
        return name;
    }
}
