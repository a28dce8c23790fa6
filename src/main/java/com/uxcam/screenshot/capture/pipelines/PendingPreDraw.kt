package com.uxcam.screenshot.capture.pipelines

import android.graphics.Bitmap
import android.os.SystemClock
import android.view.Choreographer
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import com.uxcam.screenshot.capture.FrameCaptureRequest
import kotlinx.coroutines.CancellableContinuation
import kotlin.jvm.internal.Ref

/** A pre-draw listener registered on a decor view, kept so it can be removed. */
internal class PendingPreDraw(
    private val decorView: View,
    private val listener: ViewTreeObserver.OnPreDrawListener,
) {
    fun remove() {
        val observer = decorView.viewTreeObserver
        if (observer.isAlive) observer.removeOnPreDrawListener(listener)
    }
}

/**
 * One-shot pre-draw listener: on the next traversal it records the scroll state and schedules
 * the copy on the following frame callback.
 */
internal class PendingPreDrawListener(
    private val continuation: CancellableContinuation<PixelCopyCapturePayload>,
    private val observer: ViewTreeObserver,
    private val pendingPreDraw: Ref.ObjectRef<PendingPreDraw?>,
    private val request: FrameCaptureRequest,
    private val destinationBitmap: Bitmap,
    private val attemptCount: Ref.IntRef,
    private val pipeline: PixelCopyCapturePipeline,
    private val pendingFrameCallback: Ref.ObjectRef<Choreographer.FrameCallback?>,
    private val maxAttempts: Int,
    private val callbackStartTime: Long,
    private val attemptCapture: Ref.ObjectRef<(() -> Unit)?>,
    private val window: Window,
) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        if (observer.isAlive) observer.removeOnPreDrawListener(this)
        pendingPreDraw.element?.remove()
        pendingPreDraw.element = null
        // The draw goes ahead in every case; only the capture is scheduled from here.
        if (!continuation.isActive) return true
        val measurement = FrameMeasurement(
            SystemClock.uptimeMillis(),
            runCatching { pipeline.captureScrollPositions(request.viewRoots) }.getOrDefault(emptyMap()),
        )
        val callback = PreDrawFrameCallback(
            continuation, pipeline, measurement, request, callbackStartTime, attemptCount,
            maxAttempts, attemptCapture, window, destinationBitmap,
        )
        pendingFrameCallback.element = callback
        Choreographer.getInstance().postFrameCallback(callback)
        return true
    }
}
