package com.gw.execution;

import com.intuit.karate.Runner;
import com.intuit.karate.core.Feature;

import gw.gtapi.util.KarateJavaWrapper;

import java.util.HashMap;
import java.util.Map;

public class GtApiScenario {

    private final String featureFilePath;
    private final String scenarioName;

    /**
     * Resolves the feature file once, at construction. An unknown scenario name throws here rather
     * than in execute().
     */
    public GtApiScenario(String scenarioName) {
        this.scenarioName = scenarioName;
        this.featureFilePath = KarateExecutionHelper.get().findKarateExecutionScenario(
                this.scenarioName, KarateExecutionHelper.SearchBy.NAME).getFeatureFilePath();
    }


    public Map<String, Object> execute() {
        return KarateJavaWrapper.runWithErrorHandling(() -> {
            Feature executionFeature = Feature.read(featureFilePath);
            // Restricts the run to the scenario whose name matches scenarioName.
            executionFeature.setCallName(scenarioName);
            // The result is the called scenario's variables. The caller passes no arguments in.
            return Runner.runFeature(executionFeature, new HashMap(), true);
        });
    }
}
