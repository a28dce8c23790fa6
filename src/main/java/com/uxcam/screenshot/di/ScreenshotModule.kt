package com.uxcam.screenshot.di

import com.uxcam.screenshot.capture.FrameCaptureTelemetry
import com.uxcam.screenshot.capture.pipelines.PixelCopyCapturePipeline
import com.uxcam.screenshot.marker.SnapshotBuffer
import com.uxcam.screenshot.occlusion.OcclusionDecisionRepository
import com.uxcam.screenshot.occlusion.OcclusionRulesRepository
import com.uxcam.screenshot.state.ScreenshotStateHolder
import com.uxcam.screenshot.viewocclusion.SensitiveViewRegistry
import com.uxcam.screenshot.viewocclusion.SensitiveViewScanner
import com.uxcam.shared.state.OcclusionScreenState

/**
 * Process-wide holder of the capture and occlusion collaborators.
 */
class ScreenshotModule private constructor() {
    val screenshotStateHolder = ScreenshotStateHolder()
    val occlusionScreenState = OcclusionScreenState()
    val sensitiveViewRegistry = SensitiveViewRegistry()
    val sensitiveViewScanner = SensitiveViewScanner()
    val occlusionRulesRepository: OcclusionDecisionRepository = OcclusionRulesRepository()

    /** This build has no Compose occlusion and no on-device text recognizer. */
    val composeOcclusionRepository: Any? = null
    val textOcclusionEngine: Any? = null

    /** Snapshots recorded by the frame marker, matched to captured frames by their phase. */
    val snapshotBuffer = SnapshotBuffer()
    val telemetry = FrameCaptureTelemetry()
    val pixelCopyCapturePipeline: PixelCopyCapturePipeline by lazy { PixelCopyCapturePipeline(telemetry) }

    companion object {
        @Volatile
        private var instance: ScreenshotModule? = null

        @JvmStatic
        fun getInstance(): ScreenshotModule =
            instance ?: synchronized(this) { instance ?: ScreenshotModule().also { instance = it } }
    }
}
