/*
 * Exercises GtApiScenario: looking a scenario up by name and running it to get back the scenario's
 * variables.
 */
package com.gw.execution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class GtApiScenarioTest {

    @Test
    public void executeReturnsTheScenarioVariables() {
        Map<String, Object> variables = new GtApiScenario("Describe the accounts api").execute();
        assertEquals(Map.of("resource", "accounts", "operations", List.of("create", "update")), variables.get("description"));
        // A second name, with parentheses in it, is expected to reach a scenario that yields the
        // same description.
        assertEquals(variables.get("description"), new GtApiScenario("Describe (accounts)").execute().get("description"));
    }

    @Test
    public void unknownNameThrows() {
        // The lookup happens in the constructor, so an unknown name throws before execute() is
        // ever called.
        assertTrue(assertThrows(RuntimeException.class, () -> new GtApiScenario("Close an account"))
                .getMessage().contains("Failed to find scenario matching search criteria 'Close an account'"));
    }
}
