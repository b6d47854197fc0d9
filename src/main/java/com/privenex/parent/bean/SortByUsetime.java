/*
 * Orders AppRecordsFrag.AppInfoBean items in descending order of getUse_time by comparing the
 * second argument with the first.
 */
package com.privenex.parent.bean;

import java.util.Comparator;

public class SortByUsetime implements Comparator {


    @Override
    public int compare(Object arg1, Object arg2) {
        AppRecordsFrag.AppInfoBean app1 = (AppRecordsFrag.AppInfoBean) arg1;
        AppRecordsFrag.AppInfoBean app2 = (AppRecordsFrag.AppInfoBean) arg2;
        return app2.getUse_time().compareTo(app1.getUse_time());
    }
}
