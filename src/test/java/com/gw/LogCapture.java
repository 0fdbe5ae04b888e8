/*
 * Attaches a temporary in-memory Logback appender to a named logger, runs the action, and returns
 * the formatted messages it caught.
 */
package com.gw;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.LoggerFactory;

/**
 * Collects what a logger writes while an action runs.
 */
public class LogCapture {

    public static List<String> messages(String loggerName, Runnable action) {
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        // An appender that has not been started drops events, so start() must come before the
        // action.
        appender.start();
        Logger logger = (Logger) LoggerFactory.getLogger(loggerName);
        logger.addAppender(appender);
        try {
            action.run();
        } finally {
            // Detaching in finally keeps the appender off the shared logger even if the action
            // throws; in that case the exception propagates and no list is returned.
            logger.detachAppender(appender);
        }
        return appender.list.stream().map(ILoggingEvent::getFormattedMessage).collect(Collectors.toList());
    }
}
