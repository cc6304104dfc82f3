/*
 * Holds one picture's data and five independent boolean flags, all false until set. It implements
 * Serializable, which lets SquareBean, itself Serializable, carry a list of photos.
 */
package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * One picture of a post, album or collection: image url, id, caption, creation time (ms) and the
 * flags that decide which actions the viewer offers.
 */
public class Photo implements Serializable {
    private String mId;
    private String imgUrl;
    private String summary;
    /**
     * Stored as a long because millisecond times overflow an int after about 24.8 days.
     */
    private long createTime;
    /**
     * canCollect and canUnCollect are separate flags, and nothing here keeps them opposite, so
     * both may be true or both may be false.
     */
    private boolean canCollect;
    private boolean canUnCollect;
    private boolean canDel;
    /**
     * Unlike the can flags, this one has a negative sense: its default of false leaves downloads
     * not disabled.
     */
    private boolean disableDown;
    /**
     * Only a setter exists here, and no getter reads it back.
     */
    private boolean justPreview;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSummary() {
        return summary;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isCanCollect() {
        return canCollect;
    }

    public void setCanCollect(boolean canCollect) {
        this.canCollect = canCollect;
    }

    public boolean isCanUnCollect() {
        return canUnCollect;
    }

    public void setCanUnCollect(boolean canUnCollect) {
        this.canUnCollect = canUnCollect;
    }

    public boolean isCanDel() {
        return canDel;
    }

    public void setCanDel(boolean canDel) {
        this.canDel = canDel;
    }

    public boolean isDisableDown() {
        return disableDown;
    }

    public void setDisableDown(boolean disableDown) {
        this.disableDown = disableDown;
    }

    public void setJustPreview(boolean justPreview) {
        this.justPreview = justPreview;
    }
}
