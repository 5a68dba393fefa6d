// Stand-in for the Baidu map SDK (com.baidu.mapapi): a marker icon, held as a drawable resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    // Nothing to free: the image is loaded by the marker's view.
    public void recycle() {
    }
}
