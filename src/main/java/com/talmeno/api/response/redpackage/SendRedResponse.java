/*
 * Reply to sending a red packet: a code, a msg and a data object describing the packet. Every
 * field is read-only.
 */
package com.talmeno.api.response.redpackage;

/**
 * 发红包的应答，code 为 0 表示成功
 */
public class SendRedResponse {
    private int code;
    private String msg;
    private RedInfo data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public RedInfo getData() {
        return data;
    }

    /**
     * Holds the same four keys, id, message, isavg and type, that ChatPresenter.sendRedMessage
     * copies into message attributes.
     */
    public static class RedInfo {
        private String id;
        private String message;
        private int isavg;
        private int type;

        public String getId() {
            return id;
        }

        public String getMessage() {
            return message;
        }

        public int getIsavg() {
            return isavg;
        }

        public int getType() {
            return type;
        }
    }
}
