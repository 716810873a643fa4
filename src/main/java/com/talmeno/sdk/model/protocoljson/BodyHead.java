/*
 * Header object stored under the "Head" key of the JSON frames built or parsed by the sibling
 * classes. Its field names (DevType, SessionId, MsgId, TimeStamp) double as the JSON keys, because
 * Gson and fastjson map it by name.
 */
package com.talmeno.sdk.model.protocoljson;

import com.talmeno.lelewl.utils.StringUtil;

/**
 * 报文默认头信息
 */

public class BodyHead {

    private int DevType;    // 设备类型
    private int SessionId;  // Session Id
    private String MsgId;   // 消息ID
    private long TimeStamp; // 时间戳

    /**
     * The empty constructor lets BaseBody's toJavaObject create a head before filling its fields
     * from JSON.
     */
    public BodyHead() {
    }

    /**
     * Used for new outgoing frames: it fixes DevType at 1, draws a fresh MsgId from
     * StringUtil.RandomGUID and stamps the current time in milliseconds.
     */
    public BodyHead(int sessionID) {

        this.DevType = 1;
        this.SessionId = sessionID;
        this.MsgId = StringUtil.RandomGUID();
        this.TimeStamp = System.currentTimeMillis();
    }

    /**
     * Keeps the caller's id and time as given. DevType stays at its default 0 here, unlike the
     * session-only constructor, which sets 1.
     */
    public BodyHead(int sessionID, String msgID, long timeStamp) {

        this.SessionId = sessionID;
        this.MsgId = msgID;
        this.TimeStamp = timeStamp;
    }

    public int getDevType() {
        return DevType;
    }

    public void setDevType(int devType) {
        DevType = devType;
    }

    public int getSessionId() {
        return SessionId;
    }

    public void setSessionId(int sessionId) {
        SessionId = sessionId;
    }

    public String getMsgId() {
        return MsgId;
    }

    public void setMsgId(String msgId) {
        MsgId = msgId;
    }

    public long getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        TimeStamp = timeStamp;
    }
}
