package com.example.threelibrary.database.location;

import org.xutils.DbManager;

/**
 * xUtils settings of the SQLite database "location.db" that holds location data;
 * AppApplication opens it with x.getDb(dlocationDaoConfig).
 */
public class DLocationConfig {
    public static DbManager.DaoConfig dlocationDaoConfig = new DbManager.DaoConfig()
            .setDbName("location.db")
            .setDbVersion(1)
            .setAllowTransaction(true);
}
