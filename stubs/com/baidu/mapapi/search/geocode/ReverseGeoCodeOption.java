package com.baidu.mapapi.search.geocode;

// Stand-in for the Baidu map SDK's reverse geocoding request: the location to look up.

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

    LatLng location;

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }
}
