/*
 * Keeps a separate map for each thread, created lazily on the first get, so putAll merges only
 * into the calling thread's map.
 */
package com.gw.execution;

import java.util.HashMap;
import java.util.Map;

public class GatlingDataContainer {

    private static ThreadLocal<Map<String, Object>> container = new ThreadLocal<>();

    private GatlingDataContainer() {
    }

    public static Map<String, Object> get() {
        if (container.get() == null) {
            container.set(new HashMap<>());
        }
        return container.get();
    }

    public static void putAll(Map<String, Object> map) {
        get().putAll(map);
    }

    /**
     * Reads the thread local directly so that the check does not create a map.
     */
    public static boolean isEmpty() {
        return container.get() == null || container.get().isEmpty();
    }

}
