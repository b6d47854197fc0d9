/*
 * Only newMapStatus exists here; the Baidu factory also offers updates such as newLatLng and
 * zoomTo.
 */
package com.baidu.mapapi.map;

// Stand-in for the Baidu map SDK's camera change factory.

public class MapStatusUpdateFactory {

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        if (status == null) {
            return null;
        }
        return new MapStatusUpdate(status);
    }
}
