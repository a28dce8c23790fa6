/*
 * Names the SDK's preference files; getFileName gives the name that PreferenceUtils.getPreferences
 * opens.
 */
package com.pelteno.insider;

/**
 * The SDK's preference files.
 */
public enum PreferenceFile {
    INSIDER("insider");

    private final String fileName;

    PreferenceFile(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
