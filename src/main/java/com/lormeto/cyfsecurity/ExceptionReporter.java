/*
 * Collects stack traces of caught exceptions into DeviceDiagnostics' exception info, and
 * updateResult splices that text plus suffix into a result right after marker, dropping whatever
 * followed it.
 */
package com.lormeto.cyfsecurity;

import android.util.Log;

public class ExceptionReporter {
    static String marker = StringDecoder.decrypt("", 239);
    static String suffix = StringDecoder.decode("", (CYFIntegrityChecker.baseSeed & 0xffff) ^ 0x62f6);

    ExceptionReporter() {}

    /**
     * Appends the encoded trace cut to 500 characters, so a 1200-character trace keeps its first
     * 500, only while stored info is below the seed-derived limit; errors are swallowed.
     */
    public static void logException(Exception exception){
        try {
            if (DeviceDiagnostics.getExceptionInfo().length() < ((CYFIntegrityChecker.exceptionLimitSeed >>> 16) ^ 0x92b1)) {
                String stackTrace = Log.getStackTraceString(exception);
                DeviceDiagnostics.setExceptionInfo(DeviceDiagnostics.getExceptionInfo() + "" +
                        CYFHashUtils.encode(stackTrace != null && stackTrace.length()>500?stackTrace.substring(0,500):stackTrace));
            }
        }catch (Exception e){}
    }

    static String updateResult(String result){
        try {
            int index = result.indexOf(marker);
            if(index>=0) {
                result = result.substring(0, index + marker.length()) + DeviceDiagnostics.getExceptionInfo() + suffix;
            }
        }catch (Exception e){}
        return result;
    }

}
