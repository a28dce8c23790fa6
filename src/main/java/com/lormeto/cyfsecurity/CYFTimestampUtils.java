/*
 * Keeps a first-seen timestamp for the application in private SharedPreferences. The first time
 * installationTimestampDate finds no value under timestampKey, it stores the current time in
 * milliseconds, Base64-encoded through Base64Cipher. Every call then reads and decodes that stored
 * value, so later calls return the first stored time. Each call also removes legacyTimestampKey
 * from the same preferences file through deletePreferenceValue.
 */
package com.lormeto.cyfsecurity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.lormeto.cyfsecurity.crypto.Base64Cipher;
import com.lormeto.cyfsecurity.util.Log;

public class CYFTimestampUtils {
    static String fallbackTimestamp = StringDecoder.decodeText("", CYFIntegrityChecker.fallbackKeySeed & 0xFFFF ^ 0x6E7F);
    static String nullContextMessage = StringDecoder.decodeMessage("", CYFIntegrityChecker.messageKeySeed & 0xFFFF ^ 0x72a9);
    static String preferencesName = StringDecoder.decodeName("", 460);
    static String timestampKey = StringDecoder.decodeString("", CYFIntegrityChecker.prefKeySeed >>> 16 & 0xFFFF ^ 0xdb89);
    static String legacyTimestampKey = StringDecoder.decodeText("", 47);
    private static final String logTag = "";

    /**
     * Edits only when the key exists, so an absent key writes nothing; apply saves in the
     * background without reporting failure.
     */
    public static void deletePreferenceValue(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        if (prefs.contains(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    public static String getCurrentTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    // get the installation timestamp from local storage
    public static String installationTimestampDate(Application app) {

        // Returned if any step below throws before timestamp is reassigned.
        String timestamp = CYFTimestampUtils.fallbackTimestamp;

        try {
            Context savedContext = app.getBaseContext();
            if (savedContext == null) {
                Log.w(logTag, CYFTimestampUtils.nullContextMessage);
                // A missing base context returns an empty string, not fallbackTimestamp.
                return "";
            }
            SharedPreferences prefs = savedContext.getSharedPreferences(CYFTimestampUtils.preferencesName, Context.MODE_PRIVATE);
            if (prefs.getString(CYFTimestampUtils.timestampKey, "").isEmpty()) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(CYFTimestampUtils.timestampKey, Base64Cipher.encodeBase64(getCurrentTimestamp()));
                // commit persists the new value to disk before returning, unlike apply.
                editor.commit();
            }

            timestamp = Base64Cipher.decodeBase64(prefs.getString(CYFTimestampUtils.timestampKey, CYFTimestampUtils.fallbackTimestamp));

            //Deletion from legacy storage
            deletePreferenceValue(app, CYFTimestampUtils.legacyTimestampKey);
        } catch (Exception ex) {
            // Failures are only logged; the caller receives fallbackTimestamp, or the decoded
            // value if it was assigned before the failure.
            Log.w(logTag, ex.getMessage());
        }
        return timestamp;
    }
}
