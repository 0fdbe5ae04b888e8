/*
 * Checks FeatureLibrary: running a library API's feature with merged arguments, the error for each
 * missing part of a YAML library entry, and loading library YAML from a jar through the context
 * class loader.
 */
package com.gw.gtload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FeatureLibraryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void runApiFeatureMergesDefaultsAndReturnsTheResponse() {
        // greeting is in the caller's args as well, so the result shows which source wins for that
        // key.
        Map<String, Object> args = new HashMap<>(Map.of("caller", "test", "greeting", "ignored"));
        Map<String, Object> response = FeatureLibrary.runApiFeature("library", "greet", args);
        // the feature's own entry wins over the defaults, and library values over the caller's args
        assertEquals(Map.of("greeting", "hello", "target", "tests", "caller", "test"), response);
    }

    @Test
    public void unknownApiFeatureOrFeatureEntryThrow() {
        Map<String, Object> args = new HashMap<>();
        // The errors follow the lookup order: the API name first, then the feature entry under it,
        // then that entry's url.
        assertEquals("api 'nothing' not found in yaml configuration file",
                assertThrows(RuntimeException.class, () -> FeatureLibrary.runApiFeature("nothing", "greet", args)).getMessage());
        assertEquals("karate feature 'nothing' for api 'library' not found in yaml configuration file",
                assertThrows(RuntimeException.class, () -> FeatureLibrary.runApiFeature("library", "nothing", args)).getMessage());
        assertEquals("api 'library', karate feature 'broken', url not found in yaml configuration file",
                assertThrows(RuntimeException.class, () -> FeatureLibrary.runApiFeature("library", "broken", args)).getMessage());
    }

    @Test
    public void loadsLibraryFilesPackagedInAJar() throws Exception {
        File jar = folder.newFile("library.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("gt-load-feature-library-jarred.yaml"));
            // The YAML maps the API name jarred to a list of entries, each with a name and a
            // feature location.
            out.write("jarred:\n  - name: greet\n    feature: classpath:apis.feature\n".getBytes(StandardCharsets.UTF_8));
        }
        // The context class loader is swapped so that classpath* resolution sees the jar, and it
        // is restored in finally so later tests keep the normal loader.
        ClassLoader original = Thread.currentThread().getContextClassLoader();
        // The new loader has the original as its parent, so ordinary classpath resources still
        // resolve; try-with-resources closes it before the finally block runs.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, original)) {
            Thread.currentThread().setContextClassLoader(loader);
            // The classpath*: prefix with a wildcard collects every matching YAML file, and the
            // result maps each top-level API name to its parsed entries.
            Map<String, Object> library = FeatureLibrary.loadFeatureLibraryFiles("classpath*:gt-load-feature-library-jarred*.yaml");
            assertEquals(Map.of("jarred", List.of(Map.of("name", "greet", "feature", "classpath:apis.feature"))), library);
        } finally {
            Thread.currentThread().setContextClassLoader(original);
        }
    }
}
