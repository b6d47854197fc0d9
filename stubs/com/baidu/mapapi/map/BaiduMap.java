/*
 * addOverlay returns nothing here, unlike the SDK, which returns the added Overlay. getOverlays
 * exists only in this stub.
 */
package com.baidu.mapapi.map;

// Stand-in for the Baidu map SDK's map controller: keeps the overlays added (clear() empties them)
// and the last map status; nothing is rendered.

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    private final List<OverlayOptions> overlays = new ArrayList<>();
    private MapStatus mapStatus = new MapStatus.Builder().build();

    BaiduMap() {
    }

    public void addOverlay(OverlayOptions options) {
        if (options != null) {
            overlays.add(options);
        }
    }

    public void clear() {
        overlays.clear();
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update != null) {
            mapStatus = update.status;
        }
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public List<OverlayOptions> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }
}
