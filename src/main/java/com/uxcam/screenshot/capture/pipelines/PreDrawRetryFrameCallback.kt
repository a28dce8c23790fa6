/*
 * Retries registering the pre-draw listener on the next Choreographer frame. It clears its
 * pending-retry marker and stops if the capture continuation is no longer active. Otherwise it
 * passes the window's resolved decor view to the shared registerPreDraw lambda.
 */
package com.uxcam.screenshot.capture.pipelines

import android.view.Choreographer
import android.view.View
import android.view.Window
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

internal class PreDrawRetryFrameCallback(
    private val pendingPreDrawRetry: Ref.ObjectRef<Choreographer.FrameCallback?>,
    private val continuation: CancellableContinuation<PixelCopyCapturePayload>,
    private val registerPreDraw: Ref.ObjectRef<((View?) -> Unit)?>,
    private val window: Window,
) : Choreographer.FrameCallback {
    override fun doFrame(frameTimeNanos: Long) {
        // The marker is cleared before the active check, so the holder drops this spent callback
        // even when the capture has been abandoned.
        pendingPreDrawRetry.element = null
        if (!continuation.isActive) return
        val decorView = PixelCopyCapturePipeline.resolveDecorView(window = window)
        (registerPreDraw.element
            ?: throw UninitializedPropertyAccessException("lateinit property registerPreDraw has not been initialized"))
            .invoke(decorView)
    }
}
