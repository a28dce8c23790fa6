/*
 * Decides, on a Choreographer frame, whether to take a PixelCopy of the window now or try again
 * later. When velocity gating is on, it compares current scroll positions with the ones in the
 * measurement, and skips the frame if scrolling is still fast and the gating deadline has not
 * passed. Otherwise it hands off to the pipeline's same-frame PixelCopy request. Any exception
 * leads to a delayed retry or a failure result, driven by the shared attempt counter.
 */
package com.uxcam.screenshot.capture.pipelines

import android.graphics.Bitmap
import android.os.SystemClock
import android.view.Choreographer
import android.view.Window
import com.uxcam.screenshot.capture.FrameCaptureRequest
import com.uxcam.screenshot.capture.PIXEL_COPY_ERROR_UNKNOWN
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

/**
 * Frame callback scheduled from the pre-draw listener. Applies velocity gating when
 * enabled and then requests a PixelCopy on the same frame.
 */
internal class PreDrawFrameCallback(
  private val continuation: CancellableContinuation<PixelCopyCapturePayload>,
  private val pipeline: PixelCopyCapturePipeline,
  private val measurement: FrameMeasurement,
  private val request: FrameCaptureRequest,
  private val callbackStartTime: Long,
  private val attemptCount: Ref.IntRef,
  private val maxAttempts: Int,
  private val attemptCapture: Ref.ObjectRef<(() -> Unit)?>,
  private val window: Window,
  private val destinationBitmap: Bitmap,
) : Choreographer.FrameCallback {
  override fun doFrame(frameTimeNanos: Long) {
    // Once the continuation is cancelled or already resumed, the frame does nothing.
    if (!continuation.isActive) return

    try {
      // Velocity gate: check if scroll is settling.
      if (pipeline.config.enableVelocityGating) {
        val nowMs = SystemClock.uptimeMillis()
        // Holds elapsed time at 1 ms or more, even when measured and checked in the same
        // millisecond.
        val elapsedMs =
          (nowMs - measurement.measuredAtMs).coerceAtLeast(1L)
        val currentScrollPositions =
          try {
            pipeline.captureScrollPositions(request.viewRoots)
          } catch (_: Exception) {
            // A failed position read does not abort the frame; an empty map is passed on instead.
            emptyMap()
          }
        val maxVelocity =
          pipeline.computeMaxScrollVelocityPxPerMs(
            measurement.beforeScrollPositions,
            currentScrollPositions,
            elapsedMs,
          )
        // The deadline counts from callbackStartTime, so a scroll that stays fast is still
        // captured once it expires.
        val withinTimeout = (nowMs - callbackStartTime) < pipeline.config.gatingTimeoutMs

        // For example, velocity 3 px/ms against a threshold of 2, inside the timeout, drops this
        // frame and re-posts attemptCapture.
        if (maxVelocity > pipeline.config.velocityThresholdPxPerMs && withinTimeout) {
          // Velocity above threshold and still within gating deadline
          pipeline.telemetry.recordFrameDropped("velocity_gate", maxVelocity)
          // Re-post attemptCapture
          pipeline.handler.post(AttemptCaptureRunnable(attemptCapture))
          return
        }
      }

      // Request PixelCopy on this frame
      PixelCopyCapturePipeline.requestPixelCopySameFrame(
        continuation,
        pipeline,
        window,
        destinationBitmap,
        attemptCount,
        maxAttempts,
        request,
        attemptCapture,
        measurement,
      )
    } catch (e: Exception) {
      // Retry with a growing delay while attempts remain, otherwise fail the capture
      if (attemptCount.element < maxAttempts) {
        // Delay is attempts × 50 ms, so attempt 2 waits 100 ms.
        pipeline.handler.postDelayed(AttemptCaptureRunnable(attemptCapture), attemptCount.element.toLong() * 50)
      } else {
        val error =
          PixelCopyException(
            "Frame-synchronized scheduling failed after ${attemptCount.element} attempts: ${e.message}",
            e,
          )
        // Failure resumes the continuation with no bitmap payload.
        continuation.resume(PixelCopyCapturePayload(PixelCopyResult.Failure(error, PIXEL_COPY_ERROR_UNKNOWN, attemptCount.element), null))
      }
    }
  }
}
