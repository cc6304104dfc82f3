/*
 * A plain holder with no logic: values arrive only through setters or direct assignment, and any
 * field never set keeps the Java default, 0 for the ints and null for the strings. Some values
 * have only a setter in this class and some only a getter.
 */
package com.example.threelibrary.model;

/**
 * Remote app configuration returned by getNewConfig / refreshConfig (the "data" object). The
 * application also builds a default one at startup before any response arrives.
 */
public class Config {
    /**
     * Public and without accessors, so callers read and assign it directly.
     */
    public int huiSDKBanner;
    public int selfUpdate;
    private String adType;
    private int txShouPingAD;
    private int txShiPinAD;
    /**
     * Three limits with no bounds check and no unit given here; 0 or a negative value is kept as
     * it is.
     */
    private int maxTaskNum;
    private int maxSpeed;
    private int maxTsNum;
    private int zhifubaoState;
    private String zhifubaoContent;
    /**
     * Its unit is not fixed by this class.
     */
    private int cachedTime;
    private int urlType;
    private int reviewed;

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public int getTxShouPingAD() {
        return txShouPingAD;
    }

    public void setTxShouPingAD(int txShouPingAD) {
        this.txShouPingAD = txShouPingAD;
    }

    public void setTxShiPinAD(int txShiPinAD) {
        this.txShiPinAD = txShiPinAD;
    }

    public int getMaxTaskNum() {
        return maxTaskNum;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public int getMaxTsNum() {
        return maxTsNum;
    }

    public void setZhifubaoState(int zhifubaoState) {
        this.zhifubaoState = zhifubaoState;
    }

    public void setZhifubaoContent(String zhifubaoContent) {
        this.zhifubaoContent = zhifubaoContent;
    }

    public int getCachedTime() {
        return cachedTime;
    }

    public void setCachedTime(int cachedTime) {
        this.cachedTime = cachedTime;
    }

    public void setUrlType(int urlType) {
        this.urlType = urlType;
    }

    public void setReviewed(int reviewed) {
        this.reviewed = reviewed;
    }
}
