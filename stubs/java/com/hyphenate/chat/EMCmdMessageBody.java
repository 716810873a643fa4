package com.hyphenate.chat;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's command body: an action name; a CMD message reaches
 * the receiver's onCmdMessageReceived.
 */
public class EMCmdMessageBody extends EMMessageBody {
    private String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }

    @Override
    void write(JSONObject json) {
        json.put("action", action);
    }

    @Override
    void read(JSONObject json) {
        action = json.getString("action");
    }
}
