/*
 * Draws occlusions onto the captured frame's bitmap and returns the processed frame. It first
 * clears the frame's snapshot if its orientation disagrees with the bitmap. It then looks for a
 * full-screen occlusion by the request's names, then by live names. An overlay-type full-screen
 * occlusion is painted alone. Otherwise the stages draw onto one shared canvas in this order:
 * registry, transition, cross-platform, legacy, Compose, optional WebView, non-overlay
 * full-screen, secure-window and keyboard. Any exception in a stage goes to failClosed with the
 * stopped timer.
 */
package com.uxcam.screenshot.capture

import android.graphics.Canvas
import com.uxcam.screenshot.model.UXCamOcclusion
import com.uxcam.screenshot.model.UXCamOverlay

internal suspend fun OcclusionProcessor.processOcclusions(
    request: FrameCaptureRequest,
    frame: CapturedFrame,
    resolvedSnapshot: OcclusionSnapshot?,
): CapturedFrame {
    val lookupNames = request.occlusionLookupNames()
    val overallTimer = telemetry.startCaptureTimer()

    var currentFrame = frame
    val snapshot: OcclusionSnapshot?
    val canvas: Canvas
    val fullScreenOcclusion: UXCamOcclusion?
    val hasFullScreenOcclusion: Boolean
    // Any failure while occluding discards the frame content via failClosed.
    try {
        // A 1080x1920 snapshot against a 1920x1080 bitmap is a mismatch (portrait against
        // landscape), so the snapshot is removed from the frame. A zero content width or height
        // skips the check.
        snapshot = currentFrame.occlusionSnapshot?.let { snapshot ->
            val rotationMismatch =
                snapshot.contentWidth > 0f &&
                    snapshot.contentHeight > 0f &&
                    (snapshot.contentWidth > snapshot.contentHeight) !=
                    (currentFrame.bitmap.width > currentFrame.bitmap.height)
            if (rotationMismatch) {
                currentFrame = currentFrame.copy(occlusionSnapshot = null)
                null
            } else {
                snapshot
            }
        }
        canvas = Canvas(currentFrame.bitmap)

        fullScreenOcclusion =
            lookupNames.firstNotNullOfOrNull { name ->
                getFullScreenOcclusion(name)
            } ?: run {
                liveFullScreenOcclusionNames().firstNotNullOfOrNull { name ->
                    getFullScreenOcclusion(name)
                }
            }
        // Only a UXCamOverlay takes the short path. Any other non-null full-screen occlusion is
        // drawn later, on top of the layered occlusions.
        hasFullScreenOcclusion = fullScreenOcclusion is UXCamOverlay
        if (hasFullScreenOcclusion) {
            applyFullScreenOcclusion(
                canvas,
                currentFrame.bitmap,
                fullScreenOcclusion as UXCamOverlay,
                request.activity,
            )
        } else {
            applyRegistryOcclusions(canvas, request, currentFrame, resolvedSnapshot)
        }
    } catch (e: Exception) {
        return failClosed(currentFrame, overallTimer.stop())
    }

    return if (hasFullScreenOcclusion) {
        try {
            createProcessedFrame(currentFrame, overallTimer.stop(), true)
        } catch (e: Exception) {
            failClosed(currentFrame, overallTimer.stop())
        }
    } else {
        try {
            request.transitionOcclusionSnapshot?.let { transitionSnapshot ->
                val appliedRects = applyTransitionOcclusions(canvas, request, transitionSnapshot)
                // Telemetry is recorded only when at least one transition rect was actually drawn.
                if (appliedRects > 0) {
                    telemetry.recordOcclusionType(
                        "transition_snapshot",
                        "rects=$appliedRects",
                    )
                }
            }

            applyCrossPlatformOcclusions(canvas, request, currentFrame)
            applyLegacyManualOcclusions(canvas, request, currentFrame)

            // An empty Compose rect list is turned into null rather than passed on as empty.
            val composeRects = resolvedSnapshot?.composeRects?.takeIf { it.isNotEmpty() }
            applyComposeOcclusions(canvas, request, currentFrame, composeRects)
            if (FrameCaptureFeatureFlags.isEnabled("webview_occlusion_new_pipeline_enabled")) {
                applyWebViewOcclusions(canvas, request, currentFrame, snapshot)
            }

            // Here fullScreenOcclusion can only be a non-overlay occlusion, because overlays
            // returned earlier.
            if (fullScreenOcclusion != null) {
                applyFullScreenOcclusion(canvas, currentFrame.bitmap, fullScreenOcclusion, request.activity)
            }
        } catch (e: Exception) {
            return failClosed(currentFrame, overallTimer.stop())
        }

        try {
            applySecureWindowOcclusion(canvas, request)
            // The keyboard overlay runs after the secure-window step, and only when the config
            // enables it.
            if (config.enableKeyboardOverlay) {
                applyKeyboardOverlayInsets(canvas, request, currentFrame)
            }
        } catch (e: Exception) {
            return failClosed(currentFrame, overallTimer.stop())
        }

        try {
            createProcessedFrame(currentFrame, overallTimer.stop(), true)
        } catch (e: Exception) {
            failClosed(currentFrame, overallTimer.stop())
        }
    }
}
