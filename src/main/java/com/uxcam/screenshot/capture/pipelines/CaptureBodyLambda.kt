package com.uxcam.screenshot.capture.pipelines

import android.graphics.Bitmap
import com.uxcam.screenshot.capture.CaptureMethod
import com.uxcam.screenshot.capture.CapturedFrame
import com.uxcam.screenshot.capture.FrameCaptureRequest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Suspend block of [PixelCopyCapturePipeline.executeCapture] that times a PixelCopy
 * capture of the request's window and turns its outcome into a [Result].
 * Failures other than cancellation are recorded in telemetry and returned as a failed result.
 */
@Suppress("unused")
internal class CaptureBodyLambda(
  private val pipeline: PixelCopyCapturePipeline,
  private val request: FrameCaptureRequest,
  private val bitmap: Bitmap,
  completion: Continuation<Any?>?,
) : SuspendLambda(2, completion),
  (CoroutineScope, Continuation<Result<CapturedFrame>>) -> Any? {

  override fun invokeSuspend(result: Result<Any?>): Any? {
    result.getOrThrow()
    // The timer starts before the window lookup, so that lookup is timed too.
    val timer = pipeline.telemetry.startCaptureTimer()
    try {
      val window = request.activity.window
      val payload = pipeline.performPixelCopyCapture(window, bitmap, request)
      // Stopped before the result is handled, so the recorded time covers the copy but not the
      // success or failure handling.
      val stopResult = timer.stop()
      return when (val r = payload.result) {
        is PixelCopyResult.Success -> pipeline.handleSuccessfulPixelCopyCapture(request, payload, r, stopResult)
        is PixelCopyResult.Failure -> pipeline.handleFailedPixelCopyCapture(r)
      }
    } catch (e: CancellationException) {
      // Cancellation stops the timer and is rethrown; it is never recorded as a capture failure.
      timer.stop()
      throw e
    } catch (e: Exception) {
      timer.stop()
      // Any other exception is recorded and returned as a failed Result instead of propagating, so
      // callers must check the Result.
      pipeline.telemetry.recordCaptureFailure(CaptureMethod.PIXEL_COPY, e)
      return Result.failure<CapturedFrame>(e)
    }
  }

  override fun invoke(scope: CoroutineScope, completion: Continuation<Result<CapturedFrame>>): Any? {
    // Runs a fresh copy made by create, keeping this instance reusable.
    return (create(scope, completion) as CaptureBodyLambda).invokeSuspend(Result.success(Unit))
  }

  override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
    @Suppress("UNCHECKED_CAST")
    return CaptureBodyLambda(pipeline, request, bitmap, completion as Continuation<Any?>) as Continuation<Unit>
  }
}
