package com.hyphenate.chat;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's text body.
 */
public class EMTextMessageBody extends EMMessageBody {
    private String message;

    EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    void write(JSONObject json) {
        json.put("message", message);
    }

    @Override
    void read(JSONObject json) {
        message = json.getString("message");
    }
}
