/*
 * Holds the code and message that the Node endpoints return. UserInfoUpdataApi uses it as the
 * whole reply type for a profile update.
 */
package com.talmeno.api.response;

/**
 * Node 通用响应集合
 */

public class NodeResponse {


    private String ResponseMessage;
    private int ResponseCode;

    public NodeResponse() {
    }

    /**
     * Lets code build a response locally. The no-arg constructor instead leaves the code at 0 and
     * the message null.
     */
    public NodeResponse(String msg, int code) {
        ResponseMessage = msg;
        ResponseCode = code;
    }


    public String getResponseMessage() {
        return ResponseMessage;
    }

    public void setResponseMessage(String ResponseMessage) {
        this.ResponseMessage = ResponseMessage;
    }

    public int getResponseCode() {
        return ResponseCode;
    }

    public void setResponseCode(int ResponseCode) {
        this.ResponseCode = ResponseCode;
    }
}
