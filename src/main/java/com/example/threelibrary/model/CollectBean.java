package com.example.threelibrary.model;

/**
 * Favourite: what is collected (collectType: 1/1001 video, 2, 3 article, 4 audio, 26 photo; collectId,
 * parentMId, vIndex, detailType), how it is shown (title, summary, coverImg, playUrl), the request
 * status (1 add, 2 remove), the toast shown on success, and the list's selection state.
 * TrStatic.collect turns its properties into request parameters with fastjson, so every field has a
 * getter and a setter.
 */
public class CollectBean {
    private String collectId;
    private int collectType;
    private String parentMId;
    private int vIndex;
    private String detailType;
    private String title;
    private String summary;
    private String coverImg;
    private String playUrl;
    private int status;
    private String toastMsg;
    private boolean selected;

    public String getCollectId() {
        return collectId;
    }

    public void setCollectId(String collectId) {
        this.collectId = collectId;
    }

    public int getCollectType() {
        return collectType;
    }

    public void setCollectType(int collectType) {
        this.collectType = collectType;
    }

    public String getParentMId() {
        return parentMId;
    }

    public void setParentMId(String parentMId) {
        this.parentMId = parentMId;
    }

    public int getvIndex() {
        return vIndex;
    }

    public void setvIndex(int vIndex) {
        this.vIndex = vIndex;
    }

    public String getDetailType() {
        return detailType;
    }

    public void setDetailType(String detailType) {
        this.detailType = detailType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getToastMsg() {
        return toastMsg;
    }

    public void setToastMsg(String toastMsg) {
        this.toastMsg = toastMsg;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
