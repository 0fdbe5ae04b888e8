package com.gw.karate;

import com.gw.karate.http.ReusableHttpClient;
import com.intuit.karate.PerfHook;
import com.intuit.karate.Suite;
import com.intuit.karate.core.Feature;
import com.intuit.karate.core.FeatureResult;
import com.intuit.karate.core.FeatureRuntime;
import com.intuit.karate.core.FeatureSection;
import com.intuit.karate.http.HttpClientFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minidev.json.JSONArray;

/**
 * Thin wrapper around Karate's feature execution, sharing a single lazily created runner configuration.
 */
public class Runner {

    /**
     * Shared by all executions and never replaced once created; each execution copies it instead
     * of changing it.
     */
    private static volatile com.intuit.karate.Runner.Builder karateRunnerBuilder;

    /**
     * Lazily creates the shared runner builder; each execution works on a copy of it.
     */
    private static com.intuit.karate.Runner.Builder getKarateRunnerBuilder() {
        // Double-checked creation; the builder is configured in full before it is published to the
        // volatile field, so no thread sees it half built.
        if (karateRunnerBuilder == null) {
            synchronized (Runner.class) {
                if(karateRunnerBuilder == null) {
                    com.intuit.karate.Runner.Builder builder = new com.intuit.karate.Runner.Builder();
                    builder.features(Collections.emptyList()); //Reset the features
                    // callOnce results are shared across all executions that copy this builder.
                    builder.callOnceCache(new HashMap<>());

                    // callSingle results are shared for the lifetime of the JVM
                    builder.callSingleCache(new HashMap<>());

                    // Set default http client if system property not set.
                    if(!Boolean.getBoolean("com.gw.karate.Runner.useKarateDefaultHttpClient")){
                        builder.clientFactory(ReusableHttpClient::getHttpClient);
                    }
                    karateRunnerBuilder = builder;
                }
            }
        }
        return karateRunnerBuilder;
    }

    /**
     * Compatibility mode - every assumes 1 set of args: i.e. 1 sequential execution of scenarios
     */
    public static Map<String, Object> executeScenario(String featureFilePath, String scenarioTagToExecute, Map<String, Object> args) {
        // Calls the deprecated overload, so the null factory is ignored and the shared builder's
        // client is used.
        return executeScenario(featureFilePath, scenarioTagToExecute, args, null, /*httpClientFactory*/null);
    }

    /**
     * Compatibility mode - every assumes 1 set of args: i.e. 1 sequential execution of scenarios
     */
    public static Map<String, Object> executeScenario(String featureFilePath, String scenarioTagToExecute, Map<String, Object> args, PerfHook perfHook) {
        return execute(featureFilePath, scenarioTagToExecute, args, perfHook);
    }

    /**
     * Compatibility mode - every assumes 1 set of args: i.e. 1 sequential execution of scenarios
     * @param httpClientFactory Ignored.
     */
    @Deprecated
    public static Map<String, Object> executeScenario(String featureFilePath, String scenarioTagToExecute, Map<String, Object> args, HttpClientFactory httpClientFactory) {
        return execute(featureFilePath, scenarioTagToExecute, args, null);
    }

    /**
     * Compatibility mode - every assumes 1 set of args: i.e. 1 sequential execution of scenarios
     * @param args - args for each sequential execution of scenario
     * @return results of the last sequential execution
     */
    public static Map<String, Object> executeFeature(String featureFilePath, Map<String, Object> args) {
        return execute(featureFilePath, null, args, null);
    }

    /**
     * Compatibility mode - every assumes 1 set of args: i.e. 1 sequential execution of scenarios
     * @param args - args for each sequential execution of scenario
     * @return results of the last sequential execution
     */
    public static Map<String, Object> executeFeature(String featureFilePath, Map<String, Object> args, PerfHook perfHook) {
        return execute(featureFilePath, null, args, perfHook);
    }

    /**
     * Compatibility mode - every assumes 1 set of args: i.e. 1 sequential execution of scenarios
     * @param args - args for each sequential execution of scenario
     * @param httpClientFactory - ignored, the shared runner configuration decides the http client.
     * @return results of the last sequential execution
     */
    @Deprecated
    public static Map<String, Object> executeFeature(String featureFilePath, Map<String, Object> args, HttpClientFactory httpClientFactory) {
        return execute(featureFilePath, null, args, null);
    }

    /**
     * @param httpClientFactory Ignored.
     * @return results of the last sequential execution
     */
    @Deprecated
    public static Map<String, Object> executeScenario(String featureFilePath, String scenarioTagToExecute, Map<String, Object> args, PerfHook perfHook, HttpClientFactory httpClientFactory) {
        return execute(featureFilePath, scenarioTagToExecute, args, perfHook);
    }

    private static Predicate<FeatureSection> scenarioWithTag(String tag) {
        // Matches on effective tags, so a tag inherited from the feature level matches every
        // scenario; an outline matches when one of its expanded scenarios does.
        return section -> (section.isOutline() ? section.getScenarioOutline().getScenarios() : List.of(section.getScenario()))
                .stream().anyMatch(scenario -> scenario.getTagsEffective().contains(tag));
    }

    private static Map<String, Object> execute(String featureFilePath, String scenarioTagToExecute, Map<String, Object> args, PerfHook perfHook) {
        // A copy per call keeps per-run settings off the shared builder while still sharing its
        // caches.
        Suite suite = new Suite(getKarateRunnerBuilder().copy());
        Feature feature = Feature.read(featureFilePath);

        // throw a RuntimeException if the requested scenario doesn't exist
        if (scenarioTagToExecute != null) {
            // Set before the existence check, so the feature is tagged even when the check then
            // throws.
            feature.setCallTag(scenarioTagToExecute);
            // Fails early with a clear message instead of running nothing and failing on the empty
            // result below.
            if (feature.getSections().stream().filter(scenarioWithTag(scenarioTagToExecute)).findFirst().isEmpty()) {
                throw new RuntimeException("Runner.java: karate feature='" + feature.getName() + "' does not contain scenario='" + scenarioTagToExecute + "'");
            }
        }

        FeatureRuntime featureRuntime;
        if (perfHook == null) {
            featureRuntime = FeatureRuntime.of(suite, feature, args);
            // Explicitly enable karate-config.js for the caller
            featureRuntime.caller.setKarateConfigDisabled(false);
            featureRuntime.run();
        } else {
            featureRuntime = FeatureRuntime.of(suite, feature, args, perfHook);
            featureRuntime.caller.setKarateConfigDisabled(false);
            // Registered before submit so afterFeature fires when the run finishes.
            featureRuntime.setNext(() -> perfHook.afterFeature(featureRuntime.result));
            perfHook.submit(featureRuntime);
        }

        // Read straight after submit; this relies on submit having run the feature before
        // returning.
        FeatureResult result = featureRuntime.result;
        if (result.isEmpty()) {
            throw new RuntimeException("Runner.java: karate feature didn't return results");
        }
        if (result.isFailed()) {
            // Rethrows Karate's combined error, so a failed step reaches the caller as an
            // exception, not a result.
            throw result.getErrorMessagesCombined();
        }

        Map<String, Object> output = new HashMap<>();
        for (Map.Entry<String, Object> entry : result.getVariables().entrySet()) {
            // Maps, lists and JSON arrays are copied recursively; simple objects are put in directly.
            output.put(entry.getKey(), copyMapsAndListsAndArrays(entry.getValue()));
        }

        return output;
    }

    private static Object copyMapsAndListsAndArrays(Object value) {
        if (value instanceof Map) {
            return copyMap((Map) value);
        }
        // Checked before List because a JSONArray is itself a List and must stay a JSONArray.
        if (value instanceof JSONArray) {
            return copyJSONArray((JSONArray) value);
        }
        if (value instanceof List) {
            return copyList((List) value);
        }
        return value;
    }

    private static Map<Object, Object> copyMap(Map map) {
        // LinkedHashMap keeps the original key order of JSON objects.
        Map<Object, Object> output = new LinkedHashMap<>();
        map.forEach((key, value) -> output.put(key, copyMapsAndListsAndArrays(value)));
        return output;
    }

    private static List<Object> copyList(List<Object> list) {
        List<Object> output = new ArrayList<>();
        list.forEach(value -> output.add(copyMapsAndListsAndArrays(value)));
        return output;
    }

    private static JSONArray copyJSONArray(JSONArray array) {
        JSONArray output = new JSONArray();
        array.forEach(value -> output.add(copyMapsAndListsAndArrays(value)));
        return output;
    }

}
