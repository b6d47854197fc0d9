package com.baidu.mapapi.search.geocode;

// Stand-in for the Baidu map SDK's address-to-location answer (never produced by this stand-in).

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

    private String address;

    public String getAddress() {
        return address;
    }
}
