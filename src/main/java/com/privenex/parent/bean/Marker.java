package com.privenex.parent.bean;

/**
 * One bookmark of the child's browser.
 */
public class Marker {
    /** Numeric id as a string. */
    private String id;
    private String marker_title;
    private String marker_adress;
    private String marker_ftitle;
    private String marker_pic;

    public String getId() {
        return id;
    }

    public String getMarker_title() {
        return marker_title;
    }

    public String getMarker_adress() {
        return marker_adress;
    }

    public String getMarker_ftitle() {
        return marker_ftitle;
    }

    public String getMarker_pic() {
        return marker_pic;
    }
}
