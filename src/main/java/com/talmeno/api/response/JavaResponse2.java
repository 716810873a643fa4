package com.talmeno.api.response;

/**
 * 支付服务通用应答，status 为 0 表示成功
 */
public class JavaResponse2 {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
