/*
 * In-memory key/value cache with per-entry expiry times; every method synchronizes on the instance
 * so the two maps change together.
 */
package ru.evvalin.archmage.android.app;

import java.util.Date;
import java.util.HashMap;

public class SimpleCacheImplementation {
    private HashMap<String, Date> cacheDate = new HashMap<String, Date>();
    private HashMap<String, Object> cacheData = new HashMap<String, Object>();

    /**
     * forTime is in seconds, so 30 sets an expiry 30000 ms ahead. Zero or less removes any expiry,
     * and getObject then returns null for that key because it needs entries in both maps.
     */
    public synchronized void storeInCache(String key, Object data, int forTime) {
        if (forTime > 0) {
            cacheDate.put(key, new Date(System.currentTimeMillis() + (forTime * 1000)));
        } else {
            cacheDate.remove(key);
        }
        cacheData.put(key, data);
    }

    public synchronized Object getObject(String key) {
        Object object = null;
        //check in cache
        if (cacheData.containsKey(key) && cacheDate.containsKey(key)) {
            Date check = cacheDate.get(key);
            // Expired entries are removed lazily, on the first lookup after their time has passed.
            // An expiry exactly equal to now still returns the data.
            if (check.before(new Date())) {
                cacheDate.remove(key);
                cacheData.remove(key);
            } else {
                object = cacheData.get(key);
            }
        }
        return object;
    }

    public synchronized void clear() {
        cacheDate.clear();
        cacheData.clear();
    }
}
