/*
 * A plain View here, unlike the SDK's ViewGroup. Nothing is drawn, and the control and pause flags
 * are never read.
 */
package com.baidu.mapapi.map;

// Stand-in for the Baidu map SDK's map view: a plain View holding a BaiduMap; no tiles are drawn.

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

public class MapView extends View {

    private final BaiduMap map = new BaiduMap();
    private boolean zoomControls = true;
    private boolean scaleControl = true;
    private boolean paused;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (SDKInitializer.getContext() == null && !isInEditMode()) {
            throw new IllegalStateException("SDKInitializer.initialize(Context) must be called before a MapView is created");
        }
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControls = show;
    }

    public void showScaleControl(boolean show) {
        scaleControl = show;
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    /** Releases the map: its overlays are dropped. */
    public void onDestroy() {
        paused = true;
        map.clear();
    }
}
