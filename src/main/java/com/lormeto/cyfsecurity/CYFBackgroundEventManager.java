package com.lormeto.cyfsecurity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the app's activities: records when the app goes to the background and comes back, and
 * whether an activity is visible.
 */
class CYFBackgroundEventManager implements Application.ActivityLifecycleCallbacks {
    private static final int MAX_EVENTS = 20;

    private final StringBuilder events = new StringBuilder();
    private int startedCount;
    private int eventCount;

    /** Counting starts from the activity in front when the manager is registered, if one is. */
    CYFBackgroundEventManager() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(process);
        if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
            startedCount = 1;
        }
    }

    /** state,time pairs: 1 when the app came to the front, 0 when it went to the background. */
    synchronized String getEventString() {
        return events.toString();
    }

    private synchronized void record(int state) {
        if (eventCount++ < MAX_EVENTS) {
            events.append(state).append(',').append(System.currentTimeMillis() - CYFEventTiming.startTimestamp).append(';');
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0) {
            record(1);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        CYFMonitor.setActivityVisible(true);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        CYFMonitor.setActivityVisible(false);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0 && --startedCount == 0) {
            record(0);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        CYFManager manager = CYFMonitor.getManager();
        manager.removeTouchListener(activity, activity.getWindow());
        manager.clearFocusListener(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
