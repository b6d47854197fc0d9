package com.baidu.mapapi.map;

// Stand-in for the Baidu map SDK: the base of what BaiduMap.addOverlay takes (circles, markers).

public abstract class OverlayOptions {
}
