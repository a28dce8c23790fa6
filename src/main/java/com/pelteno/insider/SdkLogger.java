package com.pelteno.insider;

import android.util.Log;

import org.json.JSONObject;

/**
 * Logs the SDK's messages at the given priority (android.util.Log levels), in debug mode only.
 */
public final class SdkLogger {
    static final String TAG = "Insider";

    private SdkLogger() {
    }

    public static void log(LogMessage message, int level) {
        log(message, level, null);
    }

    public static void log(LogMessage message, int level, String detail) {
        if (SdkState.debugMode) {
            Log.println(level, TAG, detail == null ? message.getText() : message.getText() + ": " + detail);
        }
    }

    public static void logJson(LogMessage message, int level, JSONObject json) {
        log(message, level, json.toString());
    }
}
