/*
 * Plain data holder, with getters and setters, for a response made of an integer status and a list
 * of deposit products. Each product carries an id, a term length, a name, a rate and a loosely
 * typed status.
 */
package com.talmeno.lelewl.activity.main.fulebao.bean;

import java.util.List;

public class DepositInfo {

    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One deposit product in the response's data list.
     */
    public static class DataBean {

        private int depositid;
        private int regulartime;
        private String depositname;
        private double interestrate;
        /**
         * Declared as Object, unlike the int status of the outer class, so callers must check its
         * runtime type before using it.
         */
        private Object status;

        public int getDepositid() {
            return depositid;
        }

        public void setDepositid(int depositid) {
            this.depositid = depositid;
        }

        public int getRegulartime() {
            return regulartime;
        }

        public void setRegulartime(int regulartime) {
            this.regulartime = regulartime;
        }

        public String getDepositname() {
            return depositname;
        }

        public void setDepositname(String depositname) {
            this.depositname = depositname;
        }

        public double getInterestrate() {
            return interestrate;
        }

        public void setInterestrate(double interestrate) {
            this.interestrate = interestrate;
        }

        public Object getStatus() {
            return status;
        }

        public void setStatus(Object status) {
            this.status = status;
        }
    }
}
