package com.example.threelibrary.model;

/**
 * App update offer (appUpdate): whether there is one and whether it is forced, the version code,
 * download url, title and text.
 */
public class UpdateBean {
    private boolean canUpdate;
    private boolean force;
    private int version;
    private String appUrl;
    private String title;
    private String content;

    public boolean isCanUpdate() {
        return canUpdate;
    }

    public boolean isForce() {
        return force;
    }

    public int getVersion() {
        return version;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
