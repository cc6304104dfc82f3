package com.example.threelibrary.model;

/**
 * E-book of a list (tag list, search, book sheet): id, title, intro text, cover and the source it
 * comes from (fromWhere, passed on when the book is opened).
 */
public class BookInfo {
    private String mId;
    private String title;
    private String content;
    private String coverImg;
    private String fromWhere;

    public String getmId() {
        return mId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getFromWhere() {
        return fromWhere;
    }
}
