package com.example.threelibrary.model;

/**
 * Banner / menu / category item: title, cover image, what it opens (contentType "video" plays
 * resultJson, other types start the page described by bundleExtra), its id and, where it stands
 * for a village, that village's mId.
 */
public class LunBoItemBean {
    private String mId;
    private String title;
    private String coverImg;
    private String summary;
    private String contentType;
    private String bundleExtra;
    private String resultJson;
    private String cunMId;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getSummary() {
        return summary;
    }

    public String getContentType() {
        return contentType;
    }

    public String getBundleExtra() {
        return bundleExtra;
    }

    public String getResultJson() {
        return resultJson;
    }

    public String getCunMId() {
        return cunMId;
    }

    public void setCunMId(String cunMId) {
        this.cunMId = cunMId;
    }
}
