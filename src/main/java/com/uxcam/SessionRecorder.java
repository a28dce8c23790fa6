package com.uxcam;

import android.content.Context;

import com.uxcam.internals.GestureRecorder;
import com.uxcam.internals.SdkRuntime;
import com.uxcam.screenaction.utils.Util;
import com.uxcam.screenshot.di.ScreenshotModule;

import java.util.Timer;

/**
 * Records one session: its gestures, and a timer that checks the screen orientation while it
 * records.
 */
public final class SessionRecorder {

    static final long ORIENTATION_CHECK_MS = 500;

    public final GestureRecorder gestureRecorder = new GestureRecorder();
    private Timer timer;

    /** Starts the session with the current orientation as the recorded one. */
    public synchronized void startRecording() {
        stopTimer();
        Context context = Util.getCurrentContext();
        if (context != null) {
            ScreenshotModule.getInstance().getScreenshotStateHolder()
                    .setOrientation(context.getResources().getConfiguration().orientation);
        }
        SdkRuntime.getInstance().setSessionState(SdkRuntime.SessionState.RECORDING);
        timer = new Timer("uxcam-orientation", true);
        timer.schedule(new OrientationTimerTask(this), ORIENTATION_CHECK_MS, ORIENTATION_CHECK_MS);
    }

    public synchronized void stopRecording() {
        stopTimer();
        SdkRuntime.getInstance().setSessionState(SdkRuntime.SessionState.STOPPED);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
