/*
 * Reply model for income records: a status plus data.list. Each entry pairs a formatted time with
 * a double amount, and the nested classes mirror the reply's nesting.
 */
package com.talmeno.lelewl.activity.main.wallet.bean;

import java.util.List;

/**
 * 收益记录的应答（records/income），余额界面的收益曲线用
 */
public class IncomeRecordInfo {

    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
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
            // yyyy-MM-dd HH:mm:ss
            private String incometimeFmt;
            /**
             * Amount for that entry, as a double.
             */
            private double myshouyi;

            public String getIncometimeFmt() {
                return incometimeFmt;
            }

            public double getMyshouyi() {
                return myshouyi;
            }
        }
    }
}
