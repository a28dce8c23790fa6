package com.pelteno.insider;

/**
 * Keys of the values kept in the SDK's preference files.
 */
public enum PreferenceKey {
    DEBUG_MODE("debug_mode"),
    STORED_LATEST_SESSION_DATA("stored_latest_session_data");

    private final String key;

    PreferenceKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
