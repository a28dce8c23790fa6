package com.uxcam.screenaction.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.View;

import com.uxcam.internals.ProcessVisibilityMonitor;
import com.uxcam.internals.SdkRuntime;

import java.io.File;

public final class Util {

    private Util() {
    }

    /** The activity in front, else the application, else null before the monitor has either. */
    public static Context getCurrentContext() {
        ProcessVisibilityMonitor monitor = ProcessVisibilityMonitor.getCurrent();
        if (monitor == null) return null;
        Context activity = monitor.getCurrentActivity();
        return activity != null ? activity : monitor.getApplication();
    }

    public static void deleteRecursive(File file) {
        if (file == null) return;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursive(child);
        }
        file.delete();
    }

    /** The entry name of the view's id, or "" when it has none. */
    public static String getResourceName(View view) {
        if (view.getId() == View.NO_ID) return "";
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    /** Seconds since the session started, 0 when no session has started. */
    public static float getCurrentUxcamTimeStrict() {
        long start = SdkRuntime.getInstance().getSessionStartTime();
        if (start == 0L) return 0f;
        return (SystemClock.elapsedRealtime() - start) / 1000f;
    }
}
