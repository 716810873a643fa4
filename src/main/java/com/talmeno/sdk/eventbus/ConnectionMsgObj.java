/*
 * Holds a connected flag and an integer code, set together by the constructor and changeable
 * through the public fields or setters.
 */
package com.talmeno.sdk.eventbus;

public class ConnectionMsgObj {

    public  boolean conected;
    public int code;

    public  ConnectionMsgObj(boolean conected,int code){
        this.conected = conected;
        this.code = code;
    }

    public boolean isConected() {
        return conected;
    }

    public void setConected(boolean conected) {
        this.conected = conected;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
