/*
 * Carries one goods id and has no setter.
 */
package com.privenex.parent.bean;

/**
 * One store goods id of the membership.
 */
public class Goods {
    private String within_goods_id;

    public String getWithin_goods_id() {
        return within_goods_id;
    }
}
