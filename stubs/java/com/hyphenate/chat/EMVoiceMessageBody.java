package com.hyphenate.chat;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's voice body: a file and its length in seconds.
 */
public class EMVoiceMessageBody extends EMNormalFileMessageBody {
    private int length;

    EMVoiceMessageBody(String localPath, int length) {
        super(localPath);
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    @Override
    void write(JSONObject json) {
        super.write(json);
        json.put("length", length);
    }

    @Override
    void read(JSONObject json) {
        super.read(json);
        length = json.getIntValue("length");
    }
}
