/*
 * An event-bus message made of an EventType code and an untyped payload; receivers cast the
 * payload by code, e.g. code 13 carries a CmdMessage and 22 a CmdMsgObj.
 */
package com.talmeno.sdk.eventbus;

public class SocketMessageEvent {
    public int msgType;
    public Object msgObject;

    public SocketMessageEvent(int msgType,Object msgObj){
        this.msgType = msgType;
        this.msgObject = msgObj;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public Object getMsgObject() {
        return msgObject;
    }

    public void setMsgObject(Object msgObject) {
        this.msgObject = msgObject;
    }
}
