/*
 * Keeps a process-wide switch that, once enabled, stays on, and reports whether the app process
 * currently ranks below visible importance.
 */
package com.lormeto.cyfsecurity;

import android.app.ActivityManager;

/** Tells whether the app's process is in the background, and whether background events are kept. */
final class CYFBackgroundProcessDetector {
    /**
     * volatile so a switch set on one thread is seen on others; nothing in this class turns it
     * off.
     */
    private static volatile boolean backgroundTouchEventEnabled;

    private CYFBackgroundProcessDetector() {
    }

    static void enableBackgroundTouchEvent() {
        backgroundTouchEventEnabled = true;
    }

    static boolean isBackgroundTouchEventEnabled() {
        return backgroundTouchEventEnabled;
    }

    static boolean isBackgroundProcess() {
        try {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(info);
            // Larger importance values mean less important, so service or cached processes count
            // as background; any exception counts as foreground.
            return info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        } catch (Exception e) {
            return false;
        }
    }
}
