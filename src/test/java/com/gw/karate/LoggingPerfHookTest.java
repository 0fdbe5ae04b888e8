/*
 * Runs features through Runner with a LoggingPerfHook and checks the one log line written for each
 * HTTP call: group, URL, duration, status and a trailing None.
 */
package com.gw.karate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gw.ApiServerStandIn;
import com.gw.LogCapture;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

public class LoggingPerfHookTest {

    @Test
    public void logsOneLinePerCallWithGroupUrlAndStatus() {
        Map<String, Object> args = new HashMap<>(Map.of("baseUrl", ApiServerStandIn.url()));
        // Only lines from reportPerfEvent are kept, so other messages from the same logger do not
        // affect the count.
        List<String> lines = LogCapture.messages(LoggingPerfHook.class.getName(), () -> Runner.executeScenario(
                "classpath:com/gw/karate/runner.feature", "@http", args, new LoggingPerfHook())).stream()
                .filter(line -> line.startsWith("LoggingPerfHook.reportPerfEvent"))
                .collect(Collectors.toList());
        assertEquals(2, lines.size());
        String accounts = ApiServerStandIn.url() + "/accounts";
        // The group is the call tag, @http here. The duration and the created account's id vary,
        // so the patterns match them as digits; the calls return 201 and then 200.
        assertTrue(lines.get(0), lines.get(0).matches("LoggingPerfHook.reportPerfEvent: @http " + accounts + " \\d+ms status=201 None"));
        assertTrue(lines.get(1), lines.get(1).matches("LoggingPerfHook.reportPerfEvent: @http " + accounts + "/\\d+ \\d+ms status=200 None"));

        // without a call tag the feature's base name is the group, also for a feature at the classpath root
        assertTrue(LogCapture.messages(LoggingPerfHook.class.getName(), () -> Runner.executeFeature("classpath:apis.feature",
                args, new LoggingPerfHook())).stream().anyMatch(line -> line.startsWith(
                "LoggingPerfHook.reportPerfEvent: apis " + ApiServerStandIn.url() + "/apis ")));
    }
}
