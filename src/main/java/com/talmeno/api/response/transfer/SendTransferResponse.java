/*
 * Reply to a transfer: a code, a msg and a TransferInfo holding the transfer id, type, amount and
 * note. Every field has both a getter and a setter at both levels.
 */
package com.talmeno.api.response.transfer;

/**
 * 转账（transfer/send）的应答，code 为 0 表示成功；由 fastjson 解析，所以带 setter
 */
public class SendTransferResponse {
    private int code;
    private String msg;
    private TransferInfo data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public TransferInfo getData() {
        return data;
    }

    public void setData(TransferInfo data) {
        this.data = data;
    }

    /**
     * Carries the same keys, id, type, money and message, that
     * ChatPresenter.sendTransferAccountsMessage puts on a chat message as attributes.
     */
    public static class TransferInfo {
        private String id;
        // 1 现金，2 积分
        private int type;
        /**
         * The amount is text, not a number, so its digits pass through unchanged and no
         * floating-point rounding is applied before it is shown or forwarded.
         */
        private String money;
        private String message;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * type is an int and reads 0 when the key is absent, a value outside the 1 and 2 noted on
         * the field.
         */
        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
