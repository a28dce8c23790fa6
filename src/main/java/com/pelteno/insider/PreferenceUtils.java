/*
 * Static helper, never instantiated, that opens a named SharedPreferences file in private mode,
 * readable only by the calling app.
 */
package com.pelteno.insider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the SDK's private preference files.
 */
public final class PreferenceUtils {
    private PreferenceUtils() {
    }

    public static SharedPreferences getPreferences(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
