package com.uxcam.screenshot.capture

import android.graphics.Bitmap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Job

/**
 * One async capture. The delivery gate goes from 0 to DELIVERED or ABANDONED once, so a frame is
 * either handed to the callback or dropped, never both.
 */
class FrameCaptureHandle(
    private val job: Job,
    private val deliveryGate: AtomicInteger,
) {
    fun tryDeliver(): Boolean = deliveryGate.compareAndSet(0, DELIVERED)

    /** Stops the capture; a frame arriving later is released instead of delivered. */
    fun abandon() {
        deliveryGate.compareAndSet(0, ABANDONED)
        job.cancel()
    }

    private companion object {
        const val DELIVERED = 1
        const val ABANDONED = 2
    }
}

internal fun releaseToPoolOrRecycle(bitmap: Bitmap, returnToPool: ((Bitmap) -> Unit)?) {
    if (returnToPool != null) returnToPool(bitmap) else if (!bitmap.isRecycled) bitmap.recycle()
}
