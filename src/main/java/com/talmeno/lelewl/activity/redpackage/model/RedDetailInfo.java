/*
 * Parsed reply for one red packet's details: the packet's header fields plus the list of claims,
 * each with claimer id, amount and display time.
 */
package com.talmeno.lelewl.activity.redpackage.model;

import java.util.List;

/**
 * 红包详情（reds/detail）的应答
 */
public class RedDetailInfo {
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
        private String userid;
        private String message;
        //自己领到的金额，没领到为空
        private String total;
        private int usenumber;
        private int number;
        private double usemoney;
        private double money;
        //1 现金，2 积分
        private int type;
        /**
         * May be null when the reply has no list; the adapter treats null as zero rows.
         */
        private List<RecordlistBean> recordlist;

        public String getUserid() {
            return userid;
        }

        public String getMessage() {
            return message;
        }

        public String getTotal() {
            return total;
        }

        public int getUsenumber() {
            return usenumber;
        }

        public int getNumber() {
            return number;
        }

        public double getUsemoney() {
            return usemoney;
        }

        public double getMoney() {
            return money;
        }

        public int getType() {
            return type;
        }

        public List<RecordlistBean> getRecordlist() {
            return recordlist;
        }

        /**
         * 一条领取记录
         */
        public static class RecordlistBean {
            private String userid;
            /**
             * Amounts are kept as text and shown unchanged by the adapter, unlike the double
             * totals above.
             */
            private String money;
            /**
             * Used as ready-made display text; nothing here parses it.
             */
            private String createTimeFmt;

            public String getUserid() {
                return userid;
            }

            public String getMoney() {
                return money;
            }

            public String getCreateTimeFmt() {
                return createTimeFmt;
            }
        }
    }
}
