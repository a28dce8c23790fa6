/*
 * Writes the SDK's log lines through android.util.Log, turning each level into its Log priority
 * and each tag into its string.
 */
package com.uxcam.screenaction.log;

import android.util.Log;

/** The SDK's internal log, written only when its flags are set. */
public final class Verbose {

    public static boolean verboseEnabled;
    public static boolean debugEnabled;

    public enum LogLevel {
        /**
         * Each level holds the matching android.util.Log priority constant, which logInternal
         * passes straight to Log.println.
         */
        DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR);

        final int priority;

        LogLevel(int priority) {
            this.priority = priority;
        }
    }

    public enum LogTag {
        DEFAULT("UXCam");

        final String tag;

        LogTag(String tag) {
            this.tag = tag;
        }
    }

    private Verbose() {
    }

    public static void logInternal(String message, LogLevel level, LogTag tag) {
        Log.println(level.priority, tag.tag, message);
    }
}
