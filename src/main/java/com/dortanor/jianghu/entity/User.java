/*
 * Holds the signed-in user as plain fields and is Serializable, so it can be written with Java
 * serialization. The picture itself lives in the transient Bitmap, which has a getter but no
 * setter in this class. A freshly built User therefore returns null from getFigure, and figureUrl
 * stays the lasting reference to the picture.
 */
package com.dortanor.jianghu.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * The signed-in user, stored in the local User table (keyed by the column userid).
 */
public class User implements Serializable {
    /**
     * The key column; it stays 0 until setUserid is called.
     */
    private int userid;
    private String phoneNum;
    // The server's "code", the seed of the request signature.
    private String timeStamp;
    /**
     * verifyState is an int whose values this class does not define.
     */
    private int verifyState;
    /**
     * level is a float, while exp below is an int.
     */
    private float level;
    /**
     * Written through setEXP, with a capitalised name; there is no getter.
     */
    private int exp;
    /**
     * Gender is kept as free text, not as a code.
     */
    private String gender;
    private String address;
    private String nickyName;
    private String figureUrl;
    /**
     * qqId and tbId hold third-party account ids as strings, readable and writable.
     */
    private String qqId;
    private String tbId;
    private String password;
    /**
     * A date held as text, with a setter only; nothing parses it here.
     */
    private String expiredDate;
    // Not stored and not serialized.
    private transient Bitmap figure;

    /**
     * No-argument constructor, so a User can be built empty and filled field by field.
     */
    public User() {
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getVerifyState() {
        return verifyState;
    }

    public void setVerifyState(int verifyState) {
        this.verifyState = verifyState;
    }

    public float getLevel() {
        return level;
    }

    public void setLevel(float level) {
        this.level = level;
    }

    public void setEXP(int exp) {
        this.exp = exp;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNickyName() {
        return nickyName;
    }

    public void setNickyName(String nickyName) {
        this.nickyName = nickyName;
    }

    public String getFigureUrl() {
        return figureUrl;
    }

    public void setFigureUrl(String figureUrl) {
        this.figureUrl = figureUrl;
    }

    public String getQqId() {
        return qqId;
    }

    public void setQqId(String qqId) {
        this.qqId = qqId;
    }

    public String getTbId() {
        return tbId;
    }

    public void setTbId(String tbId) {
        this.tbId = tbId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public Bitmap getFigure() {
        return figure;
    }
}
