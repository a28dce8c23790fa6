package com.pelteno.insider;

/**
 * Process-wide SDK state. In debug mode the SDK logs what it does.
 */
public final class SdkState {
    public static volatile boolean debugMode;

    private SdkState() {
    }
}
