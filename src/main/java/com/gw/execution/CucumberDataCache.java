/*
 * Holds one map of named values, shared by every caller and thread. put and putAll fill it, get
 * exposes the map itself, and getValue reads one key and raises an error when the map is empty or
 * lacks the key.
 */
package com.gw.execution;

import gw.gtapi.util.KarateJavaWrapper;

import java.util.HashMap;
import java.util.Map;

public class CucumberDataCache {

    private static final Map<String, Object> cache = new HashMap<>();

    public static void put(String key, Object value) {
        cache.put(key, value);
    }

    public static void putAll(Map<String, Object> map) {
        cache.putAll(map);
    }

    /**
     * Returns the live map rather than a copy, so changes made through it change the cache.
     */
    public static Map<String, Object> get() {
        return cache;
    }

    public static boolean isEmpty() {
        return cache.isEmpty();
    }

    public static boolean containsKey(String key) { return cache.containsKey(key); }

    /**
     * A key stored with a null value passes both checks and returns null.
     */
    public static Object getValue(String key) {
        return KarateJavaWrapper.runWithErrorHandling(() -> {
            if (cache.isEmpty()) {
                throw new RuntimeException("CucumberDataCache.getValue():  Cannot retrieve cucumber data " +
                        "cache value for key '" + key + "'.  The cache is empty.");
            }

            if (!cache.containsKey(key)) {
                throw new RuntimeException("CucumberDataCache.getValue():  Cannot retrieve cucumber data " +
                        "cache value for key '" + key + "'.  This key does not exists.");
            }

            return cache.get(key);
        });
    }

    public static void clear() { cache.clear(); }
}
