/*
 * Order-info reply with status, msg and a data object whose only field is total.
 */
package com.talmeno.api.response.shop;

/**
 * 商城订单信息，status 为 0 表示成功
 */
public class GetOrderInfoResponse {
    private int status;
    private String msg;
    private OrderInfo data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public OrderInfo getData() {
        return data;
    }

    public static class OrderInfo {
        /**
         * total is kept as a String, so the amount arrives as text and any arithmetic needs an
         * explicit parse.
         */
        private String total;

        public String getTotal() {
            return total;
        }
    }
}
