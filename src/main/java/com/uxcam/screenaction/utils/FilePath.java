package com.uxcam.screenaction.utils;

import android.content.Context;

import java.io.File;

public final class FilePath {

    private FilePath() {
    }

    /** The folder that holds one folder of files per recorded session. */
    public static File getSessionsDirectory(Context context) {
        return new File(context.getFilesDir(), "uxcam_sessions");
    }

    /** A new screen video file name; a remuxed video gets its own prefix. */
    public static String getScreenFileName(boolean remuxed) {
        return (remuxed ? "screen_remuxed_" : "screen_") + System.currentTimeMillis() + ".mp4";
    }
}
