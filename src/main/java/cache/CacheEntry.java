package cache;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One key/value row of the HttpHelper store (cached responses, drafts, flags). The key is the
 * primary key, so saving under a key that exists replaces its value.
 */
@Table(name = "cache_entry")
public class CacheEntry {
    @Column(name = "cache_key", isId = true, autoGen = false)
    private String key;
    @Column(name = "cache_value")
    private String value;
    // Time of the last save, in ms.
    @Column(name = "saved_at")
    private long savedAt;

    // xUtils builds rows through the no-argument constructor.
    public CacheEntry() {
    }

    public CacheEntry(String key, String value) {
        this.key = key;
        this.value = value;
        this.savedAt = System.currentTimeMillis();
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public long getSavedAt() {
        return savedAt;
    }
}
