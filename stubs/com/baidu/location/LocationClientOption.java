// Stand-in for the Baidu location SDK (com.baidu.location): options of a LocationClient.
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    String coorType;
    int scanSpan; // ms between fixes; 0 when unset

    /**
     * Ignored here; the SDK skips GPS when false.
     */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    // Kept only: fixes come in the platform's coordinates.
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
