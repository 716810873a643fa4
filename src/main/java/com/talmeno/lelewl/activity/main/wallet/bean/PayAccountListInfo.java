/*
 * Reply model for the saved payment accounts: status, msg and data.list. Each ListBean is one
 * account, with its kind code, holder, bank and number side by side, and is also the object handed
 * along when an account is chosen.
 */
package com.talmeno.lelewl.activity.main.wallet.bean;

import java.util.List;

/**
 * 支付账户（银行卡 / 支付宝 / 信用卡）列表的应答（cardMessage/cardMessages）
 */
public class PayAccountListInfo {

    private int status;
    private String msg;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * 一个账户；提现界面选中账户时经 EventBus 传递
         */
        public static class ListBean {
            /**
             * Identifies the account.
             */
            private int cardMessageId;
            // 开户人
            private String cardMessageName;
            // 0 支付宝，1 银行卡，2 信用卡
            private int cardMessageType;
            // 开户行
            private String cardMessageAddress;
            // 卡号 / 账号
            private String cardMessageNo;
            /**
             * Owner's user id.
             */
            private String userId;

            public int getCardMessageId() {
                return cardMessageId;
            }

            public String getCardMessageName() {
                return cardMessageName;
            }

            public int getCardMessageType() {
                return cardMessageType;
            }

            public String getCardMessageAddress() {
                return cardMessageAddress;
            }

            public String getCardMessageNo() {
                return cardMessageNo;
            }

            public String getUserId() {
                return userId;
            }
        }
    }
}
