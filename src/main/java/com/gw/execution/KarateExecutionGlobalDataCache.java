/*
 * Wraps one static key-value map in a lazily created instance shared by all threads. setValue
 * stores a value, and getValue reads one, raising an error when the map is empty or lacks the key.
 */
package com.gw.execution;

import gw.gtapi.util.KarateJavaWrapper;

import java.util.HashMap;
import java.util.Map;

public class KarateExecutionGlobalDataCache {

    /**
     * Created by the constructor, which get runs once, so the map exists from the first get onward
     * and is not thread-local, unlike GatlingDataContainer.
     */
    private static Map<String, Object> cache;
    private static KarateExecutionGlobalDataCache globalDataCache;

    private KarateExecutionGlobalDataCache() {
        cache = new HashMap<>();
    }

    public static KarateExecutionGlobalDataCache get() {
        if (globalDataCache == null) {
            globalDataCache = new KarateExecutionGlobalDataCache();
        }
        return globalDataCache;
    }

    public void setValue(String key, Object value) {
        cache.put(key, value);
    }

    /**
     * A key stored with a null value passes both checks and returns null.
     */
    public Object getValue(String key) {
        return KarateJavaWrapper.runWithErrorHandling(() -> {
            // The exceptions are thrown inside the lambda given to runWithErrorHandling, not
            // directly to the caller.
            if (cache.isEmpty()) {
                throw new RuntimeException("KarateExecutionGlobalDataCache.getValue():  Cannot retrieve global data " +
                        "cache value for key '" + key + "'.  The global data cache is empty.");
            }

            if (!cache.containsKey(key)) {
                throw new RuntimeException("KarateExecutionGlobalDataCache.getValue():  Cannot retrieve global data " +
                        "cache value for key '" + key + "'.  This key does not exists.");
            }

            return cache.get(key);
        });
    }

}
