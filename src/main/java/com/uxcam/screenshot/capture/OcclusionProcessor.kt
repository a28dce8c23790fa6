package com.uxcam.screenshot.capture

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import com.uxcam.screenshot.capture.pipelines.PixelCopyCapturePipeline
import com.uxcam.screenshot.di.ScreenshotModule
import com.uxcam.screenshot.model.UXCamAITextOcclusion
import com.uxcam.screenshot.model.UXCamBlur
import com.uxcam.screenshot.model.UXCamOcclusion
import com.uxcam.screenshot.model.UXCamOverlay
import com.uxcam.screenshot.occlusion.OcclusionAdapter
import com.uxcam.screenshot.occlusion.OcclusionDecisionRepository
import com.uxcam.screenshot.occlusion.ScreenId
import com.uxcam.screenshot.state.ScreenshotStateHolder
import com.uxcam.screenshot.viewocclusion.SensitiveViewRegistry
import com.uxcam.screenshot.viewocclusion.ViewRoot
import com.uxcam.shared.state.TransitionOcclusionSnapshot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Captures a request's frame and covers what must not be recorded: the screen's full-screen
 * rule, the sensitive views of the registry, the previous screen's rects during a transition,
 * secure windows and the keyboard. A frame whose occlusion fails is blanked (fail closed).
 */
class OcclusionProcessor(
    private val sensitiveViewRegistry: SensitiveViewRegistry,
    composeOcclusionRepository: Any?,
    screenshotStateHolder: ScreenshotStateHolder,
    private val occlusionRulesRepository: OcclusionDecisionRepository,
    private val textOcclusionEngine: Any?,
    internal val telemetry: FrameCaptureTelemetry,
    internal val config: OcclusionConfig = OcclusionConfig(),
    private val pipeline: PixelCopyCapturePipeline = ScreenshotModule.getInstance().pixelCopyCapturePipeline,
) {
    private val paint = Paint().apply { color = config.occlusionColor; style = Paint.Style.FILL }

    /** Copies the windows with PixelCopy and occludes the frame; null when no copy was made. */
    suspend fun process(request: FrameCaptureRequest): CapturedFrame? {
        val frame = pipeline.executeCapture(request).getOrNull() ?: return null
        // Views are measured on the main thread, where they are laid out.
        return withContext(Dispatchers.Main.immediate) { processOcclusions(request, frame, frame.occlusionSnapshot) }
    }

    /** Draws the windows on the calling (main) thread and occludes the frame. */
    fun processSync(request: FrameCaptureRequest): CapturedFrame? {
        val frame = runCatching { pipeline.renderWindowsInSoftware(request) }.getOrNull() ?: return null
        // Nothing in the occlusion pass suspends, so this does not block.
        return runBlocking { processOcclusions(request, frame, frame.occlusionSnapshot) }
    }

    internal fun getFullScreenOcclusion(screenName: String): UXCamOcclusion? =
        OcclusionAdapter.fromDecisionFullScreenOnly(occlusionRulesRepository.resolve(ScreenId(screenName)))

    /** The live screen's names; the previous screen's stays until its transition is released. */
    internal fun liveFullScreenOcclusionNames(): List<String> =
        CurrentScreenSnapshotProvider()?.let { listOf(it.screenName, it.previousScreenName, it.legacyScreenName) }
            .orEmpty()
            .mapNotNull { it?.trim()?.takeIf(String::isNotEmpty) }
            .distinct()

    internal fun applyFullScreenOcclusion(canvas: Canvas, bitmap: Bitmap, occlusion: UXCamOcclusion, activity: Activity) {
        when (occlusion) {
            is UXCamOverlay -> canvas.drawColor(occlusion.color)
            is UXCamBlur -> {
                val radius = occlusion.blurRadius.coerceAtLeast(1)
                val small = Bitmap.createScaledBitmap(
                    bitmap, maxOf(1, bitmap.width / radius), maxOf(1, bitmap.height / radius), true,
                )
                canvas.drawBitmap(small, null, Rect(0, 0, bitmap.width, bitmap.height), Paint(Paint.FILTER_BITMAP_FLAG))
                small.recycle()
            }
            // Without a recognizer the text cannot be found, so the frame must not pass uncovered.
            is UXCamAITextOcclusion -> checkNotNull(textOcclusionEngine) { "No text recognizer for ${activity.localClassName}" }
        }
    }

    /** Scanned sensitive views of each window, plus the rects recorded with the frame. */
    internal fun applyRegistryOcclusions(
        canvas: Canvas,
        request: FrameCaptureRequest,
        frame: CapturedFrame,
        resolvedSnapshot: OcclusionSnapshot?,
    ) {
        request.captureWindows.forEach { window ->
            sensitiveViewRegistry.autoViews(ViewRoot(window.rootData.view.rootView)).forEach { fillView(canvas, request, it) }
        }
        (frame.occlusionSnapshot ?: resolvedSnapshot)?.rects?.forEach { fillDecorRect(canvas, request, it) }
    }

    /** Rects of the screen being left; returns how many were drawn. */
    internal fun applyTransitionOcclusions(
        canvas: Canvas,
        request: FrameCaptureRequest,
        snapshot: TransitionOcclusionSnapshot,
    ): Int = snapshot.rects.count { fillDecorRect(canvas, request, it) }

    /** No cross-platform layer reports occlusions in this build. */
    internal fun applyCrossPlatformOcclusions(canvas: Canvas, request: FrameCaptureRequest, frame: CapturedFrame) = Unit

    /** Views the app registered as sensitive, bound to the request's windows by the last scan. */
    internal fun applyLegacyManualOcclusions(canvas: Canvas, request: FrameCaptureRequest, frame: CapturedFrame) {
        request.captureWindows.forEach { window ->
            sensitiveViewRegistry.manualViews(ViewRoot(window.rootData.view.rootView)).forEach { fillView(canvas, request, it) }
        }
    }

    internal fun applyComposeOcclusions(
        canvas: Canvas,
        request: FrameCaptureRequest,
        frame: CapturedFrame,
        composeRects: List<Rect>?,
    ) {
        composeRects?.forEach { fillDecorRect(canvas, request, it) }
    }

    internal fun applyWebViewOcclusions(
        canvas: Canvas,
        request: FrameCaptureRequest,
        frame: CapturedFrame,
        snapshot: OcclusionSnapshot?,
    ) {
        snapshot?.webViewRects?.forEach { fillDecorRect(canvas, request, it) }
    }

    /** Windows flagged FLAG_SECURE are covered whole. */
    internal fun applySecureWindowOcclusion(canvas: Canvas, request: FrameCaptureRequest) {
        request.captureWindows.map { it.rootData }
            .filter { it.layoutParam.flags and WindowManager.LayoutParams.FLAG_SECURE != 0 }
            .forEach { fillView(canvas, request, it.view) }
    }

    /** Covers the on-screen keyboard, whose keys would show what is typed. */
    internal fun applyKeyboardOverlayInsets(canvas: Canvas, request: FrameCaptureRequest, frame: CapturedFrame) {
        if (!config.keyboardOverlayConfig.isEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        val decor = request.activity.window.peekDecorView() ?: return
        val ime = decor.rootWindowInsets?.getInsets(WindowInsets.Type.ime())?.bottom ?: 0
        if (ime <= 0 || decor.height <= 0) return
        fillDecorRect(canvas, request, Rect(0, decor.height - ime, decor.width, decor.height))
    }

    /** Blanks the whole frame, so a failed occlusion never leaves content uncovered. */
    internal fun failClosed(frame: CapturedFrame, elapsedMs: Long): CapturedFrame {
        frame.bitmap.eraseColor(Color.BLACK)
        telemetry.recordOcclusionType("fail_closed", "frame blanked")
        return frame.copy(
            metadata = frame.metadata.copy(processingTimeMs = elapsedMs, occlusionApplied = true, failedClosed = true),
        )
    }

    internal fun createProcessedFrame(frame: CapturedFrame, elapsedMs: Long, occlusionApplied: Boolean): CapturedFrame =
        frame.copy(metadata = frame.metadata.copy(processingTimeMs = elapsedMs, occlusionApplied = occlusionApplied))

    private fun fillView(canvas: Canvas, request: FrameCaptureRequest, view: View) {
        if (!view.isShown || view.width <= 0 || view.height <= 0) return
        val decor = request.activity.window.peekDecorView() ?: return
        val origin = IntArray(2).also(decor::getLocationOnScreen)
        val at = IntArray(2).also(view::getLocationOnScreen)
        val left = at[0] - origin[0]
        val top = at[1] - origin[1]
        fillDecorRect(canvas, request, Rect(left, top, left + view.width, top + view.height))
    }

    /** Fills a rect given in the decor view's pixels, scaled to the frame. */
    private fun fillDecorRect(canvas: Canvas, request: FrameCaptureRequest, rect: Rect): Boolean {
        val decor = request.activity.window.peekDecorView() ?: return false
        if (decor.width <= 0 || decor.height <= 0 || rect.isEmpty) return false
        val sx = canvas.width / decor.width.toFloat()
        val sy = canvas.height / decor.height.toFloat()
        canvas.drawRect(RectF(rect.left * sx, rect.top * sy, rect.right * sx, rect.bottom * sy), paint)
        return true
    }
}
