// Stand-in for the Baidu map SDK (com.baidu.mapapi): what BaiduMap.addOverlay takes.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay create();
}
