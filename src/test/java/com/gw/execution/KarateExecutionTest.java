/*
 * Checks what KarateExecution records about a step: its response, its variables, the first-order
 * scenario, and the metadata text it builds and logs.
 */
package com.gw.execution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.gw.ApiServerStandIn;
import com.gw.LogCapture;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class KarateExecutionTest {

    private final KarateExecution execution = KarateExecution.get();

    @Before
    public void resetTracking() {
        execution.resetExecutionTracker();
        CucumberDataCache.clear();
        // baseUrl is put back after clearing the cache, because clear() removes it too.
        CucumberDataCache.put("baseUrl", ApiServerStandIn.url());
    }

    @Test
    public void stepResponseVariablesAndLogAfterAStep() {
        // The Karate logger is captured during the step, so the test can show the metadata text
        // was also written there.
        List<String> karateLog = LogCapture.messages("com.intuit.karate",
                () -> new GtApiStep(execution.findExecutionScenario("accounts.create"), Map.of("name", "Ann")).execute());

        Map<String, Object> response = (Map<String, Object>) execution.getStepResponse("accounts.create");
        assertEquals("Ann", response.get("name"));
        // accountId is expected to equal the id in the step's response.
        assertEquals(response.get("id"), execution.getStepVariable("accounts.create", "accountId"));
        assertEquals("accounts.create", execution.getFirstOrderScenarioId());
        String log = execution.getFirstOrderScenarioLog();
        // When only step arguments are known, the text lists the step, the scenario and template
        // arguments, and the parameters, with each map written as {key : value}.
        assertEquals("Execution metadata:\n Step : accounts.create\n Step Scenario Arguments : {name : Ann}\n"
                + " Step Template Arguments : {name : Ann}\n Step Parameters : {name : Ann}\n", log);
        assertTrue(karateLog.stream().anyMatch(line -> line.contains(log)));
    }

    @Test
    public void logOfAStepWithTableParametersOnly() {
        CucumberDataCache.put("stepTableParameters", Map.of("name", "Bob"));
        // Setting the first-order scenario and current step directly, without running anything,
        // gives a log headed by feature, tags and scenario name that lists only the table
        // parameters.
        execution.setFirstOrderScenario("accounts.create");
        execution.setCurrentStep("accounts.create", Map.of("stepTableParameters", Map.of("name", "Bob")),
                "accounts", List.of("@smoke"), "Create an account");
        assertEquals("Execution metadata:\n Feature : accounts\n Scenario Tags : [@smoke]\n Scenario Name : Create an account"
                + "\n Step : accounts.create\n Step Parameters : {name : Bob}\n", execution.getFirstOrderScenarioLog());
    }

    @Test
    public void setStepVariableOutsideAStepThrows() {
        execution.setFirstOrderScenario("accounts.create");
        // setStepVariable needs a step started through step(); with only a first-order scenario
        // set, it throws.
        assertTrue(assertThrows(RuntimeException.class, () -> execution.setStepVariable(Map.of("a", 1)))
                .getMessage().contains("only functional when a scenario/step is called using the step() function"));
    }
}
