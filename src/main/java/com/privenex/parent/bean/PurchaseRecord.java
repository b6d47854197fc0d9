package com.privenex.parent.bean;

/**
 * One order of the account. status picks the row title: 1 purchase, 2 paid, 3 unpaid, 4 failed.
 */
public class PurchaseRecord {
    private int status;
    private String currency;
    private String amount;
    private String month;
    private String number;
    private String time_unit;
    /** Seconds since the epoch. */
    private String order_time;

    public int getStatus() {
        return status;
    }

    public String getCurrency() {
        return currency;
    }

    public String getAmount() {
        return amount;
    }

    public String getMonth() {
        return month;
    }

    public String getNumber() {
        return number;
    }

    public String getTime_unit() {
        return time_unit;
    }

    public String getOrder_time() {
        return order_time;
    }
}
