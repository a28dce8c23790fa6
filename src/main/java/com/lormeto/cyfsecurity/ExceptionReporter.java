package com.lormeto.cyfsecurity;

import android.util.Log;

public class ExceptionReporter {
    static String marker = StringDecoder.decrypt("", 239);
    static String suffix = StringDecoder.decode("", (CYFIntegrityChecker.baseSeed & 0xffff) ^ 0x62f6);

    ExceptionReporter() {}

    public static void logException(Exception exception){
        try {
            if (ExceptionInfoStore.getExceptionInfo().length() < ((CYFIntegrityChecker.exceptionLimitSeed >>> 16) ^ 0x92b1)) {
                String stackTrace = Log.getStackTraceString(exception);
                ExceptionInfoStore.setExceptionInfo(ExceptionInfoStore.getExceptionInfo() + "" +
                        CYFHashUtils.encode(stackTrace != null && stackTrace.length()>500?stackTrace.substring(0,500):stackTrace));
            }
        }catch (Exception e){}
    }

    static String updateResult(String result){
        try {
            int index = result.indexOf(marker);
            if(index>=0) {
                result = result.substring(0, index + marker.length()) + ExceptionInfoStore.getExceptionInfo() + suffix;
            }
        }catch (Exception e){}
        return result;
    }

}
