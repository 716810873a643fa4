/*
 * Holds a command message's sender, receiver, chat type, id, time and body. It is either created
 * locally or read from a received JSON object. Chat type is stored as a HTMessage.ChatType
 * ordinal, while the JSON form uses 1 for single chat and 2 for group chat.
 */
package com.talmeno.sdk.model;

import com.alibaba.fastjson.JSONObject;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.utils.StringUtil;

public class CmdMessage {
    private String from;
    private String to;

    private int chatType;
    private String msgId;
    private long time;
    private String body;

    /**
     * Local defaults are single chat, the current time, the user id from HTApp's user info as
     * sender, and a random GUID; to and body stay null.
     */
    public CmdMessage() {
        this.chatType = HTMessage.ChatType.SingleChat.ordinal();
        this.time = System.currentTimeMillis();
        this.from = HTApp.getInstance().getUserInfo().getUserId();
        this.msgId = StringUtil.RandomGUID();
    }

    /**
     * The time comes from the caller, not from the JSON. A chatType other than 1 or 2, or a
     * missing one read as 0, leaves the field at 0, which is the SingleChat ordinal.
     */
    public CmdMessage(JSONObject msg, long time) {
        this.from = msg.getString("from");
        this.to = msg.getString("to");
        int chatType = msg.getIntValue("chatType");
        if (chatType == 1) {
            this.chatType = HTMessage.ChatType.SingleChat.ordinal();
        } else if (chatType == 2) {
            this.chatType = HTMessage.ChatType.GroupChat.ordinal();
        }
        this.body = msg.getString("body");
        this.msgId = msg.getString("msgId");
        this.time = time;
    }

    /**
     * Starts from the no-arg constructor, then replaces the sender with the user info's Fxid and
     * sets a new GUID and time.
     */
    private CmdMessage createCmdMessageHead(String to) {
        CmdMessage message = new CmdMessage();
        message.setFrom(HTApp.getInstance().getUserInfo().getFxid());
        message.setTo(to);
        message.setChatType(HTMessage.ChatType.SingleChat.ordinal());
        message.setMsgId(StringUtil.RandomGUID());
        message.setTime(System.currentTimeMillis());
        return message;
    }

    public String getBody() {
        return body;
    }

    public int getChatType() {
        return chatType;
    }

    public String getFrom() {
        return from;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getTime() {
        return time;
    }

    public String getTo() {
        return to;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
