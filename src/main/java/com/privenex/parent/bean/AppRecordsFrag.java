/*
 * Holds one day of app usage from the server, plus client fields that let one list mix day headers
 * with app rows. The server supplies the names, icons and times, and the client sets ttt and type
 * before the rows are shown.
 */
package com.privenex.parent.bean;

import java.util.List;

/**
 * App use of one day: the total seconds and the use per app.
 */
public class AppRecordsFrag {
    /**
     * The day's total seconds, kept as a string.
     */
    private String all_use_time;
    private List<AppInfoBean> app_info;

    public String getAll_use_time() {
        return all_use_time;
    }

    public List<AppInfoBean> getApp_info() {
        return app_info;
    }

    public static class AppInfoBean {
        private String app_name;
        private String app_icon;
        /** Seconds of use on that day. */
        private String use_time;
        /** Client side only: the day's total, to draw the share of this app. */
        private String ttt;
        /** Client side only: 0 an app row, 1 a day header row. */
        private int type = 0;

        public String getApp_name() {
            return app_name;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public String getApp_icon() {
            return app_icon;
        }

        public String getUse_time() {
            return use_time;
        }

        public String getTtt() {
            return ttt;
        }

        /**
         * Stores the day's total beside this app's use_time, so a row can draw its share as
         * use_time over ttt.
         */
        public void setTtt(String ttt) {
            this.ttt = ttt;
        }

        public int getType() {
            return type;
        }

        /**
         * The client sets 1 on the day header rows it inserts; parsed entries keep the default 0.
         */
        public void setType(int type) {
            this.type = type;
        }
    }
}
