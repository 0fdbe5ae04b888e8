package com.gw.karate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.gw.ApiServerStandIn;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.slf4j.LoggerFactory;

public class LoggingPerfHookTest {

    @Test
    public void logsOneLinePerCallWithGroupUrlAndStatus() {
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        Logger logger = (Logger) LoggerFactory.getLogger(LoggingPerfHook.class);
        logger.addAppender(appender);
        try {
            Map<String, Object> args = new HashMap<>(Map.of("baseUrl", ApiServerStandIn.url()));
            Runner.executeScenario("classpath:com/gw/karate/runner.feature", "@http", args, new LoggingPerfHook());
        } finally {
            logger.detachAppender(appender);
        }
        List<String> lines = appender.list.stream().map(ILoggingEvent::getFormattedMessage)
                .filter(line -> line.startsWith("LoggingPerfHook.reportPerfEvent"))
                .collect(Collectors.toList());
        assertEquals(2, lines.size());
        String accounts = ApiServerStandIn.url() + "/accounts";
        assertTrue(lines.get(0), lines.get(0).matches("LoggingPerfHook.reportPerfEvent: @http " + accounts + " \\d+ms status=201 None"));
        assertTrue(lines.get(1), lines.get(1).matches("LoggingPerfHook.reportPerfEvent: @http " + accounts + "/\\d+ \\d+ms status=200 None"));
    }
}
