/*
 * Captures an Activity's windows into bitmaps, either through a suspending call or through a
 * coroutine that reports back by callback on the main thread. Every public entry point ends in
 * captureInternal, which resolves the output size, loads occlusion preferences, builds a
 * FrameCaptureRequest and turns the orchestrator's Result into a (bitmap, capture method,
 * returnToPool) triple, with all nulls on failure. The callback path admits at most two concurrent
 * captures through an atomic counter and records each job's FrameCaptureHandle in a concurrent
 * set. It hands results over only when the handle's tryDeliver succeeds, so each frame is either
 * delivered once or released. release() abandons the tracked handles, cancels the shared scope and
 * then releases the orchestrator, in that order.
 */
package com.uxcam.screenshot.capture

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import com.uxcam.screenaction.models.ViewRootData
import com.uxcam.shared.state.TransitionOcclusionSnapshot
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Adapter exposing a callback-based capture API on top of
 * [FrameCaptureOrchestrator].
 *
 * - Callback-based API
 * - Async execution with coroutines
 * - Recyclable bitmap pooling
 */
internal class FrameCaptureAdapter(
    private val orchestrator: FrameCaptureOrchestrator,
    private val preferenceProvider: OcclusionPreferenceProvider? = null,
    private val snapshotProviderFactory: SnapshotProviderFactory? = null,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    companion object {
        /**
         * Upper bound checked by tryAcquireAsyncCapture; once two admitted async captures are
         * running, a third request gets a null callback instead of a capture.
         */
        private const val MAX_ASYNC_CAPTURES = 2
    }

    /**
     * SupervisorJob keeps one failed or cancelled capture from cancelling the other capture jobs;
     * only release() cancels the whole scope.
     */
    private val captureScope = CoroutineScope(SupervisorJob() + dispatcher)
    /**
     * Count of admitted async captures; it is incremented only by tryAcquireAsyncCapture and
     * decremented only in the admitted job's completion handler, so rejected requests never touch
     * it.
     */
    private val activeAsyncCaptures = AtomicInteger(0)
    /**
     * Backed by ConcurrentHashMap so completion handlers on worker threads can remove entries
     * while release() iterates the set.
     */
    private val activeHandles: MutableSet<FrameCaptureHandle> =
        Collections.newSetFromMap(ConcurrentHashMap())

    /**
     * Explicit sizes win only when both are positive; e.g. 0x500 is ignored in favour of the decor
     * view size, then display metrics, then a fixed 1080x1920 if reading either throws.
     */
    private fun calculateActualDimensions(
        activity: Activity,
        requestedWidth: Int,
        requestedHeight: Int
    ): Pair<Int, Int> {
        if (requestedWidth > 0 && requestedHeight > 0) {
            return Pair(requestedWidth, requestedHeight)
        }
        return try {
            // peekDecorView returns null instead of creating the decor when it does not exist yet,
            // so the width/height check below also covers an unattached window.
            val decorView = activity.window.peekDecorView()
            if (decorView != null && decorView.width > 0 && decorView.height > 0) {
                Pair(decorView.width, decorView.height)
            } else {
                // Fallback to display metrics
                val metrics = activity.resources.displayMetrics
                Pair(metrics.widthPixels, metrics.heightPixels)
            }
        } catch (e: Exception) {
            // Last resort fallback
            Pair(1080, 1920)
        }
    }

    /**
     * Any non-cancellation exception, or a failed Result from the orchestrator, yields a triple of
     * three nulls, so callers see failure only as a null bitmap.
     */
    private suspend fun captureInternal(
        activity: Activity,
        captureWindows: List<CaptureWindow>,
        width: Int = 0,
        height: Int = 0,
        screenTagName: String? = null,
        occlusionScreenName: String? = null,
        previousScreenName: String? = null,
        transitionOcclusionSnapshot: TransitionOcclusionSnapshot? = null,
        screenContextId: Long? = null,
        isScreenContextStable: Boolean = true,
        occlusionAliases: List<String> = emptyList()
    ): Triple<Bitmap?, String?, ((Bitmap) -> Unit)?> {
        return try {
            // Resolve the size first because it feeds ResourceRequirements for the ARGB_8888
            // buffer below.
            val (actualWidth, actualHeight) = calculateActualDimensions(activity, width, height)

            // Load preferences
            val preferences = preferenceProvider?.getPreferences(
                activity = activity,
                screenName = screenTagName,
                screenId = occlusionScreenName
            ) ?: OcclusionPreferences()

            // When the factory is present, occlusion processing is always requested; without a
            // factory the request carries a null snapshot provider.
            val snapshotProvider = snapshotProviderFactory?.create(enableOcclusionProcessing = true)
            val windowSet = CaptureWindowSet(captureWindows)

            // One popup-like root anywhere in the window list marks the whole request as having
            // Compose popups.
            val hasComposePopup = detectComposePopups(captureWindows.map { it.rootData })

            val request = FrameCaptureRequest(
                activity = activity,
                captureWindowSet = windowSet,
                scalingFactor = 1.0f,
                hasComposePopups = hasComposePopup,
                requirements = ResourceRequirements(
                    width = actualWidth,
                    height = actualHeight,
                    config = Bitmap.Config.ARGB_8888
                ),
                occlusionPreferences = preferences,
                screenTagName = screenTagName,
                occlusionScreenName = occlusionScreenName,
                previousScreenName = previousScreenName,
                occlusionAliases = occlusionAliases,
                transitionOcclusionSnapshot = transitionOcclusionSnapshot,
                occlusionSnapshotProvider = snapshotProvider,
                screenContextId = screenContextId,
                isScreenContextStable = isScreenContextStable
            )

            // The orchestrator returns a Result, and its frame includes a returnToPool function
            // that the caller gets back to give the bitmap back.
            val result = orchestrator.captureFrame(request)

            result.getOrNull()?.let {
                Triple(it.bitmap, it.metadata.captureMethod, it.returnToPool)
            } ?: Triple(null, null, null)
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still propagates; the generic catch below would
            // otherwise turn it into an ordinary null result.
            throw e
        } catch (e: Exception) {
            Triple(null, null, null)
        }
    }

    private fun detectComposePopups(viewRoots: List<ViewRootData>): Boolean {
        // Check for Compose popups in view hierarchy
        return viewRoots.any { root ->
            isComposePopup(root.view)
        }
    }

    /**
     * Matches on the runtime class name: it must contain both "compose" and "popup", ignoring
     * case, so a name with only one of the two words gives false.
     */
    private fun isComposePopup(view: View): Boolean {
        return try {
            // Check if the view class name marks it as a Compose popup
            view.javaClass.name.contains("compose", ignoreCase = true) &&
                view.javaClass.name.contains("popup", ignoreCase = true)
        } catch (e: Exception) {
            // Any failure while reading the class name is treated as not a popup, so detection
            // never aborts a capture.
            false
        }
    }

    /**
     * Try to acquire an async capture slot atomically to avoid race conditions.
     * Returns true if successfully acquired, false if max captures reached.
     */
    private fun tryAcquireAsyncCapture(): Boolean {
        // Compare-and-set loop: if another thread changes the counter between get and
        // compareAndSet, the loop rereads it and checks the limit again, so the count never goes
        // past the maximum.
        while (true) {
            val current = activeAsyncCaptures.get()
            if (current >= MAX_ASYNC_CAPTURES) {
                return false
            }
            if (activeAsyncCaptures.compareAndSet(current, current + 1)) {
                return true
            }
        }
    }

    /**
     * Suspending capture over plain view roots.
     */
    @JvmOverloads
    suspend fun captureFrame(
        activity: Activity,
        viewRoots: List<ViewRootData>,
        width: Int = 0,
        height: Int = 0,
        screenTagName: String? = null,
        occlusionScreenName: String? = null,
        previousScreenName: String? = null,
        transitionOcclusionSnapshot: TransitionOcclusionSnapshot? = null,
        screenContextId: Long? = null,
        isScreenContextStable: Boolean = true,
        occlusionAliases: List<String> = emptyList()
    ): Triple<Bitmap?, String?, ((Bitmap) -> Unit)?> {
        // Wraps each root in a CaptureWindow and delegates; this suspending path runs in the
        // caller's coroutine and is neither limited by MAX_ASYNC_CAPTURES nor tracked for
        // release().
        return captureFrameWithWindows(
            activity = activity,
            captureWindows = viewRoots.mapTo(ArrayList()) { CaptureWindow(it) },
            width = width,
            height = height,
            screenTagName = screenTagName,
            occlusionScreenName = occlusionScreenName,
            previousScreenName = previousScreenName,
            transitionOcclusionSnapshot = transitionOcclusionSnapshot,
            screenContextId = screenContextId,
            isScreenContextStable = isScreenContextStable,
            occlusionAliases = occlusionAliases
        )
    }

    /**
     * Async capture with callback (legacy API).
     */
    @JvmOverloads
    fun captureFrameAsync(
        activity: Activity,
        viewRoots: List<ViewRootData>,
        width: Int = 0,
        height: Int = 0,
        screenTagName: String? = null,
        occlusionScreenName: String? = null,
        previousScreenName: String? = null,
        transitionOcclusionSnapshot: TransitionOcclusionSnapshot? = null,
        screenContextId: Long? = null,
        isScreenContextStable: Boolean = true,
        callback: (bitmap: Bitmap?, captureMethod: String?, returnToPool: ((Bitmap) -> Unit)?) -> Unit
    ) {
        // This overload takes no occlusionAliases, so the capture runs with captureInternal's
        // empty default list.
        captureFrameWithWindowsAsync(
            activity = activity,
            captureWindows = viewRoots.mapTo(ArrayList()) { CaptureWindow(it) },
            width = width,
            height = height,
            screenTagName = screenTagName,
            occlusionScreenName = occlusionScreenName,
            previousScreenName = previousScreenName,
            transitionOcclusionSnapshot = transitionOcclusionSnapshot,
            screenContextId = screenContextId,
            isScreenContextStable = isScreenContextStable,
            callback = callback
        )
    }

    /**
     * Runs captureInternal directly in the caller's coroutine; the returned bitmap comes with its
     * returnToPool function, and nothing here releases it for the caller.
     */
    @JvmOverloads
    suspend fun captureFrameWithWindows(
        activity: Activity,
        captureWindows: List<CaptureWindow>,
        width: Int = 0,
        height: Int = 0,
        screenTagName: String? = null,
        occlusionScreenName: String? = null,
        previousScreenName: String? = null,
        transitionOcclusionSnapshot: TransitionOcclusionSnapshot? = null,
        screenContextId: Long? = null,
        isScreenContextStable: Boolean = true,
        occlusionAliases: List<String> = emptyList()
    ): Triple<Bitmap?, String?, ((Bitmap) -> Unit)?> {
        return captureInternal(
            activity = activity,
            captureWindows = captureWindows,
            width = width,
            height = height,
            screenTagName = screenTagName,
            occlusionScreenName = occlusionScreenName,
            previousScreenName = previousScreenName,
            transitionOcclusionSnapshot = transitionOcclusionSnapshot,
            screenContextId = screenContextId,
            isScreenContextStable = isScreenContextStable,
            occlusionAliases = occlusionAliases
        )
    }

    /**
     * Async capture with callback over explicit [CaptureWindow]s.
     */
    @JvmOverloads
    fun captureFrameWithWindowsAsync(
        activity: Activity,
        captureWindows: List<CaptureWindow>,
        width: Int = 0,
        height: Int = 0,
        screenTagName: String? = null,
        occlusionScreenName: String? = null,
        previousScreenName: String? = null,
        transitionOcclusionSnapshot: TransitionOcclusionSnapshot? = null,
        screenContextId: Long? = null,
        isScreenContextStable: Boolean = true,
        callback: (bitmap: Bitmap?, captureMethod: String?, returnToPool: ((Bitmap) -> Unit)?) -> Unit
    ) {
        // The returned handle is dropped here, so callers of this variant cannot cancel a single
        // capture; release() still reaches it through activeHandles.
        captureFrameWithWindowsOwnedAsync(
            activity = activity,
            captureWindows = captureWindows,
            width = width,
            height = height,
            screenTagName = screenTagName,
            occlusionScreenName = occlusionScreenName,
            previousScreenName = previousScreenName,
            transitionOcclusionSnapshot = transitionOcclusionSnapshot,
            screenContextId = screenContextId,
            isScreenContextStable = isScreenContextStable,
            callback = callback
        )
    }

    /**
     * Identity-safe async capture.
     *
     * The capture callback is delivered inside the coroutine job body through
     * the handle's delivery gate. Results that lose the delivery gate are
     * recycled instead of delivered.
     */
    fun captureFrameWithWindowsOwnedAsync(
        activity: Activity,
        captureWindows: List<CaptureWindow>,
        width: Int,
        height: Int,
        screenTagName: String?,
        occlusionScreenName: String?,
        previousScreenName: String?,
        transitionOcclusionSnapshot: TransitionOcclusionSnapshot?,
        screenContextId: Long?,
        isScreenContextStable: Boolean,
        callback: (bitmap: Bitmap?, captureMethod: String?, returnToPool: ((Bitmap) -> Unit)?) -> Unit
    ): FrameCaptureHandle {
        // A new gate for each call, shared with the handle whose tryDeliver decides whether the
        // callback may run.
        val deliveryGate = AtomicInteger(0)
        // lateinit because the job body refers to the handle, which can only be built from the
        // job; LAZY start keeps the body from running before the handle is assigned.
        lateinit var handle: FrameCaptureHandle

        // Rejected requests take no slot, so their completion handler only drops the handle and
        // does not decrement the counter.
        if (!tryAcquireAsyncCapture()) {
            val job = captureScope.launch(start = CoroutineStart.LAZY) {
                withContext(Dispatchers.Main) {
                    // Even the rejection result goes through tryDeliver, so a handle that was
                    // abandoned before the body ran gets no callback.
                    if (handle.tryDeliver()) {
                        callback(null, null, null)
                    }
                }
            }
            handle = FrameCaptureHandle(job, deliveryGate)
            activeHandles.add(handle)
            // Remove on completion — including cancel-before-start, where the lazy body never ran.
            job.invokeOnCompletion { activeHandles.remove(handle) }
            // Started only after the handle is registered and the completion handler is installed.
            job.start()
            return handle
        }

        val job = captureScope.launch(start = CoroutineStart.LAZY) {
            // Holds the frame while it is still owned by this job; each handoff path sets it to
            // null, and the finally block releases whatever is still held.
            var ownedFrame: Triple<Bitmap?, String?, ((Bitmap) -> Unit)?>? = null
            try {
                // Runs on the adapter's dispatcher (IO by default); only delivery below switches
                // to Main.
                ownedFrame = captureInternal(
                    activity = activity,
                    captureWindows = captureWindows,
                    width = width,
                    height = height,
                    screenTagName = screenTagName,
                    occlusionScreenName = occlusionScreenName,
                    previousScreenName = previousScreenName,
                    transitionOcclusionSnapshot = transitionOcclusionSnapshot,
                    screenContextId = screenContextId,
                    isScreenContextStable = isScreenContextStable
                )
                // Deliver on Main without cancellation: the owned frame is either
                // handed to the callback or released.
                withContext(NonCancellable + Dispatchers.Main) {
                    ownedFrame?.let { (bitmap, method, release) ->
                        if (handle.tryDeliver()) {
                            try {
                                // Runs on the main thread; from here on the callback owns the
                                // bitmap and its returnToPool function.
                                callback(bitmap, method, release)
                                // Callback consumed the bitmap; clear so the
                                // outer finally does not release it again.
                                ownedFrame = null
                            } catch (e: Throwable) {
                                // If the callback throws, the frame is released first and the
                                // exception rethrown, so the job completes exceptionally without
                                // leaking the bitmap.
                                bitmap?.let { releaseToPoolOrRecycle(it, release) }
                                ownedFrame = null
                                throw e
                            }
                        } else {
                            // Lost the cancel/deliver race: the late bitmap
                            // must not escape through any path.
                            bitmap?.let { releaseToPoolOrRecycle(it, release) }
                            ownedFrame = null
                        }
                    }
                }
            } finally {
                // Covers cancellation or failure before the frame was handed off.
                ownedFrame?.let { (bitmap, _, release) ->
                    bitmap?.let { releaseToPoolOrRecycle(it, release) }
                }
            }
        }
        // Assigned before start(), which lets the body safely read handle.
        handle = FrameCaptureHandle(job, deliveryGate)
        activeHandles.add(handle)
        // Register BEFORE start so a cancellation racing start still drains invariants.
        job.invokeOnCompletion {
            // invokeOnCompletion runs for normal, failed and cancelled completion alike, so the
            // slot is always given back; e.g. with two captures running, the next request is
            // admitted once either one finishes and the count drops to 1.
            activeHandles.remove(handle)
            activeAsyncCaptures.decrementAndGet()
        }
        // Starting after the handler is registered means even a job cancelled at once still
        // removes its handle and frees its slot.
        job.start()
        return handle
    }

    /**
     * Handles are abandoned before the scope is cancelled, so their jobs lose tryDeliver and
     * release their frames instead of delivering them.
     */
    fun release() {
        // Abandon each in-flight capture, cancel the capture scope, then free the buffer pool.
        activeHandles.forEach { it.abandon() }
        captureScope.cancel()
        // The orchestrator is released last, after no new capture body can be scheduled on the
        // cancelled scope.
        orchestrator.release()
    }
}
