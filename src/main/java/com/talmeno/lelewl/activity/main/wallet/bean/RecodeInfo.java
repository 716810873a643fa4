/*
 * One reply model shared by three record lists. Entries carry type, reType, two amounts and a
 * formatted time. type and redtype mean different things depending on which list was requested, so
 * a reader must know the source endpoint before interpreting them.
 */
package com.talmeno.lelewl.activity.main.wallet.bean;

import java.util.List;

/**
 * 交易记录 / 转账记录 / 红包记录的应答（records/transaction、records/transfer、records/reds）
 */
public class RecodeInfo {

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

        public static class ListBean {
            private String remark;
            // 交易记录：0 余额 / 1 积分；转账记录：1 现金 / 2 积分；红包记录：0 发 / 1 抢 / 2 返回
            private int type;
            // 0 收入，1 支出
            private int reType;
            /**
             * money and bean are separate double amounts; which one applies follows the type codes
             * noted above.
             */
            private double money;
            private double bean;
            // 红包：1 现金，其余为积分
            private int redtype;
            /**
             * Preformatted time string, displayed as received.
             */
            private String createTimeFmt;

            public String getRemark() {
                return remark;
            }

            public int getType() {
                return type;
            }

            public int getReType() {
                return reType;
            }

            public double getMoney() {
                return money;
            }

            public double getBean() {
                return bean;
            }

            public int getRedtype() {
                return redtype;
            }

            public String getCreateTimeFmt() {
                return createTimeFmt;
            }
        }
    }
}
