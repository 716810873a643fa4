/*
 * Pairs a command action name with an untyped body; the contact manager fills the body with a user
 * id or an invite record.
 */
package com.talmeno.sdk.eventbus;

public class CmdMsgObj {

    public String action;
    public Object msgBody;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Object getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(Object msgBody) {
        this.msgBody = msgBody;
    }
}
