package com.gw.execution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gw.ApiServerStandIn;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * KarateExecutionHelper reads isLoadTest once per JVM; the build runs each test class in a JVM of its own.
 */
public class KarateExecutionLoadTest {

    @BeforeClass
    public static void loadTest() {
        System.setProperty("isLoadTest", "true");
    }

    @Test
    public void resetHandsTheStepVariablesToTheGatlingContainer() {
        KarateExecution execution = KarateExecution.get();
        CucumberDataCache.put("baseUrl", ApiServerStandIn.url());
        new GtApiStep(execution.findExecutionScenario("accounts.create"), Map.of("name", "Ann")).execute();
        assertTrue(GatlingDataContainer.isEmpty());
        assertEquals("", execution.getFirstOrderScenarioLog());

        execution.resetExecutionTracker();
        assertEquals(execution.getStepVariable("accounts.create", "accountId"), GatlingDataContainer.get().get("accountId"));
    }
}
