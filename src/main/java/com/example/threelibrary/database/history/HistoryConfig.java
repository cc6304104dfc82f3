package com.example.threelibrary.database.history;

import org.xutils.DbManager;

/**
 * xUtils settings of the SQLite database "history.db" that holds the play / watch / read history (History);
 * AppApplication opens it with x.getDb(historyDaoConfig).
 */
public class HistoryConfig {
    public static DbManager.DaoConfig historyDaoConfig = new DbManager.DaoConfig()
            .setDbName("history.db")
            .setDbVersion(1)
            .setAllowTransaction(true);
}
