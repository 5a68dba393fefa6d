// Stand-in for the Baidu location SDK (com.baidu.location): one fix, taken from a platform Location.
package com.baidu.location;

import android.location.Location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;

    public BDLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        radius = location.getAccuracy();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    // Accuracy in metres.
    public float getRadius() {
        return radius;
    }
}
