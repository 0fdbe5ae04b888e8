package com.gw.execution;

import com.intuit.karate.core.Scenario;
import com.intuit.karate.core.ScenarioOutline;
import com.intuit.karate.core.Step;
import com.intuit.karate.core.Tag;

import gw.gtapi.util.KarateJavaWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * KarateScenario is a representation of a Karate scenario that can be called by the Karate execution runner.
 */
public class KarateScenario {

    /**
     * The Karate feature file filename.
     */
    private final String featureName;

    /**
     * The Karate feature file path.
     */
    private final String featurePath;

    /**
     * The Karate scenario's names.
     */
    private final List<String> namesList;

    /**
     * The Karate scenario's parameters names.
     */
    private final List<String> parametersNames;

    /**
     * The Karate scenario's ID tag.
     */
    private final Tag idTag;

    /**
     * The Karate scenario's ID value.
     */
    private final String id;

    /**
     * The Karate scenario's Karate API TestExecution call string.
     */
    private final String callString;

    /**
     * Constructs a KarateScenario object with the provided builder.
     *
     * @param builder The KarateScenario builder.
     */
    private KarateScenario(Builder builder) {
        featureName = builder.featureName;
        featurePath = builder.featurePath;
        namesList = builder.namesList;
        parametersNames = builder.parametersNames;
        idTag = builder.idTag;
        // Must run after idTag is assigned, because extractId and constructCallString both read
        // it.
        id = extractId();
        callString = constructCallString();
    }

    /**
     * Builder class used to construct a new KarateScenario object.
     */
    public static class Builder {

        /**
         * The Karate scenario's feature filename.
         */
        private final String featureName;

        /**
         * The Karate scenario's feature path.
         */
        private final String featurePath;

        /**
         * The Karate scenario's names.
         */
        private List<String> namesList;

        /**
         * The Karate scenario's parameters names.
         */
        private List<String> parametersNames;

        /**
         * The Karate scenario's ID tag.
         */
        private Tag idTag;

        /**
         * Constructs the Builder for a new KarateScenario object.
         *
         * @param featureName The Karate scenario's feature filename.
         * @param featurePath The Karate scenario's feature path.
         */
        public Builder(String featureName, String featurePath) {
            this.featureName = featureName;
            this.featurePath = featurePath;
        }

        /**
         * Builder method that constructs the required fields for a new KarateScenario object from a Karate scenario.
         *
         * @param scenario The Karate scenario used to build the KarateScenario object.
         * @return The Builder as a scenario.
         */
        public Builder fromScenario(Scenario scenario) {
            idTag = getIdTag(scenario.getTags());
            namesList = getNamesList(scenario.getName());
            parametersNames = getParametersNamesList(scenario.getSteps());
            return this;
        }

        /**
         * Builder method that constructs the required fields for a new KarateScenario object from a Karate scenario outline.
         *
         * @param scenarioOutline The Karate scenario outline used to build the KarateScenario object.
         * @return The Builder as a scenario outline.
         */
        public Builder fromScenarioOutline(ScenarioOutline scenarioOutline) {
            idTag = getIdTag(scenarioOutline.getTags());
            namesList = getNamesList(scenarioOutline.getName());
            parametersNames = getParametersNamesList(scenarioOutline.getSteps());
            return this;
        }

        /**
         * Constructs and returns a new KarateScenario object.
         *
         * @return The newly constructed KarateScenario object.
         */
        public KarateScenario build() {
            return new KarateScenario(this);
        }

        /**
         * Returns the Karate scenario's parameters names.
         *
         * @param steps The steps of the Karate scenario or scenario outline.
         * @return A list of the parameters names.
         */
        private List<String> getParametersNamesList(List<Step> steps) {
            return KarateJavaWrapper.runWithErrorHandling(() -> {
                // Lazy match takes the text of each bracket pair; for "* def required = ['a',
                // 'b']" the result is [a, b].
                Pattern pattern = Pattern.compile("\\[(.*?)\\]");
                // Only the first step whose text contains "required" or "parameters" is used.
                Step parametersStatement = steps.stream().filter(isParametersStatement()).findFirst().orElse(null);

                if (parametersStatement != null) {
                    String statement = parametersStatement.getText().trim();
                    Matcher matcher = pattern.matcher(statement);
                    String parameters = "";

                    // When several bracket pairs appear, only the last one's contents are kept.
                    while (matcher.find()) {
                        // Quotes and all spaces are removed, so parameter names cannot contain
                        // spaces.
                        parameters = matcher.group(1).replace("'", "").replace("\"", "").replace(" ", "");
                    }

                    // A statement with no brackets still yields a single-element list holding the
                    // empty string, not an empty list.
                    return Arrays.asList(parameters.split(","));
                } else {
                    return new ArrayList<>();
                }
            });
        }

        /**
         * Returns a Predicate used to filter the methods arguments.
         *
         * @return The Predicate for filtering the methods arguments.
         */
        private Predicate<Step> isParametersStatement() {
            return step -> step.getText().contains("required") || step.getText().contains("parameters");
        }

        /**
         * Returns the scenario's ID Tag to be used within the scenario object.
         *
         * @param tags The list of tags.
         * @return The Id Tag to be set for this scenario object
         */
        private Tag getIdTag(List<Tag> tags) {
            if ((tags != null) && ( tags.size() > 0 )) {
                // The first tag whose text starts with "id=" is taken, wherever it stands.
                return tags.stream().filter(isIdTag()).findFirst().orElse(null);
            }

            return null;
        }

        /**
         * Returns a Predicate used to filter the methods arguments.
         *
         * @return The Predicate for filtering the methods arguments.
         */
        private Predicate<Tag> isIdTag() {
            return tag -> tag.getText().startsWith("id=");
        }
    }

    /*
     * KarateScenario Class Methods
     */

    /**
     * Returns the Karate scenario's feature file path.
     *
     * @return The Karate scenario's feature file path.
     */
    public String getFeatureFilePath() {
        return featurePath;
    }

    /**
     * Returns the Karate scenario's feature file name.
     *
     * @return the Karate scenario's feature file name.
     */
    public String getFeatureFileName() {
        return featureName;
    }

    /**
     * Returns the Karate scenario's names.
     *
     * @return the Karate scenario's names.
     */
    public List<String> getNames() {
        return namesList;
    }

    /**
     * Returns the Karate scenario's ID value.
     *
     * @return the Karate scenario's ID value.
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the Karate scenario's Karate API TestExecution call string.
     *
     * @return the Karate scenario's Karate API TestExecution call string.
     */
    public String getCallString() {
        return callString;
    }

    /**
     * Returns the Karate scenario's parameters names.
     *
     * @return the Karate scenario's parameters names.
     */
    public List<String> getParametersNames() {
        return parametersNames;
    }

    /*
     * Public Class Methods
     */

    /**
     * Returns whether the provided ID matches this object's ID.
     *
     * @param Id The ID used for matching.
     * @return A boolean value whether the provided ID matches this object's ID.
     */
    public boolean hasId(String Id) {
        return id.equalsIgnoreCase(Id);
    }

    /**
     * Returns whether the provided name matches this object's name.
     *
     * @param name The name to be checked.
     * @return A boolean value whether the provided name matches this object's name.
     */
    public boolean hasName(String name) {
        if (name.contains(";")) {
            // A ";"-separated query matches when every listed name is among this scenario's names,
            // in any order.
            return getNames().containsAll(getNamesList(name));
        } else {
            // A single query name is compared exactly, case-sensitive and untrimmed, unlike
            // getNamesList which trims.
            return getNames().contains(name);
        }
    }

    /*
     * Private Class Methods
     */

    /**
     * Returns a list of the scenario's names.
     *
     * @param namesString The scenario name string from the Karate scenario.
     * @return A list of the scenario's names.
     */
    private static List<String> getNamesList(String namesString) {
        List<String> names;

        if (namesString.contains(";")) {
            // For "Create; Update" this yields [Create, Update].
            names = Arrays.asList(Arrays.stream(namesString.split(";")).map(String::trim).toArray(String[]::new));
        } else {
            names = Collections.singletonList(namesString.trim());
        }

        return names;
    }

    /**
     * Returns the scenario ID from the ID tag.
     *
     * @return The scenario's ID.
     */
    private String extractId() {
        return KarateJavaWrapper.runWithErrorHandling(() -> {
            String scenarioId = "";

            // The id is the text after a leading "id=", so "id=create-order" gives "create-order".
            Pattern idRegexPattern = Pattern.compile("(^id=)(.*)");
            if (idTag != null) {
                Matcher matcher = idRegexPattern.matcher(idTag.getText());

                if (matcher.find()) {
                    scenarioId = matcher.group(2).trim();
                }
            }

            return scenarioId;
        });
    }

    /**
     * Constructs and returns the Karate API TestExecution call string.
     *
     * @return The Karate API TestExecution call string.
     */
    private String constructCallString() {
        return KarateJavaWrapper.runWithErrorHandling(() -> {
            String callString = "";

            if (idTag != null) {
                // The call string appends the full tag text, such as
                // "classpath:orders.feature@id=create-order", and is empty when there is no id
                // tag.
                callString = featurePath + "@" + idTag.getText();
            }

            return callString;
        });
    }
}
