// Stand-in for com.jgl.baselibrary (the app's private base module, not available): its ShareInfo.
package com.jgl.baselibrary.model;

/**
 * What to share: title, summary, image, link, base64 image data, and the content it stands for
 * (mId, fun, detailType), plus whether sharing to the in-app circle is offered. Its properties are
 * sent as request parameters through fastjson, so every field has a getter and a setter.
 */
public class ShareInfo {
    private String mId;
    private int fun;
    private String detailType;
    private String title;
    private String summary;
    private String imgUrl;
    private String shareUrl;
    private String dataBase64Str;
    private boolean canShareQuanzi;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public int getFun() {
        return fun;
    }

    public void setFun(int fun) {
        this.fun = fun;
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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getDataBase64Str() {
        return dataBase64Str;
    }

    public void setDataBase64Str(String dataBase64Str) {
        this.dataBase64Str = dataBase64Str;
    }

    public boolean isCanShareQuanzi() {
        return canShareQuanzi;
    }

    public void setCanShareQuanzi(boolean canShareQuanzi) {
        this.canShareQuanzi = canShareQuanzi;
    }

    /**
     * detailType as a number (e.g. 10001), or 0 when it is not a number.
     */
    public int getDetailTypeInt() {
        try {
            return Integer.parseInt(detailType);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
