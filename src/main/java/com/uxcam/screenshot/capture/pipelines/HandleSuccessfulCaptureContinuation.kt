package com.uxcam.screenshot.capture.pipelines

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation holding the suspended state of
 * [PixelCopyCapturePipeline.handleSuccessfulPixelCopyCapture] between its suspension points.
 */
internal class HandleSuccessfulCaptureContinuation(
  private val pipeline: PixelCopyCapturePipeline,
  continuation: Continuation<Any?>?,
) : ContinuationImpl(continuation) {
  var label: Int = 0
  var result: Any? = null
  var savedState0: Any? = null
  var savedState1: Any? = null
  var savedState2: Any? = null
  var savedState3: Any? = null
  var savedLong: Long = 0L

  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    // The sign bit is set on the label before re-entering; the lower bits still name the
    // suspension point.
    label = label or Int.MIN_VALUE
    // Only this continuation is meaningful here; the other arguments are null or zero.
    return pipeline.handleSuccessfulPixelCopyCapture(null, null, null, 0L, this)
  }
}
