/*
 * Holds a parsed balance response: an integer status plus a nested DataBean that carries a user id
 * and four double amounts. The classes only store values through getter and setter pairs. Nothing
 * here validates, rounds or converts the values, so a missing data object stays null and missing
 * numbers stay 0.
 */
package com.talmeno.lelewl.activity.main.wallet.bean;

public class BalanceBean {

    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Nested payload type. It is static, so it can be created without an outer BalanceBean
     * instance.
     */
    public static class DataBean {

        private int userId;
        private double bean;
        private double myshouyi;
        private double totalMoney;
        private double totalShouyi;

        public double getTotalShouyi() {
            return totalShouyi;
        }

        public void setTotalShouyi(double totalShouyi) {
            this.totalShouyi = totalShouyi;
        }

        public double getTotalMoney() {
            return totalMoney;
        }

        public void setTotalMoney(double totalMoney) {
            this.totalMoney = totalMoney;
        }

        public double getMyshouyi() {
            return myshouyi;
        }

        public void setMyshouyi(double myshouyi) {
            this.myshouyi = myshouyi;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public double getBean() {
            return bean;
        }

        public void setBean(double bean) {
            this.bean = bean;
        }
    }
}
