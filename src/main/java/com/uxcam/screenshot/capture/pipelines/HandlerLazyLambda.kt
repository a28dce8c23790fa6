package com.uxcam.screenshot.capture.pipelines

import android.os.Handler

/**
 * Lazy initializer creating the pipeline's [Handler] on the looper of its handler thread.
 */
@Suppress("unused")
internal class HandlerLazyLambda(
  private val pipeline: PixelCopyCapturePipeline,
) : () -> Handler {
  /**
   * Posts run on the handler thread, which must already be started.
   */
  override fun invoke(): Handler = Handler(pipeline.handlerThread.looper)
}
