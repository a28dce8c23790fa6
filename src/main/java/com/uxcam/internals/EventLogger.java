package com.uxcam.internals;

import com.uxcam.screenaction.log.Verbose;

import java.util.Map;

/** Writes an SDK event with its properties to the internal log. */
public final class EventLogger {

    private EventLogger() {
    }

    public static void logEvent(String event, Map<String, String> properties) {
        if (Verbose.verboseEnabled) {
            Verbose.logInternal(event + " " + properties, Verbose.LogLevel.INFO, Verbose.LogTag.DEFAULT);
        }
    }
}
