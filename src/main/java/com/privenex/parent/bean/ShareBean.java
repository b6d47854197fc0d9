/*
 * Holds one sharing record: an activity id, an invite count kept as a string, two URLs and a list
 * of groups. Each group carries a status, an id and its registered users, each user with a mobile
 * and a registration time.
 */
package com.privenex.parent.bean;

import java.util.List;

/**
 * 分享信息bean对象
 */
public class ShareBean {

    public int act_id ;
    public String invite_num  ;
    public String act_url ;
    public String rule_url ;
    /**
     * Null until set, since nothing here creates an empty list, so callers must check it before
     * iterating.
     */
    public List<Group_data> group_data;

    public int getAct_id() {
        return act_id;
    }

    public void setAct_id(int act_id) {
        this.act_id = act_id;
    }

    public String getInvite_num() {
        return invite_num;
    }

    public void setInvite_num(String invite_num) {
        this.invite_num = invite_num;
    }

    public String getAct_url() {
        return act_url;
    }

    public void setAct_url(String act_url) {
        this.act_url = act_url;
    }

    public String getRule_url() {
        return rule_url;
    }

    public void setRule_url(String rule_url) {
        this.rule_url = rule_url;
    }

    public List<Group_data> getGroup_data() {
        return group_data;
    }

    public void setGroup_data(List<Group_data> group_data) {
        this.group_data = group_data;
    }
    /**
     * Group_data and Reg_user are inner classes, not static nested ones, so each instance is tied
     * to an enclosing ShareBean. Direct construction needs the form shareBean.new Group_data().
     */
    public class Group_data{
        public List<Reg_user> reg_user;
        /**
         * status and ap_id are plain ints, so a missing value reads as 0 rather than null.
         */
        public int status ;
        public int ap_id ;

        public List<Reg_user> getReg_user() {
            return reg_user;
        }

        public void setReg_user(List<Reg_user> reg_user) {
            this.reg_user = reg_user;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getAp_id() {
            return ap_id;
        }

        public void setAp_id(int ap_id) {
            this.ap_id = ap_id;
        }
    }
    public class Reg_user{
        public String mobile ;
        public String reg_time  ;

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getReg_time() {
            return reg_time;
        }

        public void setReg_time(String reg_time) {
            this.reg_time = reg_time;
        }
    }

}
