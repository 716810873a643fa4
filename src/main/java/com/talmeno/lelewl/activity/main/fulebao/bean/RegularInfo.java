/*
 * Read-only model of a paged response: a status code and a data object holding a list of purchased
 * products. Each product has its id, product name, start and expiration dates as strings, rate,
 * term, interest and amount. Without setters, the private fields can be filled only from inside
 * the class or by reflection, for example by a parser that maps fields by name.
 */
package com.talmeno.lelewl.activity.main.fulebao.bean;

import java.util.List;

/**
 * 我的福乐宝（按状态分页）：status + data.list
 */
public class RegularInfo {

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

            private int purchasedid;
            private String depositname;
            private String startdate;
            private String expirationdate;
            private double interestrate;
            private int regulartime;
            private double interest;
            private double money;

            public int getPurchasedid() {
                return purchasedid;
            }

            public String getDepositname() {
                return depositname;
            }

            public String getStartdate() {
                return startdate;
            }

            public String getExpirationdate() {
                return expirationdate;
            }

            public double getInterestrate() {
                return interestrate;
            }

            public int getRegulartime() {
                return regulartime;
            }

            public double getInterest() {
                return interest;
            }

            public double getMoney() {
                return money;
            }
        }
    }
}
