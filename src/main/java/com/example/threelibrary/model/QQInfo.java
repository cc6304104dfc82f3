/*
 * Plain holder of six strings with no checks; values are copied in through setters and read back
 * through the getters the class has.
 */
package com.example.threelibrary.model;

/**
 * QQ account data from QQ sign-in, sent on to the server to log in or bind.
 */
public class QQInfo {
    /**
     * The account id string is stored without trimming or validation.
     */
    private String userID;
    /**
     * unionid and token have setters but no getters in this class.
     */
    private String unionid;
    private String icon;
    private String nickname;
    private String token;
    /**
     * Gender is kept as text, and this class maps it to no code.
     */
    private String gender;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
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

    public void setToken(String token) {
        this.token = token;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
