/*
 * Checks both data caches. An empty cache and an unknown key each fail with their own message, and
 * a stored value comes back unchanged.
 */
package com.gw.execution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DataCacheTest {

    @Test
    public void globalDataCacheKeepsValuesAndRefusesEmptyAndMissingKeys() {
        // get() is expected to return one shared instance, so the later lookup through a second
        // get() sees the value set here.
        KarateExecutionGlobalDataCache cache = KarateExecutionGlobalDataCache.get();
        // No reset is done first, so this check expects the global cache to start empty in this
        // JVM.
        assertTrue(assertThrows(RuntimeException.class, () -> cache.getValue("token"))
                .getMessage().contains("The global data cache is empty."));
        cache.setValue("token", "abc");
        assertEquals("abc", KarateExecutionGlobalDataCache.get().getValue("token"));
        // Once the cache holds any key, a missing key gives the key-specific message instead of
        // the empty-cache one.
        assertTrue(assertThrows(RuntimeException.class, () -> cache.getValue("user"))
                .getMessage().contains("'user'.  This key does not exists."));
    }

    @Test
    public void cucumberDataCacheKeepsValuesAndRefusesEmptyAndMissingKeys() {
        // The static cache is cleared first, so the empty-cache message can be reached whatever
        // earlier tests stored.
        CucumberDataCache.clear();
        assertTrue(assertThrows(RuntimeException.class, () -> CucumberDataCache.getValue("token"))
                .getMessage().contains("The cache is empty."));
        CucumberDataCache.put("token", "abc");
        assertEquals("abc", CucumberDataCache.getValue("token"));
        assertTrue(assertThrows(RuntimeException.class, () -> CucumberDataCache.getValue("user"))
                .getMessage().contains("'user'.  This key does not exists."));
    }
}
