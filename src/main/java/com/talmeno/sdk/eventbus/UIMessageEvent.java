/*
 * An event-bus message keyed by a string action rather than a numeric code, with an untyped
 * payload; the contact manager posts "ui_contact_changed" with a null payload.
 */
package com.talmeno.sdk.eventbus;

public class UIMessageEvent {

    private String action;
    private Object msgObject;
    public UIMessageEvent(String action,Object msgObj){
        this.action = action;
        this.msgObject = msgObj;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Object getMsgObject() {
        return msgObject;
    }

    public void setMsgObject(Object msgObject) {
        this.msgObject = msgObject;
    }
}
