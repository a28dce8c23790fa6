/*
 * Builds an OcclusionSnapshotProvider around the injected processor. Each capture first fills in a
 * view root from the activity's decor view when the request has none, then scans ViewGroup roots
 * for sensitive views and stores the descriptors in the registry, and only then asks the processor
 * for an occluded bitmap. The suspending path reads views on the main dispatcher and also scans
 * WebViews, attaching their rectangles to the result. The blocking path skips the WebView scan.
 * Scanning failures are swallowed, so a capture still proceeds without fresh descriptors.
 */
package com.uxcam.screenshot.capture

import android.graphics.Rect
import android.view.ViewGroup

import com.uxcam.screenaction.models.ViewRootData
import com.uxcam.screenshot.occlusion.OcclusionDecisionRepository
import com.uxcam.screenshot.occlusion.ScreenId
import com.uxcam.screenshot.viewocclusion.SensitiveViewRegistry
import com.uxcam.screenshot.viewocclusion.SensitiveViewScanner
import com.uxcam.screenshot.viewocclusion.ViewRoot
import com.uxcam.screenshot.viewocclusion.WebViewOcclusionScanner

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Factory for creating OcclusionSnapshotProvider instances.
 *
 * Returns null when occlusion processing is disabled or no occlusion processor is available.
 */
class SnapshotProviderFactory(
    private val occlusionProcessor: OcclusionProcessor?,
    private val sensitiveViewScanner: SensitiveViewScanner?,
    private val sensitiveViewRegistry: SensitiveViewRegistry?,
    private val occlusionDecisionRepository: OcclusionDecisionRepository?,
    private val webViewOcclusionScanner: WebViewOcclusionScanner? = null,
) {
    fun create(
        enableOcclusionProcessing: Boolean = true,
    ): OcclusionSnapshotProvider? {
        if (!enableOcclusionProcessing || occlusionProcessor == null) {
            return null
        }

        // The anonymous provider closes over the factory's fields, so every provider made by one
        // factory shares the same scanner, registry and repository.
        return object : OcclusionSnapshotProvider {
            override suspend fun capture(request: FrameCaptureRequest): FrameCaptureResult {
                // Roots are normalized first so that scanning and processing see the same roots,
                // and the registry is updated before process is called.
                val normalizedRequest = refreshViewRootsIfEmpty(request)
                scanSensitiveViews(normalizedRequest)
                val occludedBitmap = occlusionProcessor?.process(normalizedRequest)
                // The WebView scan runs after the bitmap is produced. It yields null when no
                // WebView scanner was supplied, when the scan throws, or when it finds nothing.
                val webViewRects = scanWebViews(normalizedRequest)

                return FrameCaptureResult(normalizedRequest, occludedBitmap, webViewRects)
            }

            /**
             * This blocking variant reads views on the caller's thread with no dispatcher switch,
             * and its result carries no WebView rectangles.
             */
            override fun captureSync(request: FrameCaptureRequest): FrameCaptureResult {
                val normalizedRequest = refreshViewRootsIfEmpty(request)
                scanSensitiveViewsSync(normalizedRequest)
                val occludedBitmap = occlusionProcessor?.processSync(normalizedRequest)
                return FrameCaptureResult(normalizedRequest, occludedBitmap)
            }
        }
    }

    /**
     * When the request has no roots, this synthesizes one from the decor view. It leaves the
     * request unchanged if there is no window, if peekDecorView finds no decor view (it does not
     * create one), or if the decor view is detached.
     */
    private fun refreshViewRootsIfEmpty(request: FrameCaptureRequest): FrameCaptureRequest {
        if (request.viewRoots.isNotEmpty()) {
            return request
        }

        val window = request.activity.window ?: return request
        val decorView = window.peekDecorView() ?: return request
        if (!decorView.isAttachedToWindow) {
            return request
        }

        // For example, a decor view at (0, 63) measuring 1080x2274 gives Rect(0, 63, 1080, 2337).
        val location = IntArray(2)
        decorView.getLocationOnScreen(location)
        val rect = Rect(
            location[0],
            location[1],
            location[0] + decorView.width,
            location[1] + decorView.height,
        )
        val viewRoot = ViewRootData(
            view = decorView,
            rect = rect,
            layoutParam = window.attributes,
        )
        // The roots and the capture windows are both replaced, so they stay consistent with the
        // single synthesized root.
        return request.copy(viewRoots = listOf(viewRoot))
            .withCaptureWindows(
                listOf(
                    CaptureWindow(viewRoot),
                ),
            )
    }

    /**
     * Main.immediate is used because views are read, and it avoids a re-dispatch when the caller
     * is already on the main thread.
     */
    private suspend fun scanSensitiveViews(request: FrameCaptureRequest) {
        val scanner = sensitiveViewScanner ?: return
        val registry = sensitiveViewRegistry ?: return

        withContext(Dispatchers.Main.immediate) {
            try {
                // Text-field occlusion is decided once per request from the primary screen name
                // and applied to every root.
                val screenName = request.primaryOcclusionScreenName()

                // Check if text fields should be occluded
                val shouldOccludeTextFields = occlusionDecisionRepository?.shouldOccludeTextFields(ScreenId(screenName)) ?: false

                // Scan each view root
                request.viewRoots.forEach { viewRootData ->
                    try {
                        val rootView = viewRootData.view
                        // Roots that are plain Views are skipped, and their registry entries are
                        // left as they were.
                        if (rootView is ViewGroup) {
                            // The registry key is the topmost root of the view hierarchy, which
                            // may differ from rootView itself.
                            val viewRoot = ViewRoot(rootView.rootView)
                            val descriptors = scanner.scan(
                                root = rootView,
                                screenName = screenName,
                                automaticProtectionEnabled = true,
                                occludeTextFields = shouldOccludeTextFields,
                            )
                            // Each root has its own try block, so an exception on one root does
                            // not stop the later roots from being scanned and registered.
                            registry.replaceAuto(viewRoot, descriptors)
                            registry.bindManualDescriptors(viewRootData.view)
                        }
                    } catch (e: Exception) {
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * This runs the same steps as scanSensitiveViews, on whatever thread calls it. Exceptions are
     * caught both per root and for the whole request.
     */
    private fun scanSensitiveViewsSync(request: FrameCaptureRequest) {
        val scanner = sensitiveViewScanner ?: return
        val registry = sensitiveViewRegistry ?: return

        try {
            val screenName = request.primaryOcclusionScreenName()
            val shouldOccludeTextFields =
                occlusionDecisionRepository?.shouldOccludeTextFields(ScreenId(screenName)) ?: false

            request.viewRoots.forEach { viewRootData ->
                try {
                    val rootView = viewRootData.view
                    if (rootView is ViewGroup) {
                        val viewRoot = ViewRoot(rootView.rootView)
                        val descriptors = scanner.scan(
                            root = rootView,
                            screenName = screenName,
                            automaticProtectionEnabled = true,
                            occludeTextFields = shouldOccludeTextFields,
                        )
                        registry.replaceAuto(viewRoot, descriptors)
                        registry.bindManualDescriptors(viewRootData.view)
                    }
                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * This returns null rather than an empty list when nothing is found, and also when any
     * exception occurs. The scanner is given a 500 ms timeout.
     */
    private suspend fun scanWebViews(request: FrameCaptureRequest): List<WebViewRectSnapshot>? {
        try {
            val screenName = request.primaryOcclusionScreenName()
            val shouldOccludeTextFields =
                occlusionDecisionRepository?.shouldOccludeTextFields(ScreenId(screenName)) ?: false

            // The view of every root is passed here, not only ViewGroups, unlike in the
            // sensitive-view scan.
            val rootViews = request.viewRoots.map { it.view }
            return webViewOcclusionScanner?.scanAllWebViews(
                activity = request.activity,
                rootViews = rootViews,
                occludeTextFields = shouldOccludeTextFields,
                timeoutMs = 500L,
            )?.takeIf { it.isNotEmpty() }
        } catch (e: Exception) {
        }
        return null
    }

    companion object {
        private const val TAG = "SnapshotProviderFactory"
    }
}
