package com.privenex.parent.bean;

/**
 * One membership price offered.
 */
public class Pays {
    private String good_id;
    private String good_name;
    private String price;

    public String getGood_id() {
        return good_id;
    }

    public String getGood_name() {
        return good_name;
    }

    public String getPrice() {
        return price;
    }
}
