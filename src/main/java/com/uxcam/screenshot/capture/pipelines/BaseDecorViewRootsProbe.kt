package com.uxcam.screenshot.capture.pipelines

import android.os.IBinder
import com.uxcam.screenshot.capture.FrameCaptureRequest

internal class BaseDecorViewRootsProbe(
    private val pipeline: PixelCopyCapturePipeline,
    private val request: FrameCaptureRequest,
) {
    fun compute(): Pair<List<PixelCopyCapturePipeline.ClassifiedViewRoot>, IBinder?> {
        val decorView = pipeline.getBaseDecorView(request)
        // The roots and the window token both come from one decor view lookup, so they refer to
        // the same window.
        return pipeline.classifyCaptureRoots(request, decorView) to decorView.windowToken
    }
}
