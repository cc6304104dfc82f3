package httpclient;

import android.content.Context;

import cache.CacheEntry;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Key/value store kept in an xUtils database: the cached copies of GET responses that
 * TrStatic.requestGet hands out first, TrStatic's cache values, the failed-post draft and the
 * privacy flag "friendsMessage". AppApplication creates it after xUtils is initialised.
 */
public class HttpHelper {
    private final DbManager db;

    public HttpHelper(Context context) {
        this(context, "http_cache.db");
    }

    protected HttpHelper(Context context, String dbName) {
        DbManager.DaoConfig config = new DbManager.DaoConfig()
                .setDbName(dbName)
                .setDbDir(context.getDatabasePath(dbName).getParentFile())
                .setDbVersion(1);
        try {
            db = x.getDb(config);
        } catch (DbException e) {
            throw new IllegalStateException("cache database " + dbName + " cannot be opened", e);
        }
    }

    /**
     * The value saved under key, or null when there is none (or the store cannot be read).
     */
    public String get(String key) {
        if (key == null) {
            return null;
        }
        try {
            CacheEntry entry = db.findById(CacheEntry.class, key);
            return entry == null ? null : entry.getValue();
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves the entry, replacing any value under the same key.
     */
    public void save(CacheEntry entry) {
        try {
            db.saveOrUpdate(entry);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the entries whose key starts with keyPrefix and that were saved before time (ms).
     */
    public void removeOlderThan(String keyPrefix, long time) {
        try {
            db.delete(CacheEntry.class, WhereBuilder.b("cache_key", "LIKE", keyPrefix + "%").and("saved_at", "<", time));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void remove(String key) {
        try {
            db.deleteById(CacheEntry.class, key);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
