/*
 * Holds one app's record, with setters for the fields the client changes locally: the control
 * state, the group and the delete mark.
 */
package com.privenex.parent.bean;

/**
 * One app of the child's phone with its control state and the group it belongs to.
 */
public class AppsRestricts {
    private String id;
    private String app_name;
    private String app_icon;
    private String is_control;
    private String group_id;
    /** Client side only: "1" while the delete mark of the cell is shown. */
    private String isMakerDelete = "0";

    public String getId() {
        return id;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getApp_icon() {
        return app_icon;
    }

    public String getIs_control() {
        return is_control;
    }

    /**
     * is_control is a String, so compare it with equals rather than ==.
     */
    public void setIs_control(String is_control) {
        this.is_control = is_control;
    }

    public String getGroup_id() {
        return group_id;
    }

    /**
     * Changing group_id here changes only this local object.
     */
    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getIsMakerDelete() {
        return isMakerDelete;
    }

    /**
     * Use "1" to show the delete mark and "0" to hide it; new objects start at "0".
     */
    public void setIsMakerDelete(String isMakerDelete) {
        this.isMakerDelete = isMakerDelete;
    }
}
