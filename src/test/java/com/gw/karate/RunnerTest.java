/*
 * Checks Runner's two entry points, running a whole feature or one tagged scenario and returning
 * its variables, plus the errors for an unknown tag and a failing step.
 */
package com.gw.karate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.gw.ApiServerStandIn;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class RunnerTest {

    private static final String FEATURE = "classpath:com/gw/karate/runner.feature";

    @Test
    public void executeFeatureAndScenarioReturnTheVariables() {
        Map<String, Object> args = new HashMap<>(Map.of("baseUrl", ApiServerStandIn.url()));
        // args carries baseUrl so the feature can reach the mock server, and baseUrl comes back
        // among the returned variables.
        Map<String, Object> featureVars = Runner.executeFeature(FEATURE, args);
        // the last scenario's variables, after its calls reached the stand-in
        Map<String, Object> account = (Map<String, Object>) featureVars.get("account");
        assertEquals("Ann", account.get("name"));
        assertEquals(ApiServerStandIn.url(), featureVars.get("baseUrl"));

        // A single-scenario run returns only that scenario's variables, so names set by other
        // scenarios in the feature are absent.
        Map<String, Object> scenarioVars = Runner.executeScenario(FEATURE, "@second", args);
        assertEquals(Map.of("value", "two", "list", List.of(1, 2)), scenarioVars.get("second"));
        assertFalse(scenarioVars.containsKey("first"));
        assertFalse(scenarioVars.containsKey("account"));
        assertEquals("row 2", Runner.executeScenario(FEATURE, "@rows", args).get("row"));
    }

    @Test
    public void unknownTagAndFailedStepThrow() {
        RuntimeException unknown = assertThrows(RuntimeException.class,
                () -> Runner.executeScenario(FEATURE, "@missing", new HashMap<>()));
        // An unknown tag fails with a message naming the scenario selector the feature does not
        // contain.
        assertTrue(unknown.getMessage().contains("does not contain scenario='@missing'"));

        RuntimeException failed = assertThrows(RuntimeException.class,
                () -> Runner.executeFeature("classpath:com/gw/karate/failing.feature", new HashMap<>()));
        // A failing step's error names the feature file and line, here failing.feature:4, so the
        // message leads straight to the step.
        assertTrue(failed.getMessage(), failed.getMessage().contains("failing.feature:4"));
    }
}
