package com.gw.execution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.gw.ApiServerStandIn;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.slf4j.LoggerFactory;

public class KarateExecutionTest {

    private final KarateExecution execution = KarateExecution.get();

    @Before
    public void resetTracking() {
        execution.resetExecutionTracker();
        CucumberDataCache.clear();
        CucumberDataCache.put("baseUrl", ApiServerStandIn.url());
    }

    @Test
    public void stepResponseVariablesAndLogAfterAStep() {
        ListAppender<ILoggingEvent> karateLog = new ListAppender<>();
        karateLog.start();
        Logger logger = (Logger) LoggerFactory.getLogger("com.intuit.karate");
        logger.addAppender(karateLog);
        try {
            new GtApiStep(execution.findExecutionScenario("accounts.create"), Map.of("name", "Ann")).execute();
        } finally {
            logger.detachAppender(karateLog);
        }

        Map<String, Object> response = (Map<String, Object>) execution.getStepResponse("accounts.create");
        assertEquals("Ann", response.get("name"));
        assertEquals(response.get("id"), execution.getStepVariable("accounts.create", "accountId"));
        assertEquals("accounts.create", execution.getFirstOrderScenarioId());
        String log = execution.getFirstOrderScenarioLog();
        assertEquals("Execution metadata:\n Step : accounts.create\n Step Parameters : {name : Ann}\n", log);
        assertTrue(karateLog.list.stream().anyMatch(event -> event.getFormattedMessage().contains(log)));
    }

    @Test
    public void setStepVariableOutsideAStepThrows() {
        execution.setFirstOrderScenario("accounts.create");
        assertTrue(assertThrows(RuntimeException.class, () -> execution.setStepVariable(Map.of("a", 1)))
                .getMessage().contains("only functional when a scenario/step is called using the step() function"));
    }
}
