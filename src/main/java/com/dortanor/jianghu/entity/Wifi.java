/*
 * Plain record of a shop's network: id, creation date as text, owning shop id, ssid and password.
 * Only ssid has a getter, so the rest are written but not read through this class.
 */
package com.dortanor.jianghu.entity;

/**
 * A shop's Wi-Fi network; id is the server's id.
 */
public class Wifi {
    private int id;
    private String createDate;
    private int shopId;
    private String ssid;
    private String password;

    public Wifi() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
