package com.gw.execution;

import com.intuit.karate.graal.JsMap;

import gw.gtapi.util.KarateJavaWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * KarateExecutionStep is a representation of a step that runs a re-usable Karate scenario.
 */
public class KarateExecutionStep {

    /**
     * The KarateExecutionStep's unique ID.
     * This is the same id as the re-usable Karate scenario that it represents.
     */
    private final String id;

    /**
     * The response from the Karate execution.
     */
    private Object response;

    /**
     * Variables that are set during the execution and available for the test designer to use.
     */
    private final Map<String, Object> variables;

    /**
     * The arguments which a re-usable Karate scenario is called with.
     */
    private final Map<String, Map<String, Object>> arguments;

    /**
     * The map of cucumber metadata
     */
    private final Map<String, Object> cucumberMetadata;

    /**
     * The end to end e2e scenario's feature name.
     * It is "GtApiStepExecution" when the step is logged as a plain GT API step.
     */
    private final String e2eScenarioFeatureName;

    /**
     * The end to end e2e scenario's tags.
     */
    private final List<String> e2eScenarioTags;

    /**
     * The end to end e2e scenario's name.
     */
    private final String e2eScenarioName;

    /**
     * Constructs a KarateExecutionStep object
     * @param stepId The ID of the re-usable Karate API Execution Step.
     * @param arguments The arguments of the re-usable Karate API Execution Step.
     * @param e2eScenarioFeatureName The e2e scenario's feature name.
     * @param e2eScenarioTags The e2e scenario's tags.
     * @param e2eScenarioName The e2e scenario's name.
     */
    public KarateExecutionStep(String stepId, Map<String, Map<String, Object>> arguments,
                               String e2eScenarioFeatureName, List<String> e2eScenarioTags, String e2eScenarioName) {
        id = stepId;
        variables = new HashMap<>();
        this.arguments = arguments;
        cucumberMetadata = new HashMap<>();
        // The whole arguments map must be non-null here, since containsKey is called on it
        // directly; only the "cucumberMetadata" entry is copied, so later changes to that inner
        // map are not seen by this step.
        if (this.arguments.containsKey("cucumberMetadata")) {
            // A non-empty copy here is what makes isCucumberScenario() true and switches
            // getStepLog() to the Cucumber layout.
            cucumberMetadata.putAll(this.arguments.get("cucumberMetadata"));
        }
        this.e2eScenarioFeatureName = e2eScenarioFeatureName;
        this.e2eScenarioTags = e2eScenarioTags;
        this.e2eScenarioName = e2eScenarioName;
    }

    /**
     * The different type of arguments the KarateExecutionStep can have.
     */
    private enum ArgumentsType {

        /**
         * Arguments that are passed to the re-usable Karate API Scenario.
         */
        SCENARIO("scenarioArgs"),
        /**
         * Arguments that are passed to the re-usable Karate API Template.
         */
        TEMPLATE("templateArgs"),
        /**
         * Arguments passed into the Karate API Step execution. These can be used for parameterizing properties
         * of the API call.
         */
        PARAMETERS("parameters"),
        /**
         * Arguments passed into the Karate API Step from a Cucumber parameters table.
         */
        TABLE_PARAMETERS("stepTableParameters");

        private final String value;

        ArgumentsType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /*
     * KarateExecutionStep Class Methods
     */

    /**
     * Returns the KarateExecutionStep id.
     * @return The KarateExecutionStep id.
     */
    public String getId() {
        return id;
    }

    /**
     * Returns whether the KarateExecutionStep id matches the provided text.
     * @param text The text to check against.
     * @return A boolean whether the text matches the KarateExecutionStep id.
     */
    public boolean idMatchesText(String text) {
        return id.equalsIgnoreCase(text);
    }

    /**
     * Sets the KarateExecutionStep response.
     * @param response The API response object.
     */
    public void setResponse(Object response) {
        this.response = response;
    }

    /**
     * Returns the KarateExecutionStep response.
     * @return The KarateExecutionStep response.
     */
    public Object getResponse() {
        return response;
    }

    /**
     * Sets the KarateExecutionStep variable.
     * @param variable The variable to set.
     */
    public void setVariable(Map<String, Object> variable) {
        // Entries are merged, so a key set again overwrites its earlier value and keys from
        // earlier calls stay.
        variables.putAll(variable);
    }

    /**
     * Returns the KarateExecutionStep variable map.
     * Returns an empty map if this object has no variables.
     * @return The KarateExecutionStep variable map.
     */
    public Map<String, Object> getVariables() {
        // A step with no variables gets a fresh HashMap, while one with variables gets a JsMap
        // over the live variables map.
        return KarateJavaWrapper.runWithErrorHandling(() -> {
            if (!hasVariables()) {
                return new HashMap<>();
            } else {
                return new JsMap(variables);
            }
        });
    }

    /**
     * Returns whether the KarateExecutionStep variable exists.
     * @param variableKey The variable key to check.
     * @return A boolean whether the variable exists.
     */
    public boolean variableExists(String variableKey) {
        // Checking hasVariables() first adds nothing beyond the key lookup, but keeps the same
        // order as getVariable().
        return hasVariables() && hasVariable(variableKey);
    }

    /**
     * Returns the KarateExecutionStep variable.
     * Throws a RuntimeException if this object has no variables or the requested key is not set.
     * @param variableKey The variable key to check.
     * @return The KarateExecutionStep variable.
     */
    public Object getVariable(String variableKey) {
        return KarateJavaWrapper.runWithErrorHandling(() -> {
            // The two checks give distinct messages, so a step that never set anything can be told
            // apart from one missing a single key.
            if (!hasVariables()) {
                throw new RuntimeException("KarateExecutionStep.getVariable():  No variables were set for step '" + id + "'.");
            }

            if (!hasVariable(variableKey)) {
                throw new RuntimeException("KarateExecutionStep.getVariable():  Variable '" + variableKey +
                        "' was not set for step '" + id + "'.");
            }

            return variables.get(variableKey);
        });
    }

    /**
     * Returns whether this object has variables.
     * @return A boolean whether this object has variables.
     */
    public boolean hasVariables() {
        return !variables.isEmpty();
    }

    /*
     * Private Methods
     */

    /**
     * Returns whether variable assigned to this key exists.
     * @param variableKey The variable key.
     * @return A boolean whether the variable exists.
     */
    private boolean hasVariable(String variableKey) {
        return variables.containsKey(variableKey);
    }

    /*
     * Logging
     */

    /**
     * Returns the KarateExecutionStep log.
     * @return The KarateExecutionStep log.
     */
    public String getLog() {
        return KarateJavaWrapper.runWithErrorHandling(() -> {
            String stepLog = getStepLog();
            String log;

            // A null tag list or an empty feature or scenario name falls back to the bare scenario
            // id; a null feature or scenario name with non-null tags would throw here.
            if (e2eScenarioTags == null || e2eScenarioFeatureName.equals("") || e2eScenarioName.equals("")) {
                log = "\n Executing scenario: " + id;
            } else {
                // The arguments block is appended only when the arguments map is non-empty, after
                // a newline separating it from the metadata block.
                log = hasArguments() ? stepLog + "\n" + getArgumentsLog() : stepLog;
            }

            return log + "\n";
        });
    }

    /*
     * Private Logging Methods
     */

    /**
     * Returns the KarateExecutionStep step log.
     * @return The KarateExecutionStep step log.
     */
    private String getStepLog() {
        String stepLog = "Execution metadata:";

        // Cucumber metadata, when present, wins over the e2e fields for the header lines.
        if (isCucumberScenario()) {
            stepLog += "\n Feature : " + cucumberMetadata.get("featureName") +
                    "\n Scenario Tags : " + cucumberMetadata.get("scenarioTags") +
                    "\n Scenario Name : " + cucumberMetadata.get("scenarioName") +
                    "\n Step : " + cucumberMetadata.get("stepName") +
                    "\n Step Re-usable Scenario Id : " + id +
                    "\n Step Re-usable Scenario Names : " + getKarateScenarioNames();
        } else {
            stepLog += getGtApiStepLog();
        }

        return stepLog;
    }

    /**
     * Returns the KarateExecutionStep GT API step log.
     * @return The KarateExecutionStep GT API step log.
     */
    private String getGtApiStepLog() {
        String log;

        // For the plain "GtApiStepExecution" feature name only the step id is logged, without
        // feature, tags or scenario name.
        if (e2eScenarioFeatureName.equalsIgnoreCase("GtApiStepExecution")) {
            log = "\n Step : " + id;
        } else {
            log = "\n Feature : " + e2eScenarioFeatureName + getGtApiScenarioTagsLog() +
                    "\n Scenario Name : " + e2eScenarioName +
                    "\n Step : " + id;
        }

        return log;
    }

    /**
     * Returns the KarateExecutionStep GT API scenario tags log.
     * @return The KarateExecutionStep GT API scenario tags log.
     */
    private String getGtApiScenarioTagsLog() {
        // Null and empty tag lists both print "N/A" rather than "[]".
        return e2eScenarioTags != null && !e2eScenarioTags.isEmpty() ?
                "\n Scenario Tags : " + e2eScenarioTags.toString() : "\n Scenario Tags : N/A";
    }

    /**
     * Returns whether this object is a Cucumber Scenario.
     * @return A boolean whether this object is a Cucumber Scenario.
     */
    private boolean isCucumberScenario() {
        return !cucumberMetadata.isEmpty();
    }

    /**
     * Returns the KarateExecutionStep re-usable Karate scenario's names.
     * @return The KarateExecutionStep re-usable Karate scenario's names.
     */
    private String getKarateScenarioNames() {
        // The scenario is looked up by this step's id; the result is dereferenced directly, so a
        // lookup that returns null throws from here.
        KarateScenario scenario = KarateExecutionHelper.get()
                .findKarateExecutionScenario(id, KarateExecutionHelper.SearchBy.ID);
        return scenario.getNames().toString();
    }

    /**
     * Returns the KarateExecutionStep arguments log.
     * @return The KarateExecutionStep arguments log.
     */
    private String getArgumentsLog() {
        String argsLog = "";

        if(hasScenarioArgs()) {
            argsLog = " Step Scenario Arguments : " + getArgumentsString(ArgumentsType.SCENARIO);
        }

        // Template arguments are appended after scenario arguments on a new line, or stand alone
        // when there were none.
        if (hasTemplateArgs()) {
            final String templateArgsLog = " Step Template Arguments : " + getArgumentsString(ArgumentsType.TEMPLATE);
            argsLog = argsLog.equals("") ? templateArgsLog : argsLog + "\n" + templateArgsLog;
        }

        // Parameters are appended after any scenario or template arguments on a new line, or stand
        // alone when there were none.
        if (hasParameters()) {
            final String parametersLog = " Step Parameters : " + getArgumentsString(ArgumentsType.PARAMETERS);
            argsLog = argsLog.equals("") ? parametersLog : argsLog + "\n" + parametersLog;
        }

        return argsLog;
    }

    /**
     * Returns whether this object has arguments.
     * @return A boolean whether this object has arguments.
     */
    private boolean hasArguments() {
        return arguments != null && !arguments.isEmpty();
    }

    /**
     * Returns whether this object has scenario arguments.
     * @return A boolean whether this object has scenario arguments.
     */
    private boolean hasScenarioArgs() {
        if (hasArguments()) {
            return arguments.containsKey(ArgumentsType.SCENARIO.toString());
        } else {
            return false;
        }
    }

    /**
     * Returns whether this object has template arguments.
     * @return A boolean whether this object has template arguments.
     */
    private boolean hasTemplateArgs() {
        if (hasArguments()) {
            return arguments.containsKey(ArgumentsType.TEMPLATE.toString());
        } else {
            return false;
        }
    }

    /**
     * Returns whether this object has parameters.
     * @return A boolean whether this object has parameters.
     */
    private boolean hasParameters() {
        if (hasArguments()) {
            // Table parameters alone also count; getArgumentsString(PARAMETERS) then starts from an
            // empty map.
            return arguments.containsKey(ArgumentsType.PARAMETERS.toString()) ||
                    arguments.containsKey(ArgumentsType.TABLE_PARAMETERS.toString());
        } else {
            return false;
        }
    }


    /**
     * Returns a string with the key/values of the object's arguments separated by commas.
     * @param argumentsType The arguments type to get.
     * @return A string with the key/values of the object's arguments separated by commas.
     */
    private String getArgumentsString(ArgumentsType argumentsType) {
        // Names the local after the field, so this.arguments is needed below to reach the outer
        // map. Without an entry of this type, as with table parameters alone, it starts empty.
        Map<String, Object> arguments = this.arguments.getOrDefault(argumentsType.toString(), new HashMap<>());
        if (argumentsType == ArgumentsType.PARAMETERS &&
                CucumberDataCache.get().containsKey(ArgumentsType.TABLE_PARAMETERS.toString())) {
            // Table parameters from CucumberDataCache are merged into the stored "parameters" map
            // itself, so the step's own arguments are changed by logging and cache values win on
            // key clashes.
            arguments.putAll((Map) CucumberDataCache.get().get(ArgumentsType.TABLE_PARAMETERS.toString()));
        }

        // With arguments {a=1, b=2} this yields "{a : 1, b : 2}", in the map's own key order.
        return arguments.keySet()
                .stream()
                .map(key -> key + " : " + arguments.get(key))
                .collect(Collectors.joining(", ", "{", "}"));
    }
}
