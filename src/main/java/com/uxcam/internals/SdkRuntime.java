/*
 * One process-wide holder of the SDK's enabled flag, the current session state and the session
 * start time. All are volatile, so threads see the latest write without locking.
 */
package com.uxcam.internals;

import android.os.SystemClock;

/** Process-wide SDK state: its configuration and the state of the current session. */
public final class SdkRuntime {

    public enum SessionState { IDLE, RECORDING, STOPPED }

    public static final class Config {
        public volatile boolean enabled = true;
    }

    private static final SdkRuntime INSTANCE = new SdkRuntime();

    public final Config config = new Config();
    private volatile SessionState sessionState = SessionState.IDLE;
    private volatile long sessionStartTime;

    private SdkRuntime() {
    }

    public static SdkRuntime getInstance() {
        return INSTANCE;
    }

    public SessionState getSessionState() {
        return sessionState;
    }

    /** Entering RECORDING starts the session clock. */
    public void setSessionState(SessionState state) {
        // The start time is written before the volatile state, so a reader that sees RECORDING
        // also sees its start time. elapsedRealtime keeps counting during deep sleep. Other states
        // leave the last start time in place.
        if (state == SessionState.RECORDING) sessionStartTime = SystemClock.elapsedRealtime();
        sessionState = state;
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }
}
