/*
 * Implements Karate's performance hook by logging rather than measuring. submit records a group
 * name for the feature and runs it at once on the calling thread, and reportPerfEvent logs each
 * event under that name. The group name is the only state, so events reported before any submit
 * log it as null.
 */
package com.gw.karate;

import com.intuit.karate.PerfHook;
import com.intuit.karate.core.FeatureResult;
import com.intuit.karate.core.FeatureRuntime;
import com.intuit.karate.core.PerfEvent;
import com.intuit.karate.core.ScenarioRuntime;
import com.intuit.karate.http.HttpRequest;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingPerfHook implements PerfHook {
    private static final Logger LOGGER = LoggerFactory.getLogger(LoggingPerfHook.class);

    /**
     * Set by each submit and read by every later report until the next submit replaces it.
     */
    private String groupName;

    @Override
    public String getPerfEventName(HttpRequest request, ScenarioRuntime sr) {
        LOGGER.debug("LoggingPerfHook.getPerfEventName() called, returning url={}", request.getUrl());
        return request.getUrl();
    }

    @Override
    public void reportPerfEvent(PerfEvent event) {
        String message = event.getMessage();
        if (message == null) {
            message = "None";
        }
        // Duration is end minus start, so times 1500 and 1740 log 240ms.
        LOGGER.info("LoggingPerfHook.reportPerfEvent: {} {} {}ms status={} {}",
                groupName, event.getName(), event.getEndTime() - event.getStartTime(),
                event.getStatusCode(), message);
    }

    @Override
    public void submit(Runnable r) {
        LOGGER.debug("LoggingPerfHook.submit() called");
        // The cast expects only FeatureRuntime instances to be submitted.
        FeatureRuntime fr = (FeatureRuntime) r;
        String basename = FilenameUtils.getBaseName(fr.feature.getResource().getRelativePath());
        String callTag = fr.feature.getCallTag();
        // A call tag wins; without one, "features/users.feature" gives "users".
        groupName = callTag == null ? basename : callTag;
        r.run();
    }

    @Override
    public void afterFeature(FeatureResult fr) {
        LOGGER.debug("LoggingPerfHook.afterFeature() called");
    }

    @Override
    public void pause(Number millis) {
        // Only logs; no delay is applied.
        LOGGER.debug("LoggingPerfHook.pause() called with {} millis", millis);
    }
}
