package beldetia.jchem.db.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The caches of this JVM by key (repository id and table name).
 */
public final class CachePool {

    private static final CachePool INSTANCE = new CachePool();

    private final Map<String, JChemCache<?>> caches = new ConcurrentHashMap<String, JChemCache<?>>();

    private CachePool() {
    }

    public static CachePool getInstance() {
        return INSTANCE;
    }

    /** The cache of the key, or null. */
    public JChemCache<?> getCache(String key) {
        return caches.get(key);
    }

    public void put(String key, JChemCache<?> cache) {
        caches.put(key, cache);
    }

    /** The estimated size of all caches in bytes. */
    public long getTotalCacheSize() {
        long size = 0;
        for (JChemCache<?> c : caches.values()) {
            size += c.getEstimatedSize();
        }
        return size;
    }
}
