/*
 * Runs steps against the mock server with isLoadTest set. It checks that tracked step variables
 * move to GatlingDataContainer on reset, and that a thread with no inherited state still tracks
 * its own steps.
 */
package com.gw.execution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gw.ApiServerStandIn;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * KarateExecutionHelper reads isLoadTest once per JVM; the build runs each test class in a JVM of its own.
 */
public class KarateExecutionLoadTest {

    @BeforeClass
    public static void loadTest() {
        // Must be set before anything triggers KarateExecutionHelper, which is why it sits in
        // @BeforeClass ahead of every get().
        System.setProperty("isLoadTest", "true");
    }

    @Test
    public void resetHandsTheStepVariablesToTheGatlingContainer() {
        KarateExecution execution = KarateExecution.get();
        CucumberDataCache.put("baseUrl", ApiServerStandIn.url());
        new GtApiStep(execution.findExecutionScenario("accounts.create"), Map.of("name", "Ann")).execute();
        // In load-test mode the container stays empty until reset, and the step produces no
        // metadata log.
        assertTrue(GatlingDataContainer.isEmpty());
        assertEquals("", execution.getFirstOrderScenarioLog());

        execution.resetExecutionTracker();
        // reset copies the step's variables, such as accountId, into the container instead of
        // discarding them.
        assertEquals(execution.getStepVariable("accounts.create", "accountId"), GatlingDataContainer.get().get("accountId"));
    }

    @Test
    public void aStepRunsAndIsTrackedOnAWorkerThreadWithNoStateOfItsOwn() throws Exception {
        // Like a load-test pool started before the first get(): its worker inherits no tracking state.
        ExecutorService worker = Executors.newSingleThreadExecutor(task -> new Thread(null, task, "worker", 0, false));
        try {
            CucumberDataCache.put("baseUrl", ApiServerStandIn.url());
            // A step runs on the calling thread first, so tracking state already exists there
            // before the worker starts.
            new GtApiStep(KarateExecution.get().findExecutionScenario("accounts.create"), Map.of("name", "Ann")).execute();
            Object accountId = worker.submit(() -> {
                new GtApiStep(KarateExecution.get().findExecutionScenario("accounts.create"), Map.of("name", "Dee")).execute();
                return KarateExecution.get().getStepVariable("accounts.create", "accountId");
            }).get();
            assertNotNull(accountId);
            // The differing accountIds show that each thread kept its own record of
            // accounts.create instead of sharing one.
            assertNotEquals(KarateExecution.get().getStepVariable("accounts.create", "accountId"), accountId);
        } finally {
            worker.shutdown();
        }
    }
}
