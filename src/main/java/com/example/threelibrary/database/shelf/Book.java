package com.example.threelibrary.database.shelf;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Row of the xUtils "book" table (bookshelf and last read chapter). path_md5, md5 of the book mId
 * plus the user's uuid, is the primary key and is not generated. on_shelf 1 shows the book on the
 * shelf; body_result keeps the book detail as JSON; times are in seconds.
 */
@Table(name = "book")
public class Book implements Serializable {
    @Column(name = "path_md5", isId = true, autoGen = false)
    public String path_md5;
    @Column(name = "book_mId")
    public String book_mId;
    @Column(name = "uuid")
    public String uuid;
    @Column(name = "title")
    public String title;
    @Column(name = "img_url")
    public String img_url;
    @Column(name = "chapter")
    public String chapter;
    @Column(name = "url")
    public String url;
    @Column(name = "from_where")
    public String from_where;
    @Column(name = "body_result")
    public String body_result;
    @Column(name = "on_shelf")
    public int on_shelf;
    @Column(name = "created_at")
    public int created_at;
    @Column(name = "updated_at")
    public int updated_at;

    public String getBook_mId() {
        return book_mId;
    }

    public String getFrom_where() {
        return from_where;
    }
}
