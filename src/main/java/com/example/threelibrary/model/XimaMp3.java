/*
 * A plain track record: each getter returns its field as stored and each setter overwrites it,
 * with no checks or derived values. Strings stay null and numbers stay 0 or false until they are
 * set. playUrl64 and playUrl64Temp are independent fields, and nothing here picks one over the
 * other.
 */
package com.example.threelibrary.model;

/**
 * One audio track of a list or of the player queue: ids, title/name, stream url (playUrl64, with
 * playUrl64Temp as fallback), covers, duration in seconds, play count, creation time, type codes,
 * source, comment page and the per-track permissions (mp3Info). selected and hasDown are list state.
 * The play queue is cached with fastjson, so every field has a getter and a setter.
 */
public class XimaMp3 {
    private String mId;
    /**
     * title is public and also has accessors, so direct writes and setTitle change the same field;
     * it is separate from name, and neither one fills in the other.
     */
    public String title;
    private String name;
    private String playUrl64;
    /**
     * Nothing in this class copies this value into playUrl64 when that field is empty; any
     * fallback between the two is left to whoever reads them.
     */
    private String playUrl64Temp;
    private String coverLarge;
    private String coverMiddle;
    /**
     * duration and playtimes are plain ints with no range check; a track sent without them reads
     * as 0.
     */
    private int duration;
    private int playtimes;
    private String createdAt;
    private int mp3Type;
    private int fun;
    private String detailType;
    private String fromWhere;
    private String commentWebUrl;
    /**
     * mp3Info starts null, so a caller must check it before reading permissions; the setter stores
     * the given object itself, not a copy.
     */
    private Mp3Info mp3Info;
    /**
     * selected and hasDown both start false and change only through their setters.
     */
    private boolean selected;
    private boolean hasDown;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlayUrl64() {
        return playUrl64;
    }

    public void setPlayUrl64(String playUrl64) {
        this.playUrl64 = playUrl64;
    }

    public String getPlayUrl64Temp() {
        return playUrl64Temp;
    }

    public void setPlayUrl64Temp(String playUrl64Temp) {
        this.playUrl64Temp = playUrl64Temp;
    }

    public String getCoverLarge() {
        return coverLarge;
    }

    public void setCoverLarge(String coverLarge) {
        this.coverLarge = coverLarge;
    }

    public String getCoverMiddle() {
        return coverMiddle;
    }

    public void setCoverMiddle(String coverMiddle) {
        this.coverMiddle = coverMiddle;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPlaytimes() {
        return playtimes;
    }

    public void setPlaytimes(int playtimes) {
        this.playtimes = playtimes;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getMp3Type() {
        return mp3Type;
    }

    public void setMp3Type(int mp3Type) {
        this.mp3Type = mp3Type;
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

    public String getFromWhere() {
        return fromWhere;
    }

    public void setFromWhere(String fromWhere) {
        this.fromWhere = fromWhere;
    }

    public String getCommentWebUrl() {
        return commentWebUrl;
    }

    public void setCommentWebUrl(String commentWebUrl) {
        this.commentWebUrl = commentWebUrl;
    }

    public Mp3Info getMp3Info() {
        return mp3Info;
    }

    public void setMp3Info(Mp3Info mp3Info) {
        this.mp3Info = mp3Info;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHasDown() {
        return hasDown;
    }

    public void setHasDown(boolean hasDown) {
        this.hasDown = hasDown;
    }
}
