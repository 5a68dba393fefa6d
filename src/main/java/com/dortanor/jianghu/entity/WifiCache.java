/*
 * Holds one shared hotspot as a name, a password and a position. Only the two coordinates can be
 * read back, so the name and password are write-only in this class.
 */
package com.dortanor.jianghu.entity;

/**
 * A shared hotspot near the user: pointX is the latitude, pointY the longitude.
 */
public class WifiCache {
    private String name;
    private String password;
    private double pointX;
    private double pointY;

    public WifiCache() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public double getPointX() {
        return pointX;
    }

    public void setPointX(double pointX) {
        this.pointX = pointX;
    }

    public double getPointY() {
        return pointY;
    }

    public void setPointY(double pointY) {
        this.pointY = pointY;
    }
}
