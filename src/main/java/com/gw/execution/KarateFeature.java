package com.gw.execution;

import com.intuit.karate.FileUtils;
import com.intuit.karate.core.FeatureSection;
import com.intuit.karate.resource.Resource;

import gw.gtapi.util.KarateJavaWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * KarateFeature is a representation of a Karate feature file.
 */
public class KarateFeature {

    /**
     * The Karate feature file name.
     */
    private final String name;

    /**
     * The Karate feature file path.
     */
    private final String path;

    /**
     * The Karate feature file scenarios.
     */
    private final List<KarateScenario> scenariosList;

    /**
     * Constructs a KarateFeature object with the provided Karate feature file resource.
     *
     * @param feature The Karate feature file.
     */
    public KarateFeature(Resource feature) {
        String fileNameWithoutExtentsion = feature.getFileNameWithoutExtension();
        // Keeps only the text after the last '/', so a name such as "dir/orders" becomes "orders";
        // with no '/' the whole name is kept.
        name = fileNameWithoutExtentsion.substring(fileNameWithoutExtentsion.lastIndexOf('/') + 1);
        path = feature.getRelativePath();
        // Scenarios are parsed once at construction, so a missing or invalid feature file fails
        // when the object is built.
        scenariosList = findExecutionScenarios();
    }

    /*
    * KarateFeature Class Methods
    */

    /**
     * Returns the KarateFile file name.
     *
     * @return The KarateFile file name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the KarateFile file path.
     *
     * @return The KarateFile file path.
     */
    public String getPath() {
        return path;
    }

    /**
     * Returns the KarateFile file scenario list.
     *
     * @return The KarateFile file scenario list.
     */
    public List<KarateScenario> getScenariosList() {
        return scenariosList;
    }

    /**
     * Returns the feature file sections.
     * Throws a RuntimeException if there the file does not exist or the file is not a valid Karate feature file.
     *
     * @return The KarateFile file sections.
     */
    private List<FeatureSection> getSections() {
        // The relative path is prefixed with "classpath:", so the feature must be reachable on the
        // classpath.
        return KarateJavaWrapper.runWithErrorHandling(() -> FileUtils.parseFeatureAndCallTag("classpath:" + path).getSections());
    }

    /*
     * Helpers
     */

    /**
     * Returns whether the object has the provided name.
     *
     * @param string The name to match.
     * @return A boolean value whether the object has the provided name.
     */
    public boolean hasName(String string) {
        return name.equalsIgnoreCase(string);
    }

    /*
     * Private Class Methods
     */

    /**
     * Returns a list of all execution Karate scenarios in the feature file.
     *
     * @return A list of execution Karate scenarios in the feature file.
     */
    private List<KarateScenario> findExecutionScenarios() {
        return KarateJavaWrapper.runWithErrorHandling(() -> {
            List<KarateScenario> scenariosList = new ArrayList<>();

            // Each section becomes exactly one KarateScenario, in file order; any section without
            // a plain scenario is treated as an outline.
            getSections().forEach(section -> scenariosList.add(hasScenario(section)
                    ? new KarateScenario.Builder(name, "classpath:" + path).fromScenario(section.getScenario()).build()
                    : new KarateScenario.Builder(name, "classpath:" + path).fromScenarioOutline(section.getScenarioOutline()).build()
            ));

            return scenariosList;
        });
    }

    /**
     * Returns whether the feature section has a scenario.
     *
     * @param section The feature section to check.
     * @return A boolean whether the feature section has a scenario.
     */
    private boolean hasScenario(FeatureSection section) {
        return section.getScenario() != null;
    }

    /**
     * Returns whether the feature section has a scenario outline.
     *
     * @param section The feature section to check.
     * @return A boolean whether the feature section has a scenario outline.
     */
    private boolean hasScenarioOutline(FeatureSection section) {
        return section.getScenarioOutline() != null;
    }
}
