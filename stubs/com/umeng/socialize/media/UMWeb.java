/*
 * Stand-in for UMeng Share (com.umeng.socialize), not the real library: a web page to share
 * (url, title, description, thumbnail); its text is what ShareAction sends.
 */
package com.umeng.socialize.media;

public class UMWeb {
    private final String url;
    private String title;
    private String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
    }

    @Override
    public String toString() {
        return title + "\n" + description + "\n" + url;
    }
}
