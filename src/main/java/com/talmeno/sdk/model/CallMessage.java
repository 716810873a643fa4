/*
 * Creates call messages and turns them into a JSON string for XMPP, using the fields and
 * constructors of CmdMessage.
 */
package com.talmeno.sdk.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 说明：通话消息
 */
public class CallMessage extends CmdMessage {
    public CallMessage() {
        super();
    }

    public CallMessage(JSONObject obj, long time) {
        super(obj, time);
    }

    public String toXmppMessage() {
        JSONObject datas = new JSONObject();
        datas.put("from", this.getFrom());
        datas.put("to", this.getTo());
        datas.put("msgId", this.getMsgId());
        // Group chat is sent as 2 and every other chat type as 1, matching what the CmdMessage
        // JSON constructor reads; the data object is then wrapped with the fixed type code 5000.
        datas.put("chatType", this.getChatType() == HTMessage.ChatType.GroupChat.ordinal() ? 2 : 1);
        datas.put("body", this.getBody());

        JSONObject message = new JSONObject();
        message.put("type", 5000);
        message.put("data", datas);
        return message.toJSONString();
    }

}
