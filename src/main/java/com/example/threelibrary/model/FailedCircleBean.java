package com.example.threelibrary.model;

/**
 * Draft of a circle post whose upload failed, kept (as JSON) so it can be retried: local picture
 * paths, already uploaded Qiniu URLs (comma-joined), upload percent, text, tags and ids.
 */
public class FailedCircleBean {
    private String uploadPicsUrl;
    private String qiniuPicsUrl;
    private int percent;
    private String content;
    private String selectTags;
    private String cids;
    private String kids;
    private String type;

    public void setUploadPicsUrl(String uploadPicsUrl) {
        this.uploadPicsUrl = uploadPicsUrl;
    }

    public void setQiniuPicsUrl(String qiniuPicsUrl) {
        this.qiniuPicsUrl = qiniuPicsUrl;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSelectTags(String selectTags) {
        this.selectTags = selectTags;
    }

    public void setCids(String cids) {
        this.cids = cids;
    }

    public void setKids(String kids) {
        this.kids = kids;
    }

    public void setType(String type) {
        this.type = type;
    }
}
