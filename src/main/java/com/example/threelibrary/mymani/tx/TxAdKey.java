/*
 * Holds the Tencent GDT ad ids as strings. Each of the seven fields has a setter and no getter,
 * and each setter overwrites its field unchanged, so a field never set stays null.
 */
package com.example.threelibrary.mymani.tx;

/**
 * Ad ids of the Tencent GDT (广点通) network, set by the app at startup.
 */
public class TxAdKey {
    /**
     * The two video position ids, tengxunVideoPosID and tengxunVideoPosID_H, are separate fields;
     * neither one falls back to the other.
     */
    private String tengxunAdAPPID;
    private String tengxunSplashPosID;
    private String tengxunVideoPosID;
    private String tengxunVideoPosID_H;
    private String tengxunVideoStart_Hokan;
    private String tengxunVideoEnd_Hokan;
    private String tengxunChapingFull;

    /**
     * Stores the argument as given; nothing here checks whether it is null or empty.
     */
    public void setTengxunAdAPPID(String tengxunAdAPPID) {
        this.tengxunAdAPPID = tengxunAdAPPID;
    }

    public void setTengxunSplashPosID(String tengxunSplashPosID) {
        this.tengxunSplashPosID = tengxunSplashPosID;
    }

    public void setTengxunVideoPosID(String tengxunVideoPosID) {
        this.tengxunVideoPosID = tengxunVideoPosID;
    }

    public void setTengxunVideoPosID_H(String tengxunVideoPosID_H) {
        this.tengxunVideoPosID_H = tengxunVideoPosID_H;
    }

    public void setTengxunVideoStart_Hokan(String tengxunVideoStart_Hokan) {
        this.tengxunVideoStart_Hokan = tengxunVideoStart_Hokan;
    }

    public void setTengxunVideoEnd_Hokan(String tengxunVideoEnd_Hokan) {
        this.tengxunVideoEnd_Hokan = tengxunVideoEnd_Hokan;
    }

    public void setTengxunChapingFull(String tengxunChapingFull) {
        this.tengxunChapingFull = tengxunChapingFull;
    }
}
