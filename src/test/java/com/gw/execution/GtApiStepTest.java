/*
 * Checks how GtApiStep combines parameters from the step text with a data table placed in
 * CucumberDataCache under stepTableParameters. It compares the recorded response of
 * accounts.update against the expected combined map.
 */
package com.gw.execution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class GtApiStepTest {

    /**
     * Resolved once per test instance; JUnit creates a new instance for each test method.
     */
    private final KarateScenario update = KarateExecution.get().findExecutionScenario("accounts.update");

    @Before
    public void resetTracking() {
        // Both resets run before each test, so responses and table parameters from another test
        // cannot leak in.
        KarateExecution.get().resetExecutionTracker();
        CucumberDataCache.clear();
    }

    @Test
    public void parametersFromTheStepTextAndItsDataTable() {
        CucumberDataCache.put("stepTableParameters", new HashMap<>(Map.of("name", "Bob", "status", "closed")));
        // The text gives only id; the table supplies name and status, and note is expected as none
        // even though the test supplies no note.
        new GtApiStep(update, Map.of("id", "7")).execute();
        assertEquals(Map.of("id", "7", "name", "Bob", "status", "closed", "note", "none"),
                KarateExecution.get().getStepResponse("accounts.update"));

        // with every declared parameter in the text, the table only adds other values
        KarateExecution.get().resetExecutionTracker();
        CucumberDataCache.put("stepTableParameters", new HashMap<>(Map.of("name", "Bob", "note", "vip")));
        // The text's name Ann wins over the table's Bob, and the table's note vip replaces the
        // none seen in the first run.
        new GtApiStep(update, Map.of("id", "8", "name", "Ann", "status", "open")).execute();
        assertEquals(Map.of("id", "8", "name", "Ann", "status", "open", "note", "vip"),
                KarateExecution.get().getStepResponse("accounts.update"));
    }

    @Test
    public void countMismatchWithoutDataTableThrows() {
        GtApiStep step = new GtApiStep(update, Map.of("id", "7"));
        // One text parameter against three declared ones, with no table in the cache because
        // @Before cleared it, fails with the count-mismatch message.
        assertTrue(assertThrows(RuntimeException.class, step::execute).getMessage().startsWith(
                "Parameters Set Mismatch:  For scenario 'update', the number of declared scenario parameters (3) does not match"));
    }
}
