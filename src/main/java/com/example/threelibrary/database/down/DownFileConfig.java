package com.example.threelibrary.database.down;

import org.xutils.DbManager;

/**
 * xUtils settings of the SQLite database "downfile.db" that holds downloads (DownFile);
 * AppApplication opens it with x.getDb(downDaoConfig).
 */
public class DownFileConfig {
    public static DbManager.DaoConfig downDaoConfig = new DbManager.DaoConfig()
            .setDbName("downfile.db")
            .setDbVersion(1)
            .setAllowTransaction(true);
}
