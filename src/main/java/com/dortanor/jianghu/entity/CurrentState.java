/*
 * Plain record of the current selections, with int fields and no checks. An id that was never set
 * stays 0, and callers must tell that apart from a real id.
 */
package com.dortanor.jianghu.entity;

/**
 * The app's one state row: signed-in user, selected shop, goods being edited, verified flag.
 */
public class CurrentState {
    // Numbered by SQLite on insert, so the single row has id 1.
    private int id;
    private int userId;
    private int shopId;
    private int goodsId;
    /**
     * An int rather than a boolean; this class gives no meaning to its values.
     */
    private int isReceiveVerifyState;

    /**
     * No-argument constructor, so the record can be built empty and filled through setters.
     */
    public CurrentState() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public int getIsReceiveVerifyState() {
        return isReceiveVerifyState;
    }

    public void setIsReceiveVerifyState(int isReceiveVerifyState) {
        this.isReceiveVerifyState = isReceiveVerifyState;
    }
}
