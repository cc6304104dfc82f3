package com.example.threelibrary.model;

/**
 * Media handed to a DLNA renderer for casting.
 */
public class CastObject {

    /**
     * A video to cast: its url, an id and the title shown on the renderer.
     */
    public static class CastVideo {
        private final String url;
        private final String id;
        private final String name;

        private CastVideo(String url, String id, String name) {
            this.url = url;
            this.id = id;
            this.name = name;
        }

        public static CastVideo newInstance(String url, String id, String name) {
            return new CastVideo(url, id, name);
        }

        public String getUrl() {
            return url;
        }
    }
}
