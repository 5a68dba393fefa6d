/*
 * Plain category record, an id and a name, each with a getter and setter and no checks.
 */
package com.dortanor.jianghu.entity;

/**
 * A shop category; id is the server's category id.
 */
public class ShopSort {
    private int id;
    private String name;

    public ShopSort() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
