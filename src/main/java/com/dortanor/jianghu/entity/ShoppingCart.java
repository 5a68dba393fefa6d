/*
 * Holds one cart line as plain fields. ShoppingCartDaoImpl finds rows by goods_id, adds to buy_num
 * when a goods is added again, and updates a row through its id.
 */
package com.dortanor.jianghu.entity;

/**
 * One row of the local shopping cart.
 */
public class ShoppingCart {
    // Numbered by SQLite on insert.
    private int id;
    /**
     * The key ShoppingCartDaoImpl matches on, so each goods keeps one row as long as all adds go
     * through it.
     */
    private int goods_id;
    private String name;
    private String img;
    private double price;
    /**
     * A long with a setter but no getter; this class sets no unit for it.
     */
    private long date;
    /**
     * Quantity that ShoppingCartDaoImpl.add increases by the incoming amount; nothing here keeps
     * it positive.
     */
    private int buy_num;

    public ShoppingCart() {
    }

    public int getId() {
        return id;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getBuy_num() {
        return buy_num;
    }

    public void setBuy_num(int buy_num) {
        this.buy_num = buy_num;
    }
}
