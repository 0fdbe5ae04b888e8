package com.gw.gtload;

import com.google.common.annotations.VisibleForTesting;
import com.gw.karate.Runner;
import com.intuit.karate.PerfHook;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.yaml.snakeyaml.Yaml;

/**
 * Operations for the public feature library collection.
 * <p>
 * The feature library is defined with a series of YAML files found in the classpath of the application. Each file can
 * contain a single entry or multiple entries.
 * <p>
 * An entry contains a single main key (usually the name of an API) which maps to a list of maps. Each map is
 * expected to have (at least) two entries.
 * <p>
 * The first is a 'name' entry, which maps to the name of a feature in the parent API. The second is a 'feature' entry
 * which maps to a karate feature file.
 * <p>
 * The list may contain an optional entry with the special name 'defaults'. The 'defaults' entry maps to default values
 * for the parent key (likely an API) like a hostname or context root. For example if the parent key is 'MyApi' then the
 * entry 'defaults' is shared among all features of 'MyApi'.
 * <p>
 * All keys are global across all loaded YAML files, there can only be one key named 'MyApi' among all loaded files or an
 * error is thrown.
 * <p>
 * Default entries from 'defaults' can be overridden within a single feature by specifying the same key in the feature
 * description.
 */
public class FeatureLibrary {

    private static final Logger LOGGER = LoggerFactory.getLogger(FeatureLibrary.class);
    private static final String GT_LOAD_FEATURE_LIBRARY_YAML_REGEX = "classpath*:gt-load-feature-library*.yaml";
    /**
     * Loaded once when the class initializes; a duplicate key or unreadable classpath here fails
     * class initialization, so every later call fails too.
     */
    private static final Map<String, Object> GT_LOAD_API_MAP = loadFeatureLibraryFiles(GT_LOAD_FEATURE_LIBRARY_YAML_REGEX);

    /**
     * load the feature library YAML files
     */
    @VisibleForTesting
    static Map<String, Object> loadFeatureLibraryFiles(String featureLibraryRegex) {

        // Keys from all matched files land in this one map, which is why a key repeated across
        // files must be rejected rather than overwritten.
        Map<String, Object> configs = new HashMap<>();

        try {
            ResourcePatternResolver patternResolver = new PathMatchingResourcePatternResolver();
            Resource[] featureLibraryResource = patternResolver.getResources(featureLibraryRegex);

            // An empty result is tolerated: the library is simply empty and every lookup later
            // fails with "api not found".
            if (featureLibraryResource.length == 0) {
                LOGGER.warn("No FeatureLibrary files found.");
                return configs;
            }

            Arrays.stream(featureLibraryResource).forEach(resource -> {

                // Read as a stream, so a YAML on the file system and one inside a jar load alike.
                try (InputStream featureLibraryStream = resource.getInputStream()) {

                    LOGGER.info("Loading FeatureLibrary file : " + resource.getURL());

                    // A file whose whole content is empty or only comments yields null from the
                    // parser and adds nothing.
                    Map<String, Object> yamlMap = new Yaml().load(IOUtils.toString(featureLibraryStream, Charset.defaultCharset()));
                    if (yamlMap == null) {
                        return;
                    }

                    yamlMap.forEach((key, value) -> {
                        // Any top-level key seen in an earlier file aborts the whole load with
                        // IllegalStateException; the order files are visited therefore only
                        // decides which file is reported as the duplicate.
                        if (configs.containsKey(key)) {
                            String msg = "Duplicate key defined. Check all FeatureLibrary files for the duplicate key '" + key + ")";
                            throw new IllegalStateException(msg);
                        }
                        configs.put(key, value);
                    });

                } catch (IOException exp) {
                    // Only this file is skipped; files already merged stay in the map.
                    LOGGER.error("Error Loading FeatureLibrary file : " + resource.getFilename());
                }

            });

            return configs;

        } catch (IOException e) {
            LOGGER.error("Error while loading FeatureLibrary files.", e);
            // Failure to resolve the pattern itself is fatal, unlike a single unreadable file.
            throw new IllegalStateException(e);
        }
    }

    /**
     * this returns a feature with a 'matching' name key value.
     */
    private static Map<String, Object> findFeatureWithKey(ArrayList<Map<String, Object>> featureArrayList, String feature) {

        for (Map<String, Object> featureListElem : featureArrayList) {

            // Every list element must carry a string 'name'; an element without one throws
            // NullPointerException here, even if a later element would have matched.
            String value = (String) featureListElem.get("name");
            if (value.equals(feature)) {
                return featureListElem;
            }
        }

        // Callers treat null as "not found"; runApiScenario turns it into an error for features
        // but accepts it for 'defaults'.
        return null;
    }

    /**
     * This executes an internal lookup to transform the passed "public api" properties into a set of properties that are sent to the
     * callee Karate feature.
     * <ul>
     * <li>api: name of api to call </li>
     * <li>feature: name of feature to call.</li>
     * <li>scenarioTag: which scenario in the feature to call (optional). If not specified calls the main body of the feature.</li>
     * <li>args: these will be passed to the Karate caller</li>
     * </ul>
     */
    public static Map<String, Object> runApiScenario(String api, String feature, String scenarioTag, Map<String, Object> args, PerfHook perfhook) {

        // The value is assumed to be a list of maps as the YAML parser produces it; a different
        // YAML shape fails with ClassCastException.
        ArrayList<Map<String, Object>> apiArrayList = (ArrayList<Map<String, Object>>) GT_LOAD_API_MAP.get(api);
        if (apiArrayList == null) {
            throw new RuntimeException("api '" + api + "' not found in yaml configuration file");
        }

        Map<String, Object> featureMap = findFeatureWithKey(apiArrayList, feature);
        if (featureMap == null) {
            throw new RuntimeException("karate feature '" + feature + "' for api '" + api + "' not found in yaml configuration file");
        }

        String url = (String) featureMap.get("feature");
        if (url == null) {
            throw new RuntimeException("api '" + api + "', karate feature '" + feature + "', url not found in yaml configuration file");
        }

        Map<String, Object> defaultsMap = findFeatureWithKey(apiArrayList, "defaults");

        Map<String, Object> mergedMap;
        if (defaultsMap != null) {
            // Feature entries win over defaults: defaults {host: a, port: 1} with feature {host:
            // b} gives {host: b, port: 1}.
            mergedMap = new HashMap<>(defaultsMap);
            mergedMap.putAll(featureMap);
        } else {
            mergedMap = new HashMap<>(featureMap);
        }
        // The library's own 'name' is dropped so it never reaches the callee; 'feature' and all
        // other keys are still passed on.
        mergedMap.remove("name");

        // Library values override caller args with the same key, so a caller cannot replace e.g. a
        // default host by passing it in args.
        Map<String, Object> mergedArgs = new HashMap<>(args);
        for (Map.Entry<String, Object> entry : mergedMap.entrySet()) {
            mergedArgs.put(entry.getKey(), entry.getValue());
        }

        return Runner.executeScenario(url, scenarioTag, mergedArgs, perfhook);
    }

    /**
     * run a specific scenario in a feature
     */
    public static Map<String, Object> runApiScenario(String api, String feature, String scenarioTag, Map<String, Object> args) {
        return runApiScenario(api, feature, scenarioTag, args, null);
    }

    /**
     * run a feature
     */
    public static Map<String, Object> runApiFeature(String api, String feature, Map<String, Object> args) {
        // Plain feature run: no scenario tag and no perf hook.
        Map<String, Object> result = runApiScenario(api, feature, null, args, null);

        // by convention, this stores the return value.
        return (Map<String, Object>) result.get("response");
    }

}
