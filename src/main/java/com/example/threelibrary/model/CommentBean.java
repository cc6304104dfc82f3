package com.example.threelibrary.model;

import java.util.List;

/**
 * Comment under a post or article: author (uuid, nickname, avatar), text, times (created_at text,
 * createTime ms), likes and whether the user liked it, whether it may be deleted, and the replies
 * (secontList).
 */
public class CommentBean {
    private int id;
    private String mId;
    private String uuid;
    private String nickname;
    private String avatar;
    private String content;
    private String created_at;
    private long createTime;
    private int likes;
    private int islike;
    private boolean canDel;
    private List<SecontCommentBean> secontList;

    public int getId() {
        return id;
    }

    public String getmId() {
        return mId;
    }

    public String getUuid() {
        return uuid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getIslike() {
        return islike;
    }

    public void setIslike(int islike) {
        this.islike = islike;
    }

    public boolean isCanDel() {
        return canDel;
    }

    public List<SecontCommentBean> getSecontList() {
        return secontList;
    }
}
