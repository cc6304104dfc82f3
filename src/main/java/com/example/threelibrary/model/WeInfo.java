/*
 * Holds WeChat sign-in values as strings; each setter stores its argument unchanged and each
 * getter returns the stored value, so unset fields stay null. There are eleven fields, and gender
 * is text too, not a number.
 */
package com.example.threelibrary.model;

/**
 * WeChat account data from WeChat sign-in, sent on to the server to log in or bind.
 */
public class WeInfo {
    private String openid;
    private String unionid;
    private String userID;
    private String token;
    private String refresh_token;
    private String icon;
    private String nickname;
    private String gender;
    private String country;
    private String province;
    private String city;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    /**
     * userID, token and refresh_token have setters but no getters, so this class offers no way to
     * read those three values back.
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Gender is stored as whatever string is given; no mapping to codes happens here.
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
