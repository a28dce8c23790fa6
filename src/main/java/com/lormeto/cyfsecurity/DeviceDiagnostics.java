/*
 * Holds two shared diagnostic strings, device performance and exception info, behind synchronized
 * accessors; setters replace null with the defaults, and reset restores both defaults and logs the
 * reset.
 */
package com.lormeto.cyfsecurity;

import com.lormeto.cyfsecurity.util.Log;

public final class DeviceDiagnostics {

    static String logTag;
    static String resetLogMessage;
    static String defaultPerformance;
    /**
     * volatile plus the synchronized methods means a value written on one thread is seen by
     * readers on any other thread.
     */
    private static volatile String exceptionInfo;
    private static volatile String devicePerformance;

    static {
        logTag = StringDecoder.decode("", ((CYFIntegrityChecker.logTagSeed >>> 16) & 65535) ^ 14845);
        resetLogMessage = StringDecoder.decrypt("", (CYFIntegrityChecker.resetMessageSeed & 65535) ^ 52888);
        defaultPerformance = StringDecoder.unmask("", 388);
        // Both fields start at the values reset restores, so reading before any setter gives the
        // defaults.
        exceptionInfo = "";
        devicePerformance = defaultPerformance;
    }

    private DeviceDiagnostics() {
    }

    public static synchronized String getDevicePerformance() {
        return devicePerformance;
    }

    public static synchronized String getExceptionInfo() {
        return exceptionInfo;
    }

    public static synchronized void reset() {
        Log.i(logTag, resetLogMessage);
        devicePerformance = defaultPerformance;
        exceptionInfo = "";
    }

    public static synchronized void setDevicePerformance(String performance) {
        if (performance == null) {
            // A null argument restores the default instead of storing null, so
            // getDevicePerformance never returns null.
            performance = defaultPerformance;
        }
        devicePerformance = performance;
    }

    public static synchronized void setExceptionInfo(String exceptionInfo) {
        if (exceptionInfo == null) {
            // Null becomes "" here, so getExceptionInfo never returns null either.
            exceptionInfo = "";
        }
        DeviceDiagnostics.exceptionInfo = exceptionInfo;
    }
}
