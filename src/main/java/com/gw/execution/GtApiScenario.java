package com.gw.execution;

import com.intuit.karate.Runner;
import com.intuit.karate.core.Feature;

import gw.gtapi.util.KarateJavaWrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class GtApiScenario {

    private final String featureFilePath;
    private final String scenarioName;
    private final KarateScenario scenario;

    /**
     * Resolves the feature file once, at construction. An unknown scenario name throws here rather
     * than in execute().
     */
    public GtApiScenario(String scenarioName) {
        this.scenarioName = scenarioName;
        this.scenario = KarateExecutionHelper.get().findKarateExecutionScenario(
                this.scenarioName, KarateExecutionHelper.SearchBy.NAME);
        this.featureFilePath = scenario.getFeatureFilePath();
    }


    public Map<String, Object> execute() {
        return KarateJavaWrapper.runWithErrorHandling(() -> {
            Feature executionFeature = Feature.read(featureFilePath);
            // Restricts the run to the scenario found at construction: Karate matches the call name
            // as a regular expression against the whole scenario name, so each of its names is quoted.
            executionFeature.setCallName(scenario.getNames().stream().map(Pattern::quote)
                    .collect(Collectors.joining("\\s*;\\s*")));
            // The result is the called scenario's variables. The caller passes no arguments in.
            return Runner.runFeature(executionFeature, new HashMap(), true);
        });
    }
}
