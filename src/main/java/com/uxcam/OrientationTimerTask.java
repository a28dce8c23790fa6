/*
 * A timer task that, on each run, compares the current activity's orientation with the one stored
 * in the screenshot state. When recording is enabled, the session is active and no stop is
 * pending, a change is stored, and the owning SessionRecorder's gesture recorder gets a gesture
 * with code 10 at coordinates 0, 0 and the current time.
 */
package com.uxcam;

import android.app.Activity;

import com.uxcam.internals.GestureRecorder;
import com.uxcam.internals.SdkRuntime;
import com.uxcam.internals.SessionStateUtil;
import com.uxcam.screenaction.utils.Util;
import com.uxcam.screenshot.di.ScreenshotModule;
import com.uxcam.screenshot.state.ScreenshotStateHolder;

import java.util.TimerTask;

public final class OrientationTimerTask extends TimerTask {

    public final SessionRecorder owner;

    public OrientationTimerTask(final SessionRecorder owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            // The cast expects the current context to be an Activity. A ClassCastException or any
            // other exception is caught and printed, because an uncaught exception would end the
            // Timer's thread.
            Activity activity = (Activity) Util.getCurrentContext();
            if (SdkRuntime.getInstance().config.enabled && activity != null) {
                int orientation = activity.getResources().getConfiguration().orientation;
                final ScreenshotStateHolder screenshotStateHolder = ScreenshotModule.getInstance().getScreenshotStateHolder();
                if (screenshotStateHolder.getOrientation() != orientation && !screenshotStateHolder.isWaitingToStop() && SessionStateUtil.isActive(SdkRuntime.getInstance().getSessionState())) {
                    screenshotStateHolder.setOrientation(orientation);
                    this.owner.gestureRecorder.addGesture(10, 0, 0, GestureRecorder.currentTime());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
