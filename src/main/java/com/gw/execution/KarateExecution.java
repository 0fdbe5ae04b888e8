/*
 * Tracks, for each thread, the outermost ('first-order') scenario being run and the steps it
 * calls, so that steps can share responses and variables by id. The state lives in inheritable
 * thread locals, so a thread started from a tracked thread begins with its parent's values,
 * including the same step and log lists. A typical order is get, setFirstOrderScenario,
 * setCurrentStep for each step, then the step response and variable calls, then
 * resetExecutionTracker. Under Gatling, resetExecutionTracker first copies step variables into
 * GatlingDataContainer.
 */
package com.gw.execution;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KarateExecution {

    /**
     * Created lazily by get, and its constructor also sets the static helper that the instance
     * methods use.
     */
    private static KarateExecution executionInstance;
    private static KarateExecutionHelper helper;
    private static final InheritableThreadLocal<String> firstOrderScenarioId = new InheritableThreadLocal<>();
    private static final InheritableThreadLocal<FirstOrderScenarioExecutionStatus> firstOrderScenarioStatus = new InheritableThreadLocal<>();
    private static final InheritableThreadLocal<List<KarateExecutionStep>> firstOrderScenarioExecutionSteps = new InheritableThreadLocal<>();
    private static final InheritableThreadLocal<List<String>> firstOrderScenarioExecutionLog = new InheritableThreadLocal<>();
    private static final InheritableThreadLocal<KarateExecutionStep> currentExecutionStep = new InheritableThreadLocal<>();

    private KarateExecution() {
        helper = KarateExecutionHelper.get();
    }

    public static void setKarateFeatureDirLocation(String location) {
        KarateExecutionHelper.setKarateFeatureDirLocation(location);
    }

    /**
     * Seeds the thread locals on any calling thread that has no tracking state yet, such as a
     * load-test worker started before the first call. A thread with state of its own, or
     * inherited from its parent, keeps it.
     */
    public static KarateExecution get() {
        if (firstOrderScenarioExecutionSteps.get() == null) {
            // The empty id is the marker that lets the next setFirstOrderScenario call take
            // effect.
            firstOrderScenarioId.set("");
            firstOrderScenarioStatus.set(FirstOrderScenarioExecutionStatus.NONE);
            firstOrderScenarioExecutionSteps.set(new ArrayList<>());
            firstOrderScenarioExecutionLog.set(new ArrayList<>());
        }
        if (executionInstance == null) {
            executionInstance = new KarateExecution();
        }
        return executionInstance;
    }

    public void setKarateFeatureFilesPath(String featureFilesPath) {
        helper.setKarateExecutionFeatureFilesPath(featureFilesPath);
    }

    public KarateScenario findExecutionScenario(String featureAndScenarioId) {
        return helper.findKarateExecutionScenario(featureAndScenarioId, KarateExecutionHelper.SearchBy.ID);
    }

    public static boolean isInitialized() {
        return executionInstance != null;
    }

    public boolean isGatling() {
        return helper.isGatlingExecution();
    }

    public void setFirstOrderScenario(String featureAndScenarioId) {
        // Only the first call after a reset takes effect. Nested calls keep the outer scenario as
        // first-order. A null id never matches.
        if (firstOrderScenarioId.get() != null && firstOrderScenarioId.get().isEmpty()) {
            // Starting a scenario replaces the step list and clears the current step, but keeps
            // the log, which only resetExecutionTracker renews.
            firstOrderScenarioId.set(featureAndScenarioId);
            firstOrderScenarioStatus.set(FirstOrderScenarioExecutionStatus.STARTED);
            firstOrderScenarioExecutionSteps.set(new ArrayList<>());
            currentExecutionStep.set(null);
        }
    }

    public void setCurrentStep(String featureAndScenarioId,
                               Map<String, Map<String, Object>> stepArguments,
                               String stepE2eScenarioFeatureName,
                               List<String> stepE2eScenarioTags,
                               String stepE2eScenarioName) {
        // Each call appends a new step even when one with the same id already exists.
        KarateExecutionStep step = new KarateExecutionStep(
                featureAndScenarioId, stepArguments, stepE2eScenarioFeatureName, stepE2eScenarioTags, stepE2eScenarioName);
        firstOrderScenarioExecutionSteps.get().add(step);
        currentExecutionStep.set(step);
        appendToFirstOrderScenarioExecutionLog(step.getLog());
    }

    /**
     * The step list and current step are left in place here, and the next setFirstOrderScenario
     * replaces them.
     */
    public void resetExecutionTracker() {
        if (isGatling()) {
            // Runs before the fields are reset, so the finished scenario's step variables reach
            // this thread's Gatling map; on a key clash, a later step overwrites an earlier one.
            putAllFirstOrderScenarioStepVariablesToGatlingContainer();
        }
        firstOrderScenarioId.set("");
        firstOrderScenarioStatus.set(FirstOrderScenarioExecutionStatus.NONE);
        firstOrderScenarioExecutionLog.set(new ArrayList<>());
    }

    public void setFirstOrderScenarioStatus(FirstOrderScenarioExecutionStatus status) {
        firstOrderScenarioStatus.set(status);
    }

    public FirstOrderScenarioExecutionStatus getFirstOrderScenarioStatus() {
        return firstOrderScenarioStatus.get();
    }

    public String getFirstOrderScenarioId() {
        return firstOrderScenarioId.get();
    }

    public void setStepResponse(String stepId, Object response) {
        getStepWithId(stepId).setResponse(response);
    }

    public Object getStepResponse(String stepId) {
        return getStepWithId(stepId).getResponse();
    }

    public void setStepVariable(Map<String, Object> stepVariable) {
        // Variables can only be attached to the step that setCurrentStep most recently registered
        // on this thread.
        if (currentExecutionStep.get() == null) {
            throw new RuntimeException("KarateExecution.setStepVariable():  The setStepVariable() and getStepVariable() functions are only functional when a scenario/step is called using the step() function.");
        }
        // Resolves through getStepWithId, so the first step in the list whose id matches gets the
        // variables.
        getStepWithId(currentExecutionStep.get().getId()).setVariable(stepVariable);
    }

    public Object getStepVariable(String stepId, String variableKey) {
        return getStepWithId(stepId).getVariable(variableKey);
    }

    public Object getStepVariables(String stepId) {
        return getStepWithId(stepId).getVariables();
    }

    public boolean stepVariableExists(String stepId, String variableKey) {
        return getStepWithId(stepId).variableExists(variableKey);
    }

    /**
     * Searches linearly in registration order and returns the first step whose idMatchesText
     * accepts the id; throws when none does.
     */
    private KarateExecutionStep getStepWithId(String stepId) {
        KarateExecutionStep stepFound = firstOrderScenarioExecutionSteps.get().stream()
                .filter(step -> step.idMatchesText(stepId))
                .findFirst().orElse(null);
        if (stepFound == null) {
            throw new RuntimeException("Execution step with Id '" + stepId + "' not found.");
        }
        return stepFound;
    }

    public void appendToFirstOrderScenarioExecutionLog(String scenarioLogStatement) {
        firstOrderScenarioExecutionLog.get().add(scenarioLogStatement);
    }

    public String getFirstOrderScenarioLog() {
        // The log is only returned for non-Gatling executions.
        if (isGatling() || firstOrderScenarioExecutionLog.get().size() == 0) {
            return "";
        }
        // Entries are joined with newlines, in the order they were appended.
        return String.join("\n", firstOrderScenarioExecutionLog.get());
    }

    /**
     * Null only on a thread that get has never seeded.
     */
    private void putAllFirstOrderScenarioStepVariablesToGatlingContainer() {
        if (firstOrderScenarioExecutionSteps.get() != null) {
            firstOrderScenarioExecutionSteps.get().forEach(step -> {
                if (step.hasVariables()) {
                    GatlingDataContainer.putAll(step.getVariables());
                }
            });
        }
    }

}
