package com.example.threelibrary.model;

/**
 * Build-time feature switches read once at startup (TrStatic.readBuildConfig): which optional
 * SDKs and players are present, and the developer host ip used in debug builds.
 */
public class BuildConfigBean {
    public boolean hasAriaDown;
    public boolean hasRFFpmeg;
    public boolean hasExo2;
    public boolean hasGaodeMap;
    public boolean justLocation;
    public boolean hasGuangdiantong;
    public boolean hasChuanshanjia;
    public boolean hasBaiqingteng;
    private String ip;

    public boolean isHasAriaDown() {
        return hasAriaDown;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
