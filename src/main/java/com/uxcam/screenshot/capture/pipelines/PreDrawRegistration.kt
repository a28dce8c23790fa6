package com.uxcam.screenshot.capture.pipelines

import android.graphics.Bitmap
import android.view.Choreographer
import android.view.View
import android.view.Window
import com.uxcam.screenshot.capture.FrameCaptureRequest
import kotlinx.coroutines.CancellableContinuation
import kotlin.jvm.internal.Ref

/**
 * Registers the pre-draw listener that drives a PixelCopy capture on the window's decor view.
 */
internal class PreDrawRegistration(
  private val continuation: CancellableContinuation<PixelCopyCapturePayload>,
  private val pendingPreDraw: Ref.ObjectRef<PendingPreDraw?>,
  private val pendingPreDrawRetry: Ref.ObjectRef<Choreographer.FrameCallback?>,
  private val registerPreDraw: Ref.ObjectRef<((View?) -> Unit)?>,
  private val window: Window,
  private val request: FrameCaptureRequest,
  private val destinationBitmap: Bitmap,
  private val attemptCount: Ref.IntRef,
  private val pipeline: PixelCopyCapturePipeline,
  private val pendingFrameCallback: Ref.ObjectRef<Choreographer.FrameCallback?>,
  private val maxAttempts: Int,
  private val callbackStartTime: Long,
  private val attemptCapture: Ref.ObjectRef<(() -> Unit)?>,
) : (View?) -> Unit {
  /**
   * Attaches a pre-draw listener to the decor view's ViewTreeObserver and forces a redraw.
   * Schedules a retry when the decor view is missing or its observer is no longer alive.
   */
  override fun invoke(decorView: View?) {
    // After resume or cancellation no listener is added.
    if (!continuation.isActive) return
    // Remove previous pending pre-draw listener before registering a new one
    pendingPreDraw.element?.remove()
    // Cleared before the decor view checks so a retry never leaves the old listener attached.
    pendingPreDraw.element = null
    if (decorView == null) {
      // A missing decor view schedules a retry instead of failing the capture.
      PixelCopyCapturePipeline.schedulePreDrawRetry(
        continuation,
        pendingPreDrawRetry,
        registerPreDraw,
        window,
        "decor_view_null",
      )
      return
    }
    val observer = decorView.viewTreeObserver
    // addOnPreDrawListener throws on a dead observer, so a retry fetches a fresh decor view
    // instead.
    if (!observer.isAlive) {
      PixelCopyCapturePipeline.schedulePreDrawRetry(
        continuation,
        pendingPreDrawRetry,
        registerPreDraw,
        window,
        "observer_dead",
      )
      return
    }
    val pendingListener =
      PendingPreDrawListener(
        continuation,
        observer,
        pendingPreDraw,
        request,
        destinationBitmap,
        attemptCount,
        pipeline,
        pendingFrameCallback,
        maxAttempts,
        callbackStartTime,
        attemptCapture,
        window,
      )
    // Recorded before adding the listener so the next registration can remove it.
    pendingPreDraw.element = PendingPreDraw(decorView, pendingListener)
    observer.addOnPreDrawListener(pendingListener)
    // Force a redraw to ensure the pre-draw registration has a frame to ride on.
    decorView.postInvalidateOnAnimation()
  }
}
