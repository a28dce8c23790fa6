package com.lormeto.cyfsecurity;

import android.os.SystemClock;

/** Timing values reported with the sensor data. */
public final class CYFEventTiming {
    /** Wall-clock time (ms) at which the SDK was initialised. */
    public static long startTimestamp = System.currentTimeMillis();
    /** Seconds between the start and the last reset. */
    public static long durationSeconds;
    /** Wall clock minus uptime (ms), taken at the last reset. */
    public static long timingOffset;
    /** How long the device data capture took (ms). */
    public static long captureDurationMillis;

    private CYFEventTiming() {
    }

    static void start() {
        startTimestamp = System.currentTimeMillis();
        reset();
    }

    public static void reset() {
        long now = System.currentTimeMillis();
        durationSeconds = Math.max(0L, now - startTimestamp) / 1000L;
        timingOffset = now - SystemClock.uptimeMillis();
    }
}
