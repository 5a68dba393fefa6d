/*
 * Plain category record with an id, the owning shop's id and a display name. shopId has a setter
 * but no getter, so it is written but never read through this class.
 */
package com.dortanor.jianghu.entity;

/**
 * A goods category of one shop; id is the server's category id.
 */
public class GoodsSort {
    private int id;
    private int shopId;
    private String name;

    public GoodsSort() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
