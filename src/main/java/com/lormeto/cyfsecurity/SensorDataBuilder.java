package com.lormeto.cyfsecurity;

import android.util.Pair;

import java.util.ArrayList;

/**
 * Bridge to the SDK's native encoder, loaded by SoLibraryInitProvider / CYFWebViewInitProvider.
 * When the library fails to load, isLoadLibraryFailure is set and CYFManager uses its fallback.
 */
public final class SensorDataBuilder {
    public static volatile boolean isLoadLibraryFailure;
    private static final SensorDataBuilder instance = new SensorDataBuilder();

    private SensorDataBuilder() {
    }

    public static SensorDataBuilder getInstance() {
        return instance;
    }

    /** Prepares the native encoder. */
    public native void initialize();

    /** Encodes the (key, value) pairs into the sensor data string. */
    public native String buildN(ArrayList<Pair> pairs);
}
