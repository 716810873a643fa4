/*
 * Read-only model of a status code and a data object with three double totals; without setters,
 * its private fields can be filled only from inside the class or by reflection.
 */
package com.talmeno.lelewl.activity.main.fulebao.bean;

/**
 * 福乐宝统计：福利本金、预期福利补贴、累计收益
 */
public class StatisticsInfo {

    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private double buyamount;
        private double anticipatedincome;
        private double gaingains;

        public double getBuyamount() {
            return buyamount;
        }

        public double getAnticipatedincome() {
            return anticipatedincome;
        }

        public double getGaingains() {
            return gaingains;
        }
    }
}
