/*
 * States of the tracked outermost scenario; NONE means no scenario is tracked.
 */
package com.gw.execution;

public enum FirstOrderScenarioExecutionStatus {
    STARTED,
    ERROR,
    COMPLETED,
    NONE
}
