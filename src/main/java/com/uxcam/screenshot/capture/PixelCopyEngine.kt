/*
 * Copies pixels from a PixelCopySource into bitmaps taken from a shared buffer pool. It offers
 * either a callback-based request or a suspending capture that retries and can time out locally.
 * capture takes one buffer per attempt and passes it to awaitOwnedRequest, which wraps request in
 * a cancellable coroutine. There the dispatcher callback, a timeout Runnable on listenerHandler
 * and cancellation race for one finished flag. The winner decides who owns the bitmap: success
 * hands it to the caller, other failures return it to the pool, and a timeout or cancellation
 * leaves it for the late callback to release.
 */
package com.uxcam.screenshot.capture

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Negative, so these local codes cannot clash with PixelCopy's own result codes, which are zero or
 * positive.
 */
const val PIXEL_COPY_ERROR_UNKNOWN = -1
const val PIXEL_COPY_ERROR_LOCAL_TIMEOUT = -2
const val PIXEL_COPY_ERROR_BUFFER_LIMIT = -3

internal class PixelCopyEngine(
    private val listenerHandler: Handler,
    private val dispatcher: PixelCopyRequestDispatcher = AndroidPixelCopyRequestDispatcher(),
    private val bufferPool: PixelCopyBufferPool = PixelCopyBufferPool(),
) {
    /**
     * Incremented when a timeout or cancellation abandons a request, and decremented when that
     * request's late callback arrives.
     */
    private val orphanedRequestCount = AtomicInteger(0)

    fun release(bitmap: Bitmap) {
        bufferPool.release(bitmap)
    }

    /** A cleared pooled buffer for a caller that issues its own [request]; null at the pool limit. */
    fun acquire(width: Int, height: Int): Bitmap? = bufferPool.acquire(width, height)

    /** Frees the pool's idle buffers. */
    fun trimPool() = bufferPool.clear()

    internal fun retainedBytes(): Long = bufferPool.retainedBytes()

    fun request(
        source: PixelCopySource,
        destination: Bitmap,
        sourceRect: Rect? = null,
        listener: (PixelCopyCallResult) -> Unit,
    ) {
        val request = PixelCopyRequest(
            source = source,
            sourceRect = sourceRect,
            destination = destination,
        )
        // A dispatcher exception is reported through the listener with PIXEL_COPY_ERROR_UNKNOWN
        // rather than thrown, so an awaiting capture still resumes.
        try {
            dispatcher.request(request, listenerHandler) { result ->
                listener(PixelCopyCallResult(result))
            }
        } catch (exception: Exception) {
            listener(PixelCopyCallResult(PIXEL_COPY_ERROR_UNKNOWN, exception))
        }
    }

    suspend fun capture(
        source: PixelCopySource,
        width: Int,
        height: Int,
        sourceRect: Rect? = null,
        policy: PixelCopyPolicy = PixelCopyPolicy(),
    ): PixelCopyBitmapResult {
        require(width > 0 && height > 0) {
            "PixelCopy destination must have positive dimensions"
        }
        require(policy.maxAttempts > 0) {
            "PixelCopy maxAttempts must be positive"
        }

        var attempt = 0
        while (attempt < policy.maxAttempts) {
            attempt += 1
            // Hitting the pool limit ends capture at once with no retry, and the attempt that hit
            // the limit is counted.
            val bitmap = bufferPool.acquire(width, height)
                ?: return PixelCopyBitmapResult.Failure(
                    code = PIXEL_COPY_ERROR_BUFFER_LIMIT,
                    attempts = attempt,
                )

            val result = awaitOwnedRequest(
                source = source,
                sourceRect = sourceRect,
                destination = bitmap,
                timeoutMs = policy.timeoutMs,
            )
            if (result.isSuccess) {
                return PixelCopyBitmapResult.Success(bitmap = bitmap, attempts = attempt)
            }

            // After a local timeout the pending request still owns the bitmap and releases it later.
            val localTimedOut = result.code == PIXEL_COPY_ERROR_LOCAL_TIMEOUT
            if (!localTimedOut) {
                bufferPool.release(bitmap)
            }

            // With maxAttempts 3 and ERROR_SOURCE_NO_DATA, attempts 1 and 2 retry and attempt 3
            // returns Failure. A local timeout is never retried because its bitmap is still held
            // by the pending request.
            val shouldRetry = !localTimedOut &&
                attempt < policy.maxAttempts &&
                result.code in policy.retryableCodes
            if (!shouldRetry) {
                return PixelCopyBitmapResult.Failure(
                    code = result.code,
                    attempts = attempt,
                    error = result.error,
                    abandoned = localTimedOut,
                )
            }

            if (policy.retryDelayMs > 0L) {
                // The backoff grows linearly: with the default 16 ms it waits 16 ms after attempt
                // 1 and 32 ms after attempt 2.
                delay(policy.retryDelayMs * attempt)
            }
        }

        return PixelCopyBitmapResult.Failure(
            code = PIXEL_COPY_ERROR_UNKNOWN,
            attempts = attempt,
        )
    }

    // A request whose caller stopped waiting (timeout or cancellation) counts as orphaned
    // until its callback arrives.
    private suspend fun awaitOwnedRequest(
        source: PixelCopySource,
        sourceRect: Rect?,
        destination: Bitmap,
        timeoutMs: Long,
    ): PixelCopyCallResult = suspendCancellableCoroutine { continuation ->
        val finished = AtomicBoolean(false)
        val orphaned = AtomicBoolean(false)
        var timeout: Runnable? = null

        if (timeoutMs > 0L) {
            timeout = Runnable {
                // Only one of the timeout, the cancellation handler and the callback can flip
                // finished, so the bitmap gets exactly one owner.
                if (finished.compareAndSet(false, true) && continuation.isActive) {
                    orphaned.set(true)
                    orphanedRequestCount.incrementAndGet()
                    continuation.resume(
                        PixelCopyCallResult(PIXEL_COPY_ERROR_LOCAL_TIMEOUT),
                    )
                }
            }
            listenerHandler.postDelayed(timeout, timeoutMs)
        }

        continuation.invokeOnCancellation {
            timeout?.let(listenerHandler::removeCallbacks)
            // If cancellation wins, the bitmap is not released here. The still-pending callback
            // releases it later.
            if (finished.compareAndSet(false, true)) {
                orphaned.set(true)
                orphanedRequestCount.incrementAndGet()
            }
        }

        request(
            source = source,
            sourceRect = sourceRect,
            destination = destination,
        ) { result ->
            timeout?.let(listenerHandler::removeCallbacks)
            if (finished.compareAndSet(false, true)) {
                if (continuation.isActive) {
                    // If the coroutine is cancelled before this resumption is delivered, the
                    // onCancellation lambda returns the bitmap to the pool so it does not leak.
                    continuation.resume(result) {
                        bufferPool.release(destination)
                    }
                } else {
                    bufferPool.release(destination)
                }
            } else {
                // A late callback clears the orphan mark once and frees the buffer its abandoned
                // waiter left behind.
                if (orphaned.compareAndSet(true, false)) {
                    orphanedRequestCount.decrementAndGet()
                }
                bufferPool.release(destination)
            }
        }
    }

    /**
     * Counts requests whose waiter left but whose callback has not yet arrived.
     */
    internal fun orphanedRequests(): Int = orphanedRequestCount.get()
}
