/*
 * Runs a timed primary attempt and, when it fails, an optional main-thread fallback. attempt turns
 * errors into failed Results but still lets the caller's cancellation through. Only a successful
 * frame touches the shared screen state.
 */
package com.uxcam.screenshot.capture

import com.uxcam.screenshot.capture.pipelines.PixelCopyCapturePipeline
import com.uxcam.screenshot.capture.pipelines.PixelCopyException
import com.uxcam.screenshot.di.ScreenshotModule
import com.uxcam.shared.state.OcclusionScreenState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Runs one capture: through the request's snapshot provider (which occludes) or the bare
 * pipeline, within captureTimeoutMs; on failure, a software drawing on the main thread, occluded
 * the same way. A captured frame marks its screen context's first frame as captured.
 */
internal class FrameCaptureOrchestrator(
    private val pipeline: PixelCopyCapturePipeline = ScreenshotModule.getInstance().pixelCopyCapturePipeline,
    private val config: OrchestratorConfig = OrchestratorConfig(),
    private val screenState: OcclusionScreenState = ScreenshotModule.getInstance().occlusionScreenState,
) {
    suspend fun captureFrame(request: FrameCaptureRequest): Result<CapturedFrame> {
        // When occlusion processing is off in config, the provider is dropped, so both attempts go
        // through the bare pipeline.
        val provider = request.occlusionSnapshotProvider?.takeIf { config.enableOcclusionProcessing }
        val primary = attempt(config.captureTimeoutMs) {
            if (provider == null) pipeline.executeCapture(request) else provider.capture(request).toResult()
        }
        // The fallback runs only when the primary attempt failed, a timeout included, and fallback
        // is enabled; otherwise the primary result is returned as it is.
        val result = if (primary.isFailure && config.enableFallback) {
            attempt(config.fallbackTimeoutMs) {
                // Software drawing and captureSync read and draw views, so they run on the main
                // thread.
                withContext(Dispatchers.Main) {
                    if (provider == null) Result.success(pipeline.renderWindowsInSoftware(request))
                    else provider.captureSync(request).toResult()
                }
            }
        } else {
            primary
        }
        // A failed result leaves the screen context's first-frame mark as it was.
        if (result.isSuccess) screenState.markFrameCaptured(request.screenContextId)
        return result
    }

    /** Frees the pipeline's idle buffers. */
    fun release() = pipeline.release()

    /**
     * A provider result with no frame becomes a PixelCopyException failure, so it leads to the
     * fallback like any other error.
     */
    private fun FrameCaptureResult.toResult(): Result<CapturedFrame> =
        frame?.let { Result.success(it) } ?: Result.failure(PixelCopyException("No frame was captured"))

    private suspend fun attempt(timeoutMs: Long, block: suspend () -> Result<CapturedFrame>): Result<CapturedFrame> =
        try {
            withTimeout(timeoutMs) { block() }
        } catch (e: TimeoutCancellationException) {
            // TimeoutCancellationException is a CancellationException, so it must be caught first;
            // that turns a timeout into a failed Result instead of cancelling the caller.
            Result.failure(e)
        } catch (e: CancellationException) {
            // Any other cancellation belongs to the calling coroutine and is rethrown so that it
            // still propagates.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
}
