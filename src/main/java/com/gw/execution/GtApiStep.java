/*
 * Runs one scenario as a step by resolving its parameters and then calling a fixed execution
 * feature. The constructor captures the scenario's declared parameter names and whether the shared
 * cucumber data cache holds a step table under 'stepTableParameters'. execute builds the
 * 'featureAndScenarioId' and 'parameters' arguments and runs the scenario tagged
 * @id=ExecuteGtApiStep. getParametersMap reconciles the step-text values with that table. The
 * table is read when execute runs, not at construction, so the cache must still hold it then.
 */
package com.gw.execution;

import com.intuit.karate.Runner;
import com.intuit.karate.core.Feature;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GtApiStep {

    private final KarateScenario stepScenario;
    private final Map<String, Object> stepTextParametersMap;
    private final List<String> stepScenarioDeclaredParametersNames;
    private final boolean isStepDataTable;

    public GtApiStep(KarateScenario stepGtApiScenario,  Map<String, Object> stepTextParametersMap) {
        this.stepScenario = stepGtApiScenario;
        this.stepTextParametersMap = stepTextParametersMap;
        this.stepScenarioDeclaredParametersNames = stepScenario.getParametersNames();
        // A table counts only if the cache is non-empty and its 'stepTableParameters' entry is
        // non-null, and the flag is fixed at construction.
        isStepDataTable = !CucumberDataCache.isEmpty() && CucumberDataCache.get().get("stepTableParameters") != null;
    }

    public void execute() {
        // The id takes the form featureFileName.scenarioId, which is the form
        // KarateExecutionHelper splits at its last dot.
        String featureAndScenarioId = getFeatureAndScenarioId();
        Map<String, Object> stepParameters = new HashMap<>();
        stepParameters.put("featureAndScenarioId", featureAndScenarioId);
        stepParameters.put("parameters", getParameters());

        Feature executionFeature = Feature.read("classpath:com/gw/GtApiStepExecution.feature");
        executionFeature.setCallTag("@id=ExecuteGtApiStep");

        // The result of the run is not used.
        Runner.runFeature(executionFeature, stepParameters, true);
    }

    private String getFeatureAndScenarioId() {
        return stepScenario.getFeatureFileName() + "." + stepScenario.getId();
    }

    private Map<String, Object> getParameters() {
        Map<String, Object> parameters = new HashMap<>();
        Map<String, Object> parametersMap = getParametersMap();
        parameters.put("parameters", parametersMap);
        parameters.put("cucumberDataCache", CucumberDataCache.get());

        // The step parameters are also exposed as 'scenarioArgs', 'templateArgs' and as top-level variables,
        // together with the cucumber data cache entries.
        parameters.put("scenarioArgs", parametersMap);
        parameters.put("templateArgs", parametersMap);
        parameters.putAll(parametersMap);
        // Applied after the step parameters, so a cache entry replaces a top-level parameter of
        // the same name, while 'parameters', 'scenarioArgs' and 'templateArgs' still hold the
        // unmerged map.
        parameters.putAll(CucumberDataCache.get());
        return parameters;
    }

    private Map<String, Object> getParametersMap() {
        int stepScenarioDeclaredParametersCount = stepScenarioDeclaredParametersNames.size();

        Map<String, Object> parametersMap = new HashMap<>();

        // The counts differ, so the missing values must come from the table. Example: the scenario
        // declares a, b and c, and the step text gives one value.
        if (stepScenarioDeclaredParametersCount != stepTextParametersMap.size()) {

            if (!isStepDataTable) {
                throw new RuntimeException("Parameters Set Mismatch:  For scenario '" + stepScenario.getId() +
                        "', the number of declared scenario parameters (" + stepScenarioDeclaredParametersCount +
                        ") does not match the number of parameters passed in the Cucumber step and there is no data table.");
            }

            // With some text values, the text is taken to cover the leading declared names, and
            // the table must supply the rest.
            if (stepTextParametersMap.size() > 0) {

                List<String> parametersExpectedInDataTable = getNamesOfParametersExpectedInDataTable();
                // Fails when the text gives more values than are declared, or when a remaining
                // declared name is not a table key (ignoring case). Example: declared [a, b, c]
                // with one text value needs b and c, and a table with keys B and c passes.
                if (stepTextParametersMap.size() > stepScenarioDeclaredParametersCount ||
                        !isRequiredParametersInStepDataTable(parametersExpectedInDataTable)) {
                    throw new RuntimeException("Parameters Set Mismatch:  For scenario '" + stepScenario.getId() +
                            "', the number of declared scenario parameters (" + stepScenarioDeclaredParametersCount +
                            ") does not match the number of parameters passed in the Cucumber step and in its " +
                            "data table (" + (stepTextParametersMap.size() + parametersExpectedInDataTable.size()) + ").");
                }

                parametersMap.putAll(stepTextParametersMap);
                // The whole table is merged, extra keys included, and a table key equal to a text
                // key replaces the text value.
                parametersMap.putAll(getDataTableParameters());

            } else {

                // With no text values, every declared name must be a table key, ignoring case.
                if (!isRequiredParametersInStepDataTable(stepScenarioDeclaredParametersNames)) {
                    throw new RuntimeException("Parameters Set Mismatch:  For scenario '" + stepScenario.getId() +
                            "', the number of declared scenario parameters (" + stepScenarioDeclaredParametersCount +
                            ") does not match the number of parameters passed in the step data table (" +
                            stepTextParametersMap.size() + ").");
                }

                parametersMap.putAll(getDataTableParameters());

            }

        } else {

            // When the counts agree, the text values are used as given, and a table, if present,
            // adds only its keys that differ from the declared names.
            parametersMap.putAll(stepTextParametersMap);

            if (isStepDataTable) {
                parametersMap.putAll(getDataTableTemplateParameters());
            }

        }

        return parametersMap;
    }

    /**
     * Returns the declared names after the first n, where n is the number of text values; declared
     * [a, b, c] with one text value gives [b, c].
     */
    private List<String> getNamesOfParametersExpectedInDataTable() {
        // Empty when the step text holds more parameters than the scenario declares.
        return stepScenarioDeclaredParametersNames.subList(
                Math.min(stepTextParametersMap.size(), stepScenarioDeclaredParametersNames.size()),
                stepScenarioDeclaredParametersNames.size());
    }

    private boolean isRequiredParametersInStepDataTable(List<String> requiredParametersNames) {
        // Counts each table key that matches a required name, ignoring case, and passes when the
        // count equals the number of required names. It is reached only after isStepDataTable was
        // found true.
        Map<String, Object> tableParameters = (Map<String, Object>)CucumberDataCache.get().get("stepTableParameters");
        return tableParameters.keySet().stream()
                .flatMap(key -> requiredParametersNames
                        .stream()
                        .filter(name -> name.equalsIgnoreCase(key)))
                .count() == requiredParametersNames.size();
    }

    private Map<String, Object> getDataTableParameters() {
        // Returns the cached table map itself, so merging it copies its entries at call time.
        return (Map<String, Object>)CucumberDataCache.get().get("stepTableParameters");
    }

    private Map<String, Object> getDataTableTemplateParameters() {
        Map<String, Object> tableParameters = (Map<String, Object>)CucumberDataCache.get().get("stepTableParameters");
        // Removes the names from the cached table map itself, so later reads of
        // 'stepTableParameters' see the reduced table. Map.remove is case-sensitive, unlike the
        // check in isRequiredParametersInStepDataTable.
        for (String name : stepScenarioDeclaredParametersNames) {
            tableParameters.remove(name);
        }
        return tableParameters;
    }
}
