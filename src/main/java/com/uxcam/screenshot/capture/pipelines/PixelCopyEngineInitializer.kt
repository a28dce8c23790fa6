package com.uxcam.screenshot.capture.pipelines

import com.uxcam.screenshot.capture.PixelCopyEngine

internal class PixelCopyEngineInitializer(
    private val injectedPixelCopyEngine: PixelCopyEngine?,
    private val pipeline: PixelCopyCapturePipeline,
) : () -> PixelCopyEngine {
    /**
     * An injected engine takes priority; otherwise a new one is built on the pipeline's handler.
     */
    override operator fun invoke(): PixelCopyEngine = injectedPixelCopyEngine ?: PixelCopyEngine(
        pipeline.handler,
    )
}
