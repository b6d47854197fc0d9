package com.baidu.mapapi.search.geocode;

// Stand-in for the Baidu map SDK's location-to-address answer.

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

    private final String address;

    ReverseGeoCodeResult(ERRORNO error, String address) {
        this.error = error;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
