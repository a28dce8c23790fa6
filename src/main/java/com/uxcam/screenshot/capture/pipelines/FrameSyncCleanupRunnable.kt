/*
 * Wraps frame-sync cleanup as a Runnable that passes the three shared holders to
 * PixelCopyCapturePipeline.cleanUpFrameSync. Because it passes the holders and not their contents,
 * cleanup sees whatever pre-draw, frame callback and retry are set when it runs, not when the
 * runnable was built.
 */
package com.uxcam.screenshot.capture.pipelines

import android.view.Choreographer
import kotlin.jvm.internal.Ref

internal class FrameSyncCleanupRunnable(
    private val pendingPreDraw: Ref.ObjectRef<PendingPreDraw?>,
    private val pendingFrameCallback: Ref.ObjectRef<Choreographer.FrameCallback?>,
    private val pendingPreDrawRetry: Ref.ObjectRef<Choreographer.FrameCallback?>,
) : Runnable {
    override fun run() {
        PixelCopyCapturePipeline.cleanUpFrameSync(
            pendingPreDraw = pendingPreDraw,
            pendingFrameCallback = pendingFrameCallback,
            pendingPreDrawRetry = pendingPreDrawRetry,
        )
    }
}
