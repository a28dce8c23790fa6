/*
 * Each method logs only when the current level is at or below its priority; with the default WARN,
 * d and i are dropped while w and e pass.
 */
package com.lormeto.cyfsecurity.util;

/**
 * The SDK's logger: android.util.Log, filtered by the level that CYFMonitor.setLogLevel sets.
 */
public final class Log {
    /**
     * volatile, so a level set on one thread applies at once to logging on others.
     */
    private static volatile int level = android.util.Log.WARN;

    private Log() {
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static int getLevel() {
        return level;
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text null.
        if (level <= android.util.Log.DEBUG) android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (level <= android.util.Log.INFO) android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (level <= android.util.Log.WARN) android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (level <= android.util.Log.WARN) android.util.Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        if (level <= android.util.Log.ERROR) android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (level <= android.util.Log.ERROR) android.util.Log.e(tag, String.valueOf(msg), tr);
    }
}
