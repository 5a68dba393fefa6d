// Stand-in for the Baidu map SDK (com.baidu.mapapi): a marker on the map, shown as an ImageView in the MapView.
package com.baidu.mapapi.map;

import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

    LatLng position;
    private BitmapDescriptor icon;
    private final int zIndex;
    final boolean draggable;
    ImageView view; // set by BaiduMap.addOverlay

    Marker(LatLng position, BitmapDescriptor icon, int zIndex, boolean draggable) {
        this.position = position;
        this.icon = icon;
        this.zIndex = zIndex;
        this.draggable = draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public int getZIndex() {
        return zIndex;
    }

    // Degrees; turns the marker's view.
    public void setRotate(float rotate) {
        view.setRotation(rotate);
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        view.setImageResource(icon.resId);
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
