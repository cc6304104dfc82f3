package com.example.threelibrary.model;

/**
 * Usage statistics snapshot taken when the app goes to the background: device token, channel id
 * and code, traffic bytes, traffic while online and online time in seconds.
 */
public class TongjiBean {
    private String deviceToken;
    private int i;
    private String l;
    private long l_online;
    private String o;
    private int onlineTime;

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setI(int i) {
        this.i = i;
    }

    public void setL(String l) {
        this.l = l;
    }

    public void setL_online(long l_online) {
        this.l_online = l_online;
    }

    public void setO(String o) {
        this.o = o;
    }

    public void setOnlineTime(int onlineTime) {
        this.onlineTime = onlineTime;
    }
}
