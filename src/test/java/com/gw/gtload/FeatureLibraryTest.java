package com.gw.gtload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class FeatureLibraryTest {

    @Test
    public void runApiFeatureMergesDefaultsAndReturnsTheResponse() {
        Map<String, Object> args = new HashMap<>(Map.of("caller", "test", "greeting", "ignored"));
        Map<String, Object> response = FeatureLibrary.runApiFeature("library", "greet", args);
        // the feature's own entry wins over the defaults, and library values over the caller's args
        assertEquals(Map.of("greeting", "hello", "target", "tests", "caller", "test"), response);
    }

    @Test
    public void unknownApiFeatureOrFeatureEntryThrow() {
        Map<String, Object> args = new HashMap<>();
        assertEquals("api 'nothing' not found in yaml configuration file",
                assertThrows(RuntimeException.class, () -> FeatureLibrary.runApiFeature("nothing", "greet", args)).getMessage());
        assertEquals("karate feature 'nothing' for api 'library' not found in yaml configuration file",
                assertThrows(RuntimeException.class, () -> FeatureLibrary.runApiFeature("library", "nothing", args)).getMessage());
        assertEquals("api 'library', karate feature 'broken', url not found in yaml configuration file",
                assertThrows(RuntimeException.class, () -> FeatureLibrary.runApiFeature("library", "broken", args)).getMessage());
    }
}
