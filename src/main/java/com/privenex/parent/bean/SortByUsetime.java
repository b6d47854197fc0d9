package com.privenex.parent.bean;

import java.util.Comparator;

/**
 * Sorts AppInfoBean items by getUse_time(), largest first, because arguments are swapped. Any
 * other element type throws ClassCastException.
 */
public class SortByUsetime implements Comparator {


    @Override
    public int compare(Object arg1, Object arg2) {
        AppRecordsFrag.AppInfoBean user1 = (AppRecordsFrag.AppInfoBean) arg1;
        AppRecordsFrag.AppInfoBean user2 = (AppRecordsFrag.AppInfoBean) arg2;
        return user2.getUse_time().compareTo(user1.getUse_time());
    }
}
