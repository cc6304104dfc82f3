/*
 * Flat record holding the fields that any kind of post may need; a given stype fills only some of
 * them, and the rest stay null, 0 or false. Because the class is Serializable, its List fields and
 * the Photo elements in them must be serializable too. Only nickname, avatar, likes_total and
 * islike have setters, so only these can be changed after the post is loaded; the other fields are
 * read-only here.
 */
package com.example.threelibrary.model;

import java.io.Serializable;
import java.util.List;

/**
 * One post of the square (community feed): author, text, creation time in ms, post type (stype:
 * 1 video, 3 images, 4 album, 5 forwarded article, other plain text), images, counters, and the
 * village/album/article/category it links to.
 */
public class SquareBean implements Serializable {
    private int id;
    private String mId;
    private String uid;
    private String nickname;
    private String avatar;
    private String summary;
    private long createTime;
    private int stype;
    /**
     * These are image strings, kept apart from photos, which holds Photo objects with their own
     * flags; the getter is spelled getSImages.
     */
    private List<String> sImages;
    private List<Photo> photos;
    private String cover;
    private String videoUrl;
    /**
     * Counters are ints. discuss_total has no setter here while likes_total does, so only the like
     * count can be changed locally.
     */
    private int discuss_total;
    private int likes_total;
    /**
     * islike is an int, not a boolean. Nothing here ties it to likes_total, so code that toggles a
     * like must update both.
     */
    private int islike;
    /**
     * The address group holds the text, the linked village id and that village's image.
     */
    private String address;
    private String addressCunMId;
    private String addressImgUrl;
    private int app;
    private String secondCategoryMId;
    private String secondCategoryName;
    private String secondCategoryCoverImg;
    /**
     * Public unlike the fields around it, yet also read through getCunMsg.
     */
    public String cunMsg;
    private String cunMId;
    private String albumMsg;
    private String albumMId;
    private int albumFun;
    private String albumCunId;
    /**
     * These are the forwarded-article fields. Their getters copy the snake_case names exactly, so
     * renaming a field means renaming its getter as well.
     */
    private String article_title;
    private String article_des;
    private String article_coverImg;
    private int article_articleType;
    private String articleMId;

    public int getId() {
        return id;
    }

    public String getmId() {
        return mId;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSummary() {
        return summary;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getStype() {
        return stype;
    }

    public List<String> getSImages() {
        return sImages;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public String getCover() {
        return cover;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getDiscuss_total() {
        return discuss_total;
    }

    public int getLikes_total() {
        return likes_total;
    }

    public void setLikes_total(int likes_total) {
        this.likes_total = likes_total;
    }

    public int getIslike() {
        return islike;
    }

    public void setIslike(int islike) {
        this.islike = islike;
    }

    public String getAddress() {
        return address;
    }

    public String getAddressCunMId() {
        return addressCunMId;
    }

    public String getAddressImgUrl() {
        return addressImgUrl;
    }

    public int getApp() {
        return app;
    }

    public String getSecondCategoryMId() {
        return secondCategoryMId;
    }

    public String getSecondCategoryName() {
        return secondCategoryName;
    }

    public String getSecondCategoryCoverImg() {
        return secondCategoryCoverImg;
    }

    public String getCunMsg() {
        return cunMsg;
    }

    public String getCunMId() {
        return cunMId;
    }

    public String getAlbumMsg() {
        return albumMsg;
    }

    public String getAlbumMId() {
        return albumMId;
    }

    public int getAlbumFun() {
        return albumFun;
    }

    public String getAlbumCunId() {
        return albumCunId;
    }

    public String getArticle_title() {
        return article_title;
    }

    public String getArticle_des() {
        return article_des;
    }

    public String getArticle_coverImg() {
        return article_coverImg;
    }

    public int getArticle_articleType() {
        return article_articleType;
    }

    public String getArticleMId() {
        return articleMId;
    }
}
