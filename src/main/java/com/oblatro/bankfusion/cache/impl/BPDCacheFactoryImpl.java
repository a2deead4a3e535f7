package com.oblatro.bankfusion.cache.impl;

import com.fennomex.bankfusion.utils.Tracer;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The designer's cache of what it reads from the server (published steps, features, business
 * objects, microflows, the list of UDF-enabled BOs). Entries are kept per cache name and key; the
 * publish actions remove the entry of what they publish.
 * <p>
 * Caching can be switched off while many files are processed in one run: each cache then holds only
 * its latest entry, so memory stays bounded while a value put for the current file can still be
 * read back; switching it on again keeps collecting entries.
 */
public final class BPDCacheFactoryImpl {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final Log LOG = LogFactory.getLog(BPDCacheFactoryImpl.class.getName());

    /** Cache of published microflows, keyed by microflow id. */
    public static final String MICROFLOW_CACHE = "MicroflowCacheKey";

    /** Cache of published steps, keyed by step id. */
    public static final String STEP_CACHE = "StepCacheKey";

    /** Cache of published features, keyed by feature name. */
    public static final String FEATURE_CACHE = "FeatureCacheKey";

    /** Cache of published business objects, keyed by BO name. */
    public static final String BO_CACHE = "BOCacheKey";

    private static final BPDCacheFactoryImpl INSTANCE = new BPDCacheFactoryImpl();

    /** cache name to (key to value) */
    private final Map<String, Map<String, Object>> caches = new HashMap<String, Map<String, Object>>();

    private boolean cachingEnabled = true;

    private BPDCacheFactoryImpl() {
    }

    /**
     * @return the designer's cache
     */
    public static BPDCacheFactoryImpl getInstance() {
        return INSTANCE;
    }

    /**
     * @param key the key of the entry
     * @param cacheName the cache holding it
     * @return the cached value, or null when there is none
     */
    public synchronized Object cacheGet(String key, String cacheName) {
        Map<String, Object> cache = caches.get(cacheName);
        return cache == null ? null : cache.get(key);
    }

    /**
     * Stores a value; while caching is off the cache keeps only this entry.
     *
     * @param key the key of the entry
     * @param cacheName the cache to hold it
     * @param value the value; null removes the entry
     */
    public synchronized void cachePut(String key, String cacheName, Object value) {
        if (value == null) {
            cacheRemove(key, cacheName);
            return;
        }
        Map<String, Object> cache = caches.get(cacheName);
        if (cache == null) {
            cache = new HashMap<String, Object>();
            caches.put(cacheName, cache);
        } else if (!cachingEnabled) {
            cache.clear();
        }
        cache.put(key, value);
    }

    /**
     * Drops an entry, e.g. after its resource was published again.
     *
     * @param key the key of the entry
     * @param cacheName the cache holding it
     */
    public synchronized void cacheRemove(String key, String cacheName) {
        Map<String, Object> cache = caches.get(cacheName);
        if (cache != null && cache.remove(key) != null && LOG.isDebugEnabled()) {
            LOG.debug("Removed " + key + " from " + cacheName);
        }
    }

    /**
     * Switches caching off: every cache is emptied and from now on keeps only its latest entry.
     */
    public synchronized void disableCaching() {
        cachingEnabled = false;
        for (Map<String, Object> cache : caches.values()) {
            cache.clear();
        }
    }

    /**
     * Switches caching on again.
     */
    public synchronized void enableCaching() {
        cachingEnabled = true;
    }
}
