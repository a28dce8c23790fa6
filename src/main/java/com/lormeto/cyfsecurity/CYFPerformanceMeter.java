package com.lormeto.cyfsecurity;

import android.os.SystemClock;

/** Rates the device by timing a fixed amount of arithmetic. */
final class CYFPerformanceMeter {
    private static final int ROUNDS = 100000;

    private CYFPerformanceMeter() {
    }

    /** The work's duration in microseconds and its result, which keeps it from being optimised away. */
    static String measurePerformance() {
        long start = System.nanoTime();
        long acc = SystemClock.uptimeMillis() & 0xff;
        for (int i = 1; i <= ROUNDS; i++) {
            acc = (acc * 31 + i) % 1000003L;
        }
        long micros = (System.nanoTime() - start) / 1000L;
        return micros + "," + acc;
    }
}
