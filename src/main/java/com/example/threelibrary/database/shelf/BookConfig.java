package com.example.threelibrary.database.shelf;

import org.xutils.DbManager;

/**
 * xUtils settings of the SQLite database "book.db" that holds the bookshelf (Book);
 * AppApplication opens it with x.getDb(bookDaoConfig).
 */
public class BookConfig {
    public static DbManager.DaoConfig bookDaoConfig = new DbManager.DaoConfig()
            .setDbName("book.db")
            .setDbVersion(1)
            .setAllowTransaction(true);
}
