/*
 * Holds one shop as plain fields with no logic. The primary field is named id, but only setShopId
 * writes it, and there is no getId or setId. Code that fills the record must therefore go through
 * setShopId. Many of the contact, location and account fields have setters only, so they can be
 * written but not read back through this class.
 */
package com.dortanor.jianghu.entity;

/**
 * One of the user's shops. The column id holds the server's shop id (set by setShopId).
 */
public class JhShop {
    // The server's shop id, stored as given.
    private int id;
    /**
     * The owner's user id, written by setUserid and never read here.
     */
    private int userid;
    /**
     * A category id read through getSortid, with no check against any category list.
     */
    private int sortid;
    private String fullname;
    private String address;
    private String introduce;
    /**
     * contact is readable through getContact, while contactTel, email and tel below have setters
     * only.
     */
    private String contact;
    private String contactTel;
    private String email;
    private String tel;
    /**
     * qq, weixin and wangwang are account names kept as plain strings, with setters only and no
     * format check.
     */
    private String qq;
    private String weixin;
    private String wangwang;
    /**
     * logo and doorpic are picture references as strings, and both have getters.
     */
    private String logo;
    private String doorpic;
    /**
     * lptel and lpidnumber are plain strings with setters only.
     */
    private String lptel;
    private String lpidnumber;
    // Latitude and longitude.
    private double pointx;
    private double pointy;
    /**
     * balance and feedbackrate are doubles with setters only.
     */
    private double balance;
    private double feedbackrate;
    /**
     * Read through getStatus; the values are not defined in this class.
     */
    private int status;
    /**
     * Region codes as ints, written only.
     */
    private int city;
    private int county;
    private int province;
    /**
     * exp, industry, level, templateid and isauth are ints with setters only.
     */
    private int exp;
    private int industry;
    private int level;
    private int templateid;
    private int isauth;

    /**
     * No-argument constructor, so a shop can be built empty and filled by setters.
     */
    public JhShop() {
    }

    /**
     * The only writer of the primary id field; the setter's name differs from the field's.
     */
    public void setShopId(int shopId) {
        this.id = shopId;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getSortid() {
        return sortid;
    }

    public void setSortid(int sortid) {
        this.sortid = sortid;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public void setWangwang(String wangwang) {
        this.wangwang = wangwang;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDoorpic() {
        return doorpic;
    }

    public void setDoorpic(String doorpic) {
        this.doorpic = doorpic;
    }

    public void setLptel(String lptel) {
        this.lptel = lptel;
    }

    public void setLpidnumber(String lpidnumber) {
        this.lpidnumber = lpidnumber;
    }

    public void setPointx(double pointx) {
        this.pointx = pointx;
    }

    public void setPointy(double pointy) {
        this.pointy = pointy;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setFeedbackrate(double feedbackrate) {
        this.feedbackrate = feedbackrate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public void setCounty(int county) {
        this.county = county;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public void setIndustry(int industry) {
        this.industry = industry;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTemplateid(int templateid) {
        this.templateid = templateid;
    }

    public void setIsauth(int isauth) {
        this.isauth = isauth;
    }
}
