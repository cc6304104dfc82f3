package com.example.threelibrary.model;

/**
 * Circle (folder / album) being created: owner uuid and description.
 */
public class Quanzi {
    private String uid;
    private String summary;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
