/*
 * Reply model carrying only a result. The payment service fills status and msg, where 0 is
 * success. The other service fills ResponseCode and ResponseMessage, so a reader checks the pair
 * its endpoint sends.
 */
package com.talmeno.lelewl.activity.main.wallet.bean;

/**
 * 只带结果码的应答：支付服务用 status/msg（0 为成功），Node 服务用 ResponseCode/ResponseMessage
 */
public class CodeInfo {

    private int status;
    private String msg;
    private int ResponseCode;
    private String ResponseMessage;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public int getResponseCode() {
        return ResponseCode;
    }

    public String getResponseMessage() {
        return ResponseMessage;
    }
}
