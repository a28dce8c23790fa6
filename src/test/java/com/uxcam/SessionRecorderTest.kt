/*
 * Robolectric tests of SessionRecorder's periodic orientation check: a change from portrait to
 * landscape adds one gesture of type 10, and none is added while the screenshot state waits to
 * stop or the session is stopped. Setup registers the process visibility monitor and a started
 * activity before recording begins.
 */
package com.uxcam

import android.app.Activity
import com.uxcam.internals.ApplicationHolder
import com.uxcam.internals.ProcessVisibilityMonitor
import com.uxcam.internals.SdkRuntime
import com.uxcam.screenshot.di.ScreenshotModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SessionRecorderTest {
    private val recorder = SessionRecorder()
    private val state = ScreenshotModule.getInstance().screenshotStateHolder

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        ProcessVisibilityMonitor.getInstance(ApplicationHolder(app)).apply { setApplication(app); install() }
        Robolectric.buildActivity(Activity::class.java).setup()
        state.isWaitingToStop = false
        recorder.startRecording()
    }

    @After
    fun tearDown() = recorder.stopRecording()

    /**
     * Counts gestures of type 10, the type the orientation check adds.
     */
    private fun orientationGestures() = recorder.gestureRecorder.gestures.count { it.type == 10 }

    /** Waits a few timer periods, long enough for the task to have run. */
    private fun ticks() = Thread.sleep(SessionRecorder.ORIENTATION_CHECK_MS * 3)

    @Test
    fun orientationChangeAddsOneGesture() {
        ticks()
        assertEquals(0, orientationGestures())
        RuntimeEnvironment.setQualifiers("+land")
        ticks()
        // Several more periods pass, yet there is still one gesture, so a change is recorded once.
        ticks()
        assertEquals(1, orientationGestures())
    }

    @Test
    fun noGestureWhileWaitingToStopOrSessionInactive() {
        state.isWaitingToStop = true
        RuntimeEnvironment.setQualifiers("+land")
        ticks()
        assertEquals(0, orientationGestures())
        state.isWaitingToStop = false
        // A stopped session blocks the gesture even with the stop wait cleared.
        SdkRuntime.getInstance().setSessionState(SdkRuntime.SessionState.STOPPED)
        ticks()
        assertEquals(0, orientationGestures())
    }
}
