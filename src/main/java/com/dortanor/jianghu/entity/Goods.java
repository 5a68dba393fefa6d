/*
 * Carries one goods record as plain fields with getters and setters and no logic. Many fields have
 * setters only, so they can be written but not read back through this class. shopId and sortId are
 * plain ints, and nothing checks that a matching shop or category exists.
 */
package com.dortanor.jianghu.entity;

/**
 * A goods item of a shop; id is the server's goods id.
 */
public class Goods {
    private int id;
    /**
     * The owning shop's id; written only, with no getter here.
     */
    private int shopId;
    /**
     * The category id; like shopId, it has a setter but no getter.
     */
    private int sortId;
    private String goodsName;
    /**
     * Read through getPrice; nothing limits it to positive values.
     */
    private float price;
    private String tag;
    /**
     * Six separate picture strings. Only goodsPic1 has a getter, so the first picture is the one
     * this class exposes for reading.
     */
    private String goodsPic1;
    private String goodsPic2;
    private String goodsPic3;
    private String goodsPic4;
    private String goodsPic5;
    private String goodsPic6;
    /**
     * Free text, write-only here, like qrCode below.
     */
    private String introduce;
    private String qrCode;
    /**
     * Counts kept as ints with setters only; nothing updates them from other fields.
     */
    private int feedBackCount;
    private int sellCount;
    /**
     * An int state whose values are not defined in this class.
     */
    private int state;
    /**
     * Ratings and stock are floats with setters only.
     */
    private float feedBackGrade;
    private float feedBackRate;
    private float store;
    /**
     * Four flags stored as ints; this class gives them no meaning and checks none of them.
     */
    private int isDelivery;
    private int isOnline;
    private int isOrder;
    private int isRecommend;

    /**
     * No-argument constructor, so a Goods can be built empty and filled field by field.
     */
    public Goods() {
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

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getGoodsPic1() {
        return goodsPic1;
    }

    public void setGoodsPic1(String goodsPic1) {
        this.goodsPic1 = goodsPic1;
    }

    public void setGoodsPic2(String goodsPic2) {
        this.goodsPic2 = goodsPic2;
    }

    public void setGoodsPic3(String goodsPic3) {
        this.goodsPic3 = goodsPic3;
    }

    public void setGoodsPic4(String goodsPic4) {
        this.goodsPic4 = goodsPic4;
    }

    public void setGoodsPic5(String goodsPic5) {
        this.goodsPic5 = goodsPic5;
    }

    public void setGoodsPic6(String goodsPic6) {
        this.goodsPic6 = goodsPic6;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setFeedBackCount(int feedBackCount) {
        this.feedBackCount = feedBackCount;
    }

    public void setSellCount(int sellCount) {
        this.sellCount = sellCount;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setFeedBackGrade(float feedBackGrade) {
        this.feedBackGrade = feedBackGrade;
    }

    public void setFeedBackRate(float feedBackRate) {
        this.feedBackRate = feedBackRate;
    }

    public void setStore(float store) {
        this.store = store;
    }

    public void setIsDelivery(int isDelivery) {
        this.isDelivery = isDelivery;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public void setIsOrder(int isOrder) {
        this.isOrder = isOrder;
    }

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }
}
