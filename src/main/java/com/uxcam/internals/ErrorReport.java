package com.uxcam.internals;

import com.uxcam.screenaction.log.Verbose;

import java.util.LinkedHashMap;
import java.util.Map;

/** An SDK error with its site and details, written to the log at a severity level (0-3). */
public final class ErrorReport {

    private final Map<String, String> details = new LinkedHashMap<>();

    public ErrorReport withSite(String site) {
        details.put("site_of_error", site);
        return this;
    }

    public ErrorReport addDetail(String key, String value) {
        details.put(key, value);
        return this;
    }

    public void send(int level) {
        Verbose.LogLevel[] levels = Verbose.LogLevel.values();
        Verbose.logInternal("[ error ] " + details, levels[Math.max(0, Math.min(level + 1, levels.length - 1))],
                Verbose.LogTag.DEFAULT);
    }
}
