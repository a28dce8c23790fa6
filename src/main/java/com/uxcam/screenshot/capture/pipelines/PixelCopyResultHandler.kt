/*
 * Handles each PixelCopy result for one capture in one of three ways. A success hands the frame to
 * the pipeline's copyCompletedFrame on the main dispatcher. A failure with attempts left posts
 * another attemptCapture call through the pipeline's handler. The final failure resumes the
 * continuation with a Failure payload. The handler only reads the shared attemptCount and never
 * changes it.
 */
package com.uxcam.screenshot.capture.pipelines

import android.graphics.Bitmap
import android.view.PixelCopy
import com.uxcam.screenshot.capture.FrameCaptureRequest
import com.uxcam.screenshot.capture.PixelCopyCallResult
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PixelCopyResultHandler(
    private val continuation: CancellableContinuation<PixelCopyCapturePayload>,
    private val attemptCount: Ref.IntRef,
    private val maxAttempts: Int,
    private val pipeline: PixelCopyCapturePipeline,
    private val measurement: FrameMeasurement,
    private val request: FrameCaptureRequest,
    private val destinationBitmap: Bitmap,
    private val attemptCapture: Ref.ObjectRef<(() -> Unit)?>,
) : (PixelCopyCallResult) -> Unit {
    override fun invoke(callResult: PixelCopyCallResult) {
        val copyResult = callResult.code
        // Results that arrive after the continuation is cancelled or already resumed are ignored.
        if (!continuation.isActive) return
        if (copyResult == PixelCopy.SUCCESS) {
            // With Main.immediate, copyCompletedFrame runs at once when already on the main thread
            // and is dispatched there otherwise.
            CoroutineScope(Dispatchers.Main.immediate).launch {
                pipeline.copyCompletedFrame(
                    continuation = continuation,
                    measurement = measurement,
                    request = request,
                    attemptCount = attemptCount,
                    maxAttempts = maxAttempts,
                    destinationBitmap = destinationBitmap,
                    attemptCapture = attemptCapture,
                )
            }
            return
        }

        // Retry with a delay that grows with each attempt.
        if (attemptCount.element < maxAttempts) {
            // The delay is 50 ms times the current count, so with attemptCount at 2 the next
            // attempt runs after 100 ms, and a count of 0 posts it with no delay.
            pipeline.handler.postDelayed(
                AttemptCaptureRunnable(attemptCapture = attemptCapture),
                50L * attemptCount.element,
            )
            return
        }

        // This is reached only when attemptCount is at least maxAttempts, and the payload carries
        // a null second value.
        val error = PixelCopyException(
            "PixelCopy failed after ${attemptCount.element} attempts: $copyResult",
        )
        continuation.resume(
            PixelCopyCapturePayload(
                PixelCopyResult.Failure(
                    error = error,
                    copyResult = copyResult,
                    attempts = attemptCount.element,
                ),
                null,
            ),
        )
    }
}
