/*
 * Reply of the pay request. code and msg report the outcome, and data.payInfo is the order string
 * handed on to the payment SDK.
 */
package com.talmeno.lelewl.activity.main.wallet.bean;

/**
 * app/pay 的返回：code 为 0 时 data.payInfo 是交给支付宝的订单信息
 */
public class PayBean {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String payInfo;

        public String getPayInfo() {
            return payInfo;
        }
    }
}
