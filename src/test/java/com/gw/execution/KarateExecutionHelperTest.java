/*
 * Checks KarateExecutionHelper's scenario index: lookups by "feature.id" or by any scenario name,
 * the metadata kept for each scenario, the error for each kind of bad lookup, and two string
 * helpers.
 */
package com.gw.execution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.gw.execution.KarateExecutionHelper.SearchBy;

import java.util.List;

import org.junit.Test;

public class KarateExecutionHelperTest {

    private final KarateExecutionHelper helper = KarateExecutionHelper.get();

    @Test
    public void findsScenariosByIdAndByNameWithTheirDeclaredParameters() {
        // An ID lookup takes the form feature.scenarioId; here the feature is accounts and the
        // scenario id is create.
        KarateScenario create = helper.findKarateExecutionScenario("accounts.create", SearchBy.ID);
        assertEquals(List.of("Create an account", "Open an account"), create.getNames());
        assertEquals(List.of("name"), create.getParametersNames());
        // The call string joins the feature's classpath location with an @id= tag selector, the
        // form Karate's call uses to run a single tagged scenario.
        assertEquals("classpath:com/gw/execution/accounts.feature@id=create", create.getCallString());
        // assertSame shows that both search kinds return one and the same cached KarateScenario
        // object, and that any of a scenario's names finds it.
        assertSame(create, helper.findKarateExecutionScenario("Open an account", SearchBy.NAME));

        KarateScenario update = helper.findKarateExecutionScenario("Update an account", SearchBy.NAME);
        assertEquals("update", update.getId());
        assertEquals(List.of("id", "name", "status"), update.getParametersNames());
        // A scenario that declares no parameters gets an empty list rather than null.
        assertEquals(List.of(), helper.findKarateExecutionScenario("accounts.describe", SearchBy.ID).getParametersNames());
    }

    @Test
    public void unknownScenarioFeatureOrSyntaxThrow() {
        assertTrue(assertThrows(RuntimeException.class, () -> helper.findKarateExecutionScenario("accounts.close", SearchBy.ID))
                .getMessage().contains("Failed to find scenario matching search criteria 'accounts.close' (Search type: By Id)"));
        assertTrue(assertThrows(RuntimeException.class, () -> helper.findKarateExecutionScenario("Close an account", SearchBy.NAME))
                .getMessage().contains("Failed to find scenario matching search criteria 'Close an account' (Search type: By Name)"));
        // An unknown feature fails with its own message, which names only the feature part of the
        // ID.
        assertTrue(assertThrows(RuntimeException.class, () -> helper.findKarateExecutionScenario("ledgers.create", SearchBy.ID))
                .getMessage().contains("Feature file 'ledgers' not found"));
        // An ID without a dot is rejected as malformed rather than searched for.
        assertTrue(assertThrows(RuntimeException.class, () -> helper.findKarateExecutionScenario("create", SearchBy.ID))
                .getMessage().contains("Incorrect scenario specification syntax : 'create'"));
    }

    @Test
    public void tellsApiScenariosAndFeatureNames() {
        // A step list that contains url and method steps counts as an API scenario; one with only
        // print and match does not.
        assertTrue(helper.isGtApiScenario(List.of("* print 'start'", "Given url baseUrl", "When method post")));
        assertFalse(helper.isGtApiScenario(List.of("* print 'start'", "* match 1 == 1")));
        // The feature name is the base file name without .feature, whatever the directory part
        // holds, including a doubled slash or no directory at all.
        assertEquals("orders", helper.getFeatureName("classpath:x//y/orders.feature"));
        assertEquals("orders", helper.getFeatureName("classpath:orders.feature"));
    }
}
