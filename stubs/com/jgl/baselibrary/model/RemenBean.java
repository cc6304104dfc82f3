// Stand-in for com.jgl.baselibrary (the app's private base module, not available): its RemenBean.
package com.jgl.baselibrary.model;

import java.util.List;

/**
 * Recommended / hot item (video, audio, article…) as the content endpoints send it: ids (mId,
 * parentMId, vIndex for the episode), title, name, cover, authors, source ("from"), detail type, an
 * online/offline status label, remenType (1001 = ad row), the play id/url (youkuId), the parent's
 * detail and its episode list, and for local m3u8 playback the playlist text and the url rewrite.
 * id is also used locally for an icon resource.
 */
public class RemenBean {
    public int id;
    private String mId;
    private String parentMId;
    private int vIndex;
    private String name;
    private String title;
    private String coverImg;
    private String author;
    private String videoAuthor;
    private String from;
    private String detailType;
    private String status;
    private int remenType;
    private String youkuId;
    private RemenBean parentDetail;
    private List<Item> list;
    private String m3u8Content;
    private String m3u8Tihuan;
    private String m3u8Http;

    public void setId(int id) {
        this.id = id;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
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

    public String getName() {
        return name;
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

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getAuthor() {
        return author;
    }

    public String getVideoAuthor() {
        return videoAuthor;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getDetailType() {
        return detailType;
    }

    public void setDetailType(String detailType) {
        this.detailType = detailType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getRemenType() {
        return remenType;
    }

    public String getYoukuId() {
        return youkuId;
    }

    public void setYoukuId(String youkuId) {
        this.youkuId = youkuId;
    }

    public RemenBean getParentDetail() {
        return parentDetail;
    }

    public List<Item> getList() {
        return list;
    }

    public String getM3u8Content() {
        return m3u8Content;
    }

    public String getM3u8Tihuan() {
        return m3u8Tihuan;
    }

    public String getM3u8Http() {
        return m3u8Http;
    }

    /**
     * One entry of a RemenBean's list (e.g. an episode): title, cover and play url (youkuId); its id,
     * album and place in the album go on to the RemenBean it is opened as (the viewing history keeps them).
     */
    public static class Item {
        public String mId;
        public String parentMId;
        public int vIndex;
        private String title;
        private String coverImg;
        private String youkuId;

        public String getYoukuId() {
            return youkuId;
        }

        public String getTitle() {
            return title;
        }

        public String getCoverImg() {
            return coverImg;
        }
    }

    /**
     * A logo to burn into a downloaded video: its url and its box in percent of the frame
     * (width, height, top, right, left, each 0–100).
     */
    public static class Logo {
        public String logoUrl;
        private double w;
        private double h;
        private double t;
        private double r;
        private double l;

        public double getW() {
            return w;
        }

        public double getH() {
            return h;
        }

        public double getT() {
            return t;
        }

        public double getR() {
            return r;
        }

        public double getL() {
            return l;
        }
    }
}
