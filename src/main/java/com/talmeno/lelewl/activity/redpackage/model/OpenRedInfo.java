/*
 * Reply to an open request as parsed from JSON: status code, message, and the two integer flags
 * isget and isavg inside data.
 */
package com.talmeno.lelewl.activity.redpackage.model;

/**
 * 拆红包（reds/open）的应答：isget 0 可领取，1 已领过或已领完
 */
public class OpenRedInfo {
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int isget;
        private int isavg;

        public int getIsget() {
            return isget;
        }

        public int getIsavg() {
            return isavg;
        }
    }
}
