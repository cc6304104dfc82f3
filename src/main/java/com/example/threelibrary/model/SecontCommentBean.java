package com.example.threelibrary.model;

/**
 * Reply inside a comment: id, author (uuid, nickname), text, the comment it belongs to
 * (parentMId) and, for a reply to another reply, that reply's id and author (toId, toUuid).
 */
public class SecontCommentBean {
    private int id;
    private String uuid;
    private String nickname;
    private String content;
    private String parentMId;
    private int toId;
    private String toUuid;

    public int getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getParentMId() {
        return parentMId;
    }

    public void setParentMId(String parentMId) {
        this.parentMId = parentMId;
    }

    public int getToId() {
        return toId;
    }

    public void setToId(int toId) {
        this.toId = toId;
    }

    public String getToUuid() {
        return toUuid;
    }

    public void setToUuid(String toUuid) {
        this.toUuid = toUuid;
    }
}
