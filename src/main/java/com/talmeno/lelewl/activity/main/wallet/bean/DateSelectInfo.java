/*
 * Carries a start date and an end date as plain public strings, with no validation or format
 * check.
 */
package com.talmeno.lelewl.activity.main.wallet.bean;

public class DateSelectInfo {
    public String startDate; //开始日期
    public String endDate;  //结束日期
}
