package com.uxcam.screenshot.capture

import com.uxcam.screenshot.di.ScreenshotModule

/**
 * Factory for creating OcclusionProcessor with default dependencies from ScreenshotModule.
 */
internal class OcclusionProcessorFactory {
    /**
     * The default config uses constructor defaults, not fromFeatureFlags(). Callers wanting
     * flag-driven settings must pass that result.
     */
    companion object {
        /**
         * Creates an OcclusionProcessor with default dependencies from ScreenshotModule.
         *
         * @param telemetry Required telemetry for tracking occlusion metrics
         * @param config Occlusion configuration
         * @return Configured OcclusionProcessor instance
         */
        fun create(
            telemetry: FrameCaptureTelemetry,
            config: OcclusionConfig = OcclusionConfig(),
        ): OcclusionProcessor {
            // Every collaborator except telemetry and config comes from the ScreenshotModule
            // singleton.
            val module = ScreenshotModule.getInstance()
            return OcclusionProcessor(
                sensitiveViewRegistry = module.sensitiveViewRegistry,
                composeOcclusionRepository = module.composeOcclusionRepository,
                screenshotStateHolder = module.screenshotStateHolder,
                occlusionRulesRepository = module.occlusionRulesRepository,
                textOcclusionEngine = module.textOcclusionEngine,
                telemetry = telemetry,
                config = config,
            )
        }
    }
}
