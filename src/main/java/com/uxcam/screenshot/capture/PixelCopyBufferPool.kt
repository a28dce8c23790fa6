/*
 * Lends out ARGB_8888 bitmaps of a requested size and takes them back for reuse, keeping the bytes
 * of lent and idle bitmaps together within maxBytes. acquire reuses an idle bitmap of the same
 * size or evicts the oldest idle ones and allocates a new one. release puts a lent bitmap back in
 * the idle queue or recycles it. One ReentrantLock serializes all access to the queue, the lease
 * map and both byte counters.
 */
package com.uxcam.screenshot.capture

import android.graphics.Bitmap
import android.graphics.Color
import java.util.IdentityHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class PixelCopyBufferPool(
    private val maxBytes: Long = DEFAULT_MAX_BYTES,
    private val maxPooledBuffers: Int = DEFAULT_MAX_POOLED_BUFFERS
) {
    private val lock = ReentrantLock()
    private val pooled = ArrayDeque<Bitmap>()
    /**
     * Keyed by reference; each value is the allocationByteCount recorded when the bitmap was lent,
     * so release subtracts exactly what acquire added.
     */
    private val leased = IdentityHashMap<Bitmap, Long>()
    private var pooledBytes = 0L
    private var leasedBytes = 0L

    fun acquire(width: Int, height: Int): Bitmap? = lock.withLock {
        // A size that is zero, negative or too large to count makes acquire return null before any
        // lookup.
        val requiredBytes = requiredBytes(width, height) ?: return null
        val matchingIndex = pooled.indexOfFirst { bitmap ->
            !bitmap.isRecycled &&
                bitmap.width == width &&
                bitmap.height == height &&
                bitmap.config == Bitmap.Config.ARGB_8888
        }
        if (matchingIndex >= 0) {
            val bitmap = pooled.removeAt(matchingIndex)
            pooledBytes -= bitmap.allocationByteCount.toLong()
            leasedBytes += bitmap.allocationByteCount.toLong()
            leased[bitmap] = bitmap.allocationByteCount.toLong()
            // A reused buffer is cleared so that pixels from its earlier use cannot show through.
            bitmap.eraseColor(Color.TRANSPARENT)
            return bitmap
        }

        evictUntilFits(requiredBytes)
        // If the lent bytes alone leave no room, eviction cannot help, and acquire returns null
        // instead of allocating. For example, 1080x1920 needs 8,294,400 bytes against the 48 MiB
        // default.
        if (leasedBytes + pooledBytes + requiredBytes > maxBytes) return null

        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { bitmap ->
            leasedBytes += bitmap.allocationByteCount.toLong()
            leased[bitmap] = bitmap.allocationByteCount.toLong()
        }
    }

    fun release(bitmap: Bitmap) {
        lock.withLock {
            // A bitmap that is not lent, including one already released, is ignored, so a second
            // release does nothing.
            val bytes = leased.remove(bitmap) ?: return
            leasedBytes = (leasedBytes - bytes).coerceAtLeast(0L)
            if (bitmap.isRecycled) return

            // With the default cap of 2, a third idle buffer is recycled rather than queued.
            if (bytes > maxBytes || pooled.size >= maxPooledBuffers) {
                bitmap.recycle()
                return
            }

            evictUntilFits(bytes)
            if (leasedBytes + pooledBytes + bytes <= maxBytes) {
                // New idle buffers go to the tail and eviction takes from the head, so the oldest
                // are evicted first.
                pooled.addLast(bitmap)
                pooledBytes += bytes
            } else {
                bitmap.recycle()
            }
        }
    }

    /**
     * Recycles the idle buffers; leased ones stay with their holders.
     */
    fun clear() {
        lock.withLock {
            pooled.forEach { it.recycle() }
            pooled.clear()
            pooledBytes = 0L
        }
    }

    internal fun retainedBytes(): Long = lock.withLock {
        leasedBytes + pooledBytes
    }

    private fun evictUntilFits(incomingBytes: Long) {
        // The loop stops when the queue is empty, so the total can stay over budget when the lent
        // bytes alone exceed it.
        while (pooled.isNotEmpty() && leasedBytes + pooledBytes + incomingBytes > maxBytes) {
            val bitmap = pooled.removeFirst()
            pooledBytes -= bitmap.allocationByteCount.toLong()
            bitmap.recycle()
        }
    }

    private fun requiredBytes(width: Int, height: Int): Long? {
        if (width <= 0 || height <= 0) return null
        // Widening to Long before multiplying stops Int overflow: 50000x50000 gives 2.5 billion
        // pixels.
        val pixels = width.toLong() * height.toLong()
        // Reject sizes whose byte count would overflow a Long
        if (pixels > Long.MAX_VALUE / ARGB_BYTES_PER_PIXEL) return null
        return pixels * ARGB_BYTES_PER_PIXEL
    }

    companion object {
        private const val DEFAULT_MAX_BYTES = 48L * 1024L * 1024L
        private const val DEFAULT_MAX_POOLED_BUFFERS = 2
        private const val ARGB_BYTES_PER_PIXEL = 4L
    }
}
