/*
 * Keeps only position, icon, anchor and zIndex; the Baidu options also have title, rotation, alpha
 * and dragging.
 */
package com.baidu.mapapi.map;

// Stand-in for the Baidu map SDK's marker overlay: position, image, anchor and z order.

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorX = 0.5f;
    private float anchorY = 1.0f;
    private int zIndex;

    public MarkerOptions position(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("marker's position can not be null");
        }
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        if (icon == null) {
            throw new IllegalArgumentException("marker's icon can not be null");
        }
        this.icon = icon;
        return this;
    }

    /** Anchor as fractions of the image, each 0..1. */
    public MarkerOptions anchor(float x, float y) {
        if (x >= 0 && x <= 1 && y >= 0 && y <= 1) {
            anchorX = x;
            anchorY = y;
        }
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
