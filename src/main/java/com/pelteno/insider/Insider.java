package com.pelteno.insider;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SDK's entry point: whether the SDK is frozen, and the exceptions its parts report.
 */
public class Insider {
    public static final Insider Instance = new Insider();

    /** A frozen SDK sends nothing new. */
    volatile boolean sdkFrozen;

    final List<Exception> exceptions = Collections.synchronizedList(new ArrayList<>());

    public boolean isSdkFrozen() {
        return sdkFrozen;
    }

    public void putException(Exception e) {
        exceptions.add(e);
        Log.e(SdkLogger.TAG, "Exception in the SDK", e);
    }
}
