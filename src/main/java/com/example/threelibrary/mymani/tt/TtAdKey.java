/*
 * Holds the TouTiao/Pangle ad ids as strings. Each of the seven fields has a setter and no getter,
 * and each setter just overwrites its field, so a field never set stays null.
 */
package com.example.threelibrary.mymani.tt;

/**
 * Ad ids of the TouTiao / Pangle (穿山甲) network, set by the app at startup.
 */
public class TtAdKey {
    /**
     * The fields have no relation to each other; setting one does not fill in or check any other.
     */
    private String toutiaoappId;
    private String toutiaoSplash;
    private String toutiaoBanner;
    private String toutiaoLittleBanner;
    private String toutiaoHaokanRecomment;
    private String toutiaoVideoEndAd;
    private String toutiaoChapingFull;

    /**
     * Stores the argument unchanged; passing null or an empty string is accepted.
     */
    public void setToutiaoappId(String toutiaoappId) {
        this.toutiaoappId = toutiaoappId;
    }

    public void setToutiaoSplash(String toutiaoSplash) {
        this.toutiaoSplash = toutiaoSplash;
    }

    public void setToutiaoBanner(String toutiaoBanner) {
        this.toutiaoBanner = toutiaoBanner;
    }

    public void setToutiaoLittleBanner(String toutiaoLittleBanner) {
        this.toutiaoLittleBanner = toutiaoLittleBanner;
    }

    public void setToutiaoHaokanRecomment(String toutiaoHaokanRecomment) {
        this.toutiaoHaokanRecomment = toutiaoHaokanRecomment;
    }

    public void setToutiaoVideoEndAd(String toutiaoVideoEndAd) {
        this.toutiaoVideoEndAd = toutiaoVideoEndAd;
    }

    public void setToutiaoChapingFull(String toutiaoChapingFull) {
        this.toutiaoChapingFull = toutiaoChapingFull;
    }
}
