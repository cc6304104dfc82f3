package com.example.threelibrary.model;

import java.util.List;

/**
 * Video address lookup result for a web page video: the title and the play urls (url_info).
 */
public class WeVideoModel {
    private String title;
    private List<UrlInfoBean> url_info;

    public String getTitle() {
        return title;
    }

    public List<UrlInfoBean> getUrl_info() {
        return url_info;
    }

    /**
     * One play address of the video.
     */
    public static class UrlInfoBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
