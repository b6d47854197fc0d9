/*
 * Holds what a user response carries: a message, a user id, a token, the list of children and one
 * Vip record. The Vip record keeps its dates and service time as strings plus one boolean status.
 * Fields are private and reached only through the getters and setters, and nothing is validated or
 * converted.
 */
package com.privenex.parent.bean;

import java.util.List;

public class User {
    private String msg;
    private String users_id;
    private String u_token;
    private List<Children> children_list;
    /**
     * Null until setVip is called, so callers reading getVip().getVip_status() must check it
     * first.
     */
    private Vip vip;

    public List<Children> getChildren_list() {
        return children_list;
    }

    public void setChildren_list(List<Children> children_list) {
        this.children_list = children_list;
    }

    public String getU_token() {
        return u_token;
    }

    public void setU_token(String u_token) {
        this.u_token = u_token;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUsers_id() {
        return users_id;
    }

    public void setUsers_id(String users_id) {
        this.users_id = users_id;
    }

    public Vip getVip() {
        return vip;
    }

    public void setVip(Vip vip) {
        this.vip = vip;
    }

    /**
     * Vip is an inner class, not a static nested one, so each instance belongs to an enclosing
     * User. Code creating one directly needs user.new Vip().
     */
    public class Vip {
        private String id;
        private String uid;
        private String create_time;
        private String expire_time;
        /**
         * A primitive boolean, so an unset status reads as false; its getter is named
         * getVip_status, not isVip_status.
         */
        private boolean vip_status;
        private String service_time;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getExpire_time() {
            return expire_time;
        }

        public void setExpire_time(String expire_time) {
            this.expire_time = expire_time;
        }

        public boolean getVip_status() {
            return vip_status;
        }

        public void setVip_status(boolean vip_status) {
            this.vip_status = vip_status;
        }

        public String getService_time() {
            return service_time;
        }

        public void setService_time(String service_time) {
            this.service_time = service_time;
        }
    }
}
