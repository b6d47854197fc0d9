/*
 * Describes one restriction group. Its apps are attached later with setAppsRestricts, so
 * getAppsRestricts returns null until that second request has been handled.
 */
package com.privenex.parent.bean;

import java.util.List;

/**
 * One restriction group (social or game): its time plan and, filled in on the client, its apps.
 */
public class GameSocial {
    private String id;
    private String group_name;
    /** A string holding the plan as JSON (Mon..Sun), or empty / "null" when not set. */
    private String control_text;
    private String group_time_type;
    /** Minutes available per day. */
    private String availabletime;
    /** Client side only: the apps of this group, loaded by a second request. */
    private List<AppsRestricts> appsRestricts;

    public String getId() {
        return id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getControl_text() {
        return control_text;
    }

    /**
     * Before parsing the JSON, callers must treat both an empty string and the text "null" as no
     * plan.
     */
    public void setControl_text(String control_text) {
        this.control_text = control_text;
    }

    public String getGroup_time_type() {
        return group_time_type;
    }

    public String getAvailabletime() {
        return availabletime;
    }

    /**
     * The minutes are a String; parse them before doing arithmetic, so "90" becomes an hour and a
     * half.
     */
    public void setAvailabletime(String availabletime) {
        this.availabletime = availabletime;
    }

    public List<AppsRestricts> getAppsRestricts() {
        return appsRestricts;
    }

    public void setAppsRestricts(List<AppsRestricts> appsRestricts) {
        this.appsRestricts = appsRestricts;
    }
}
