package com.uxcam.screenshot.capture.pipelines

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation holding the suspended state of [PixelCopyCapturePipeline.executeCapture]
 * between its suspension points.
 */
@Suppress("unused")
internal class ExecuteCaptureContinuation(
  private val pipeline: PixelCopyCapturePipeline,
  continuation: Continuation<Any?>?,
) : ContinuationImpl(continuation) {
  var label: Int = 0
  var result: Any? = null

  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    // Sets the sign bit while keeping the suspension point in the lower bits, then re-enters
    // executeCapture with this continuation.
    label = label or Int.MIN_VALUE
    return pipeline.executeCapture(null, null, this)
  }
}
