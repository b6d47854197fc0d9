/*
 * Holds the data for a message screen: a system-message summary plus a list of activity entries,
 * with getters and setters only and no logic. Field names are kept in snake_case, matching JSON
 * keys, so a name-based mapper such as Gson can fill them without annotations.
 */
package com.privenex.parent.model;

import java.util.List;

public class MessageModel {

    /**
     * Either field stays null when the source omits it, because no defaults are set.
     */
    private SystemMsgBean system_msg;
    private List<ActListBean> act_list;

    public SystemMsgBean getSystem_msg() {
        return system_msg;
    }

    public void setSystem_msg(SystemMsgBean system_msg) {
        this.system_msg = system_msg;
    }

    public List<ActListBean> getAct_list() {
        return act_list;
    }

    public void setAct_list(List<ActListBean> act_list) {
        this.act_list = act_list;
    }

    /**
     * Summary of system messages: the latest content, a time value and an unread count.
     */
    public static class SystemMsgBean {

        private String content;
        /**
         * last_time is an int while act_time in ActListBean is a String, so the two times are held
         * in different forms; the int fields are 0 when never set.
         */
        private int last_time;
        private int unread_num;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getLast_time() {
            return last_time;
        }

        public void setLast_time(int last_time) {
            this.last_time = last_time;
        }

        public int getUnread_num() {
            return unread_num;
        }

        public void setUnread_num(int unread_num) {
            this.unread_num = unread_num;
        }
    }

    /**
     * One entry of act_list, holding an id, name, description, thumbnail, external link and time,
     * all stored and returned unchanged.
     */
    public static class ActListBean {

        private int act_id;
        private String act_name;
        private String act_desc;
        private String thumb_img;
        private String ext_url;
        private String act_time;

        public int getAct_id() {
            return act_id;
        }

        public void setAct_id(int act_id) {
            this.act_id = act_id;
        }

        public String getAct_name() {
            return act_name;
        }

        public void setAct_name(String act_name) {
            this.act_name = act_name;
        }

        public String getAct_desc() {
            return act_desc;
        }

        public void setAct_desc(String act_desc) {
            this.act_desc = act_desc;
        }

        public String getThumb_img() {
            return thumb_img;
        }

        public void setThumb_img(String thumb_img) {
            this.thumb_img = thumb_img;
        }

        public String getExt_url() {
            return ext_url;
        }

        public void setExt_url(String ext_url) {
            this.ext_url = ext_url;
        }

        public String getAct_time() {
            return act_time;
        }

        public void setAct_time(String act_time) {
            this.act_time = act_time;
        }
    }
}
