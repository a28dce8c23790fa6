/*
 * Treats a session as active only while its state is RECORDING.
 */
package com.uxcam.internals;

public final class SessionStateUtil {

    private SessionStateUtil() {
    }

    public static boolean isActive(SdkRuntime.SessionState state) {
        return state == SdkRuntime.SessionState.RECORDING;
    }
}
