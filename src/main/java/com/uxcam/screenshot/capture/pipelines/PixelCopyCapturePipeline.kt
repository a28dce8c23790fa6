package com.uxcam.screenshot.capture.pipelines

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.view.Choreographer
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.uxcam.screenaction.models.ViewRootData
import com.uxcam.screenshot.capture.CaptureMethod
import com.uxcam.screenshot.capture.CapturedFrame
import com.uxcam.screenshot.capture.FrameCaptureRequest
import com.uxcam.screenshot.capture.FrameCaptureTelemetry
import com.uxcam.screenshot.capture.FrameMetadata
import com.uxcam.screenshot.capture.OrchestratorConfig
import com.uxcam.screenshot.capture.PixelCopyBitmapResult
import com.uxcam.screenshot.capture.PixelCopyEngine
import com.uxcam.screenshot.capture.PixelCopyPolicy
import com.uxcam.screenshot.capture.PixelCopySource
import com.uxcam.screenshot.di.ScreenshotModule
import com.uxcam.screenshot.helper.OcclusionFinder
import com.uxcam.screenshot.helper.SurfaceViewFinder
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Captures a request's windows into one bitmap: the activity's window by a PixelCopy taken on
 * the frame after a pre-draw, its SurfaceViews copied from their own surfaces and composed in,
 * then the windows above it (dialogs, popups) drawn on top with their SurfaceViews.
 */
class PixelCopyCapturePipeline internal constructor(
    internal val telemetry: FrameCaptureTelemetry,
    internal val config: OrchestratorConfig = OrchestratorConfig(),
    injectedPixelCopyEngine: PixelCopyEngine? = null,
) {
    /** A capture root; the base root is the activity's own decor view. */
    class ClassifiedViewRoot(val rootData: ViewRootData, val isBase: Boolean)

    /** A SurfaceView to compose, its screen rect, and the screen rects of views drawn over it. */
    class SurfaceViewRenderPlan(val surfaceView: SurfaceView, val screenRect: Rect, val patchRects: List<Rect>)

    internal val handlerThread = HandlerThread("PixelCopyCapture").apply { start() }

    /** Posts run on the handler thread, which must already be started. */
    internal val handler: Handler by lazy { Handler(handlerThread.looper) }

    /** An injected engine takes priority; otherwise a new one is built on the pipeline's handler. */
    internal val pixelCopyEngine: PixelCopyEngine by lazy { injectedPixelCopyEngine ?: PixelCopyEngine(handler) }

    /**
     * Copies the request's windows into a pooled bitmap of the requested size (the decor view's
     * size when none is given). A successful frame hands its bitmap back through returnToPool.
     */
    suspend fun executeCapture(request: FrameCaptureRequest): Result<CapturedFrame> {
        val window = request.activity.window
        val decorView = window.peekDecorView()
        val width = request.requirements.width.takeIf { it > 0 } ?: decorView?.width ?: 0
        val height = request.requirements.height.takeIf { it > 0 } ?: decorView?.height ?: 0
        if (width <= 0 || height <= 0) {
            return Result.failure(PixelCopyException("Window has no size to capture"))
        }
        val bitmap = pixelCopyEngine.acquire(width, height)
            ?: return Result.failure(PixelCopyException("PixelCopy buffer pool is at its limit"))
        var handedOff = false
        // The timer starts before the window copy is scheduled, so the frame wait is timed too.
        val timer = telemetry.startCaptureTimer()
        try {
            val payload = performPixelCopyCapture(window, bitmap, request)
            // Stopped before the result is handled, so the recorded time covers the copy but not
            // the composition.
            val captureTimeMs = timer.stop()
            val result = when (val r = payload.result) {
                is PixelCopyResult.Success -> handleSuccessfulPixelCopyCapture(request, payload, r, captureTimeMs)
                is PixelCopyResult.Failure -> handleFailedPixelCopyCapture(r)
            }
            handedOff = result.isSuccess
            return result
        } catch (e: CancellationException) {
            // Cancellation stops the timer and is rethrown; it is never recorded as a failure.
            timer.stop()
            throw e
        } catch (e: Exception) {
            timer.stop()
            // Any other exception is recorded and returned as a failed Result instead of
            // propagating, so callers must check the Result.
            telemetry.recordCaptureFailure(CaptureMethod.PIXEL_COPY, e)
            return Result.failure(e)
        } finally {
            if (!handedOff) pixelCopyEngine.release(bitmap)
        }
    }

    /**
     * Registers a pre-draw on the window's decor view and copies the window on the frame after
     * it, retrying failed copies up to [MAX_ATTEMPTS] times. Cancelling removes what is pending.
     */
    internal suspend fun performPixelCopyCapture(
        window: Window,
        bitmap: Bitmap,
        request: FrameCaptureRequest,
    ): PixelCopyCapturePayload = suspendCancellableCoroutine { continuation ->
        val attemptCount = Ref.IntRef()
        val pendingPreDraw = Ref.ObjectRef<PendingPreDraw?>()
        val pendingFrameCallback = Ref.ObjectRef<Choreographer.FrameCallback?>()
        val pendingPreDrawRetry = Ref.ObjectRef<Choreographer.FrameCallback?>()
        val registerPreDraw = Ref.ObjectRef<((View?) -> Unit)?>()
        val attemptCapture = Ref.ObjectRef<(() -> Unit)?>()
        registerPreDraw.element = PreDrawRegistration(
            continuation, pendingPreDraw, pendingPreDrawRetry, registerPreDraw, window, request, bitmap,
            attemptCount, this, pendingFrameCallback, MAX_ATTEMPTS, SystemClock.uptimeMillis(), attemptCapture,
        )
        // View tree observers belong to the main thread, so every attempt registers there.
        attemptCapture.element = { mainHandler.post(PreDrawRetryRunnable(registerPreDraw, window)) }
        continuation.invokeOnCancellation {
            mainHandler.post(FrameSyncCleanupRunnable(pendingPreDraw, pendingFrameCallback, pendingPreDrawRetry))
        }
        handler.post(AttemptCaptureRunnable(attemptCapture))
    }

    /**
     * Runs on the main thread once a copy succeeded. A frame whose scroll moved more than
     * maxCompensationPx since the pre-draw is copied again while attempts remain; otherwise the
     * frame resumes the capture with the snapshot its marker names.
     */
    internal fun copyCompletedFrame(
        continuation: CancellableContinuation<PixelCopyCapturePayload>,
        measurement: FrameMeasurement,
        request: FrameCaptureRequest,
        attemptCount: Ref.IntRef,
        maxAttempts: Int,
        destinationBitmap: Bitmap,
        attemptCapture: Ref.ObjectRef<(() -> Unit)?>,
    ) {
        if (!continuation.isActive) return
        if (config.enableScrollDeltaCompensation && attemptCount.element < maxAttempts) {
            val now = runCatching { captureScrollPositions(request.viewRoots) }.getOrDefault(emptyMap())
            val moved = maxScrollDelta(measurement.beforeScrollPositions, now)
            if (moved > config.maxCompensationPx) {
                telemetry.recordFrameDropped("scroll_delta", moved)
                handler.post(AttemptCaptureRunnable(attemptCapture))
                return
            }
        }
        val snapshot = ScreenshotModule.getInstance().snapshotBuffer.match(destinationBitmap)
        continuation.resume(
            PixelCopyCapturePayload(PixelCopyResult.Success(destinationBitmap, attemptCount.element), snapshot),
        )
    }

    /** Composes the base window's SurfaceViews, then draws the windows above it. */
    internal suspend fun handleSuccessfulPixelCopyCapture(
        request: FrameCaptureRequest,
        payload: PixelCopyCapturePayload,
        success: PixelCopyResult.Success,
        captureTimeMs: Long,
    ): Result<CapturedFrame> {
        val bitmap = success.bitmap
        val (decorView, roots) = withContext(Dispatchers.Main.immediate) {
            val decorView = getBaseDecorView(request)
            // The roots and the window token come from one decor view lookup, so they refer to
            // the same window.
            decorView to classifyCaptureRoots(request, decorView)
        }
        drawSurfaceViews(roots.filter { it.isBase }, bitmap, decorView)
        drawOverlayWindows(roots.filterNot { it.isBase }, bitmap, decorView)
        return Result.success(
            CapturedFrame(
                bitmap = bitmap,
                metadata = FrameMetadata(CaptureMethod.PIXEL_COPY.name, captureTimeMs = captureTimeMs),
                returnToPool = pixelCopyEngine::release,
                occlusionSnapshot = payload.snapshot,
            ),
        )
    }

    internal fun handleFailedPixelCopyCapture(failure: PixelCopyResult.Failure): Result<CapturedFrame> {
        telemetry.recordCaptureFailure(CaptureMethod.PIXEL_COPY, failure.error)
        return Result.failure(failure.error)
    }

    internal fun getBaseDecorView(request: FrameCaptureRequest): View =
        request.activity.window.peekDecorView() ?: throw PixelCopyException("Activity has no decor view")

    /**
     * The decor view is always the base root. Other roots count only when they belong to the
     * same activity: its popups (same application window token) and its dialogs (window params
     * carrying the activity window's token).
     */
    internal fun classifyCaptureRoots(request: FrameCaptureRequest, decorView: View): List<ClassifiedViewRoot> {
        val windowToken: IBinder? = decorView.windowToken
        val activityToken: IBinder? = request.activity.window.attributes.token
        val base = ClassifiedViewRoot(
            ViewRootData(decorView, screenRect(decorView), request.activity.window.attributes),
            isBase = true,
        )
        val overlays = request.captureWindows.map { it.rootData }
            .filter { it.view !== decorView && it.view.isAttachedToWindow }
            .filter {
                windowToken == null || it.view.applicationWindowToken === windowToken ||
                    (activityToken != null && it.layoutParam.token === activityToken)
            }
            .map { ClassifiedViewRoot(it, isBase = false) }
        return listOf(base) + overlays
    }

    /**
     * Plans every SurfaceView under the roots, with the rects of the views over it that must be
     * kept on top once the surface is drawn in.
     */
    internal fun buildSurfaceViewRenderPlans(
        roots: List<ClassifiedViewRoot>,
        findBackedViewsForRender: (View) -> List<View>,
        collectOverlayPatchRects: (View, View) -> List<Rect>,
    ): List<SurfaceViewRenderPlan> = roots.flatMap { root ->
        val rootView = root.rootData.view
        findBackedViewsForRender(rootView)
            .filterIsInstance<SurfaceView>()
            .filter { it.isShown && it.width > 0 && it.height > 0 }
            .map { SurfaceViewRenderPlan(it, screenRect(it), collectOverlayPatchRects(rootView, it)) }
    }

    internal suspend fun drawSurfaceViews(roots: List<ClassifiedViewRoot>, bitmap: Bitmap, decorView: View) {
        val plans = withContext(Dispatchers.Main.immediate) {
            buildSurfaceViewRenderPlans(roots, SurfaceViewFinder::findSurfaces, OcclusionFinder::findOccluders)
        }
        plans.forEach { composeSurface(it, bitmap, decorView) }
    }

    /** Draws each overlay window over the frame, then composes that window's SurfaceViews. */
    internal suspend fun drawOverlayWindows(roots: List<ClassifiedViewRoot>, bitmap: Bitmap, decorView: View) {
        for (root in roots) {
            val plans = withContext(Dispatchers.Main.immediate) {
                drawRoot(frameCanvas(bitmap, decorView), root.rootData)
                buildSurfaceViewRenderPlans(listOf(root), SurfaceViewFinder::findSurfaces, OcclusionFinder::findOccluders)
            }
            plans.forEach { composeSurface(it, bitmap, decorView) }
        }
    }

    /**
     * Draws the request's windows in software on the calling (main) thread, at most
     * fallbackMaxWidth x fallbackMaxHeight. Used when no PixelCopy can be waited for.
     */
    internal fun renderWindowsInSoftware(request: FrameCaptureRequest): CapturedFrame {
        val decorView = getBaseDecorView(request)
        val width = request.requirements.width.takeIf { it > 0 } ?: decorView.width
        val height = request.requirements.height.takeIf { it > 0 } ?: decorView.height
        if (width <= 0 || height <= 0) throw PixelCopyException("Window has no size to draw")
        val fit = minOf(1f, config.fallbackMaxWidth / width.toFloat(), config.fallbackMaxHeight / height.toFloat())
        val bitmap = Bitmap.createBitmap(
            maxOf(1, (width * fit).toInt()), maxOf(1, (height * fit).toInt()), Bitmap.Config.ARGB_8888,
        )
        classifyCaptureRoots(request, decorView).forEach { drawRoot(frameCanvas(bitmap, decorView), it.rootData) }
        return CapturedFrame(bitmap, FrameMetadata(CaptureMethod.CANVAS.name))
    }

    /** Copies a SurfaceView's surface and draws it at its place, keeping the views over it. */
    private suspend fun composeSurface(plan: SurfaceViewRenderPlan, bitmap: Bitmap, decorView: View) {
        val surface = plan.surfaceView.holder.surface
        if (!surface.isValid) return
        val copy = pixelCopyEngine.capture(
            PixelCopySource.SurfaceSource(surface),
            plan.surfaceView.width,
            plan.surfaceView.height,
            policy = PixelCopyPolicy(timeoutMs = config.overlayPixelCopyTimeoutMs),
        )
        if (copy !is PixelCopyBitmapResult.Success) return
        try {
            withContext(Dispatchers.Main.immediate) {
                val canvas = frameCanvas(bitmap, decorView)
                val patches = plan.patchRects.mapNotNull { frameRegion(it, bitmap, decorView) }
                    .map { it to Bitmap.createBitmap(bitmap, it.left, it.top, it.width(), it.height()) }
                canvas.drawBitmap(copy.bitmap, null, plan.screenRect, null)
                val plain = Canvas(bitmap)
                patches.forEach { (rect, patch) ->
                    plain.drawBitmap(patch, rect.left.toFloat(), rect.top.toFloat(), null)
                    patch.recycle()
                }
            }
        } finally {
            pixelCopyEngine.release(copy.bitmap)
        }
    }

    /** Draws one window root at its screen place, dimming what is below when the window asks to. */
    private fun drawRoot(canvas: Canvas, root: ViewRootData) {
        val view = root.view
        if (!view.isAttachedToWindow || view.width <= 0 || view.height <= 0) return
        if (root.layoutParam.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
            canvas.drawColor(Color.argb((root.layoutParam.dimAmount * 255).toInt(), 0, 0, 0))
        }
        val location = screenRect(view)
        canvas.save()
        canvas.translate(location.left.toFloat(), location.top.toFloat())
        view.draw(canvas)
        canvas.restore()
    }

    /** A canvas over the frame that takes screen coordinates. */
    private fun frameCanvas(bitmap: Bitmap, decorView: View): Canvas {
        val origin = screenRect(decorView)
        return Canvas(bitmap).apply {
            scale(bitmap.width / decorView.width.toFloat(), bitmap.height / decorView.height.toFloat())
            translate(-origin.left.toFloat(), -origin.top.toFloat())
        }
    }

    /** A screen rect in frame pixels, clipped to the frame; null when nothing is left. */
    private fun frameRegion(screen: Rect, bitmap: Bitmap, decorView: View): Rect? {
        val origin = screenRect(decorView)
        val sx = bitmap.width / decorView.width.toFloat()
        val sy = bitmap.height / decorView.height.toFloat()
        val rect = Rect(
            ((screen.left - origin.left) * sx).toInt(), ((screen.top - origin.top) * sy).toInt(),
            ((screen.right - origin.left) * sx).toInt(), ((screen.bottom - origin.top) * sy).toInt(),
        )
        return rect.takeIf { it.intersect(0, 0, bitmap.width, bitmap.height) && !it.isEmpty }
    }

    /** Scroll offsets of every view under the roots that can scroll. */
    internal fun captureScrollPositions(viewRoots: List<ViewRootData>): Map<View, Point> {
        val positions = HashMap<View, Point>()
        val stack = ArrayDeque<View>()
        viewRoots.forEach { stack.addLast(it.view) }
        while (stack.isNotEmpty()) {
            val view = stack.removeLast()
            if (view.canScrollVertically(1) || view.canScrollVertically(-1) ||
                view.canScrollHorizontally(1) || view.canScrollHorizontally(-1)
            ) {
                positions[view] = Point(view.scrollX, view.scrollY)
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) stack.addLast(view.getChildAt(i))
        }
        return positions
    }

    internal fun computeMaxScrollVelocityPxPerMs(
        before: Map<View, Point>,
        current: Map<View, Point>,
        elapsedMs: Long,
    ): Float = maxScrollDelta(before, current) / elapsedMs.coerceAtLeast(1L)

    private fun maxScrollDelta(before: Map<View, Point>, current: Map<View, Point>): Float =
        before.entries.maxOfOrNull { (view, start) ->
            val end = current[view] ?: return@maxOfOrNull 0f
            Math.hypot((end.x - start.x).toDouble(), (end.y - start.y).toDouble()).toFloat()
        } ?: 0f

    /** Frees the buffer pool's idle bitmaps. */
    internal fun release() = pixelCopyEngine.trimPool()

    companion object {
        private const val MAX_ATTEMPTS = 3
        private val mainHandler = Handler(Looper.getMainLooper())

        internal fun screenRect(view: View): Rect {
            val location = IntArray(2).also(view::getLocationOnScreen)
            return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
        }

        /** Counts one attempt and copies the window into [destinationBitmap]. */
        @JvmStatic
        internal fun requestPixelCopySameFrame(
            continuation: CancellableContinuation<PixelCopyCapturePayload>,
            pipeline: PixelCopyCapturePipeline,
            window: Window,
            destinationBitmap: Bitmap,
            attemptCount: Ref.IntRef,
            maxAttempts: Int,
            request: FrameCaptureRequest,
            attemptCapture: Ref.ObjectRef<(() -> Unit)?>,
            measurement: FrameMeasurement,
        ) {
            attemptCount.element += 1
            pipeline.pixelCopyEngine.request(
                source = PixelCopySource.WindowSource(window),
                destination = destinationBitmap,
                listener = PixelCopyResultHandler(
                    continuation, attemptCount, maxAttempts, pipeline, measurement, request,
                    destinationBitmap, attemptCapture,
                ),
            )
        }

        /** Tries the registration again on the next frame, e.g. once the decor view exists. */
        @JvmStatic
        internal fun schedulePreDrawRetry(
            continuation: CancellableContinuation<PixelCopyCapturePayload>,
            pendingPreDrawRetry: Ref.ObjectRef<Choreographer.FrameCallback?>,
            registerPreDraw: Ref.ObjectRef<((View?) -> Unit)?>,
            window: Window,
            reason: String,
        ) {
            if (!continuation.isActive) return
            pendingPreDrawRetry.element?.let(Choreographer.getInstance()::removeFrameCallback)
            val callback = PreDrawRetryFrameCallback(pendingPreDrawRetry, continuation, registerPreDraw, window)
            pendingPreDrawRetry.element = callback
            Choreographer.getInstance().postFrameCallback(callback)
        }

        @JvmStatic
        internal fun resolveDecorView(window: Window): View? = window.peekDecorView()

        /** Removes the pending listener and frame callbacks; runs on the main thread. */
        @JvmStatic
        internal fun cleanUpFrameSync(
            pendingPreDraw: Ref.ObjectRef<PendingPreDraw?>,
            pendingFrameCallback: Ref.ObjectRef<Choreographer.FrameCallback?>,
            pendingPreDrawRetry: Ref.ObjectRef<Choreographer.FrameCallback?>,
        ) {
            pendingPreDraw.element?.remove()
            pendingPreDraw.element = null
            val choreographer = Choreographer.getInstance()
            pendingFrameCallback.element?.let(choreographer::removeFrameCallback)
            pendingFrameCallback.element = null
            pendingPreDrawRetry.element?.let(choreographer::removeFrameCallback)
            pendingPreDrawRetry.element = null
        }
    }
}
