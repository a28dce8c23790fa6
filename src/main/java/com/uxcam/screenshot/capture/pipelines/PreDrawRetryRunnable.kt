package com.uxcam.screenshot.capture.pipelines

import android.view.View
import android.view.Window
import kotlin.jvm.internal.Ref

/**
 * Retries the pre-draw registration with the window's current decor view.
 */
internal class PreDrawRetryRunnable(
  private val registerPreDraw: Ref.ObjectRef<((View?) -> Unit)?>,
  private val window: Window,
) : Runnable {
  override fun run() {
    try {
      // The decor view is resolved again at run time since it may have appeared or changed;
      // nothing happens if registerPreDraw is null.
      registerPreDraw.element?.invoke(PixelCopyCapturePipeline.resolveDecorView(window))
    } catch (_: Exception) {
      // Best-effort retry
    }
  }
}
