/*
 * Reply to a claim request as parsed from JSON: status code, message, and the isget flag inside
 * data.
 */
package com.talmeno.lelewl.activity.redpackage.model;

/**
 * 领红包（reds/get）的应答：isget 0 本次领到，1 没有领到
 */
public class GetRedInfo {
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

        public int getIsget() {
            return isget;
        }
    }
}
