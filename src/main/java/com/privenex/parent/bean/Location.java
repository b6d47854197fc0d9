package com.privenex.parent.bean;

/**
 * Last known position of one child phone.
 */
public class Location {
    private String device_id;
    private String childName;
    private String latitude;
    private String longitude;
    private String address;

    public String getDevice_id() {
        return device_id;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }
}
