package com.uxcam.screenshot.marker

import android.graphics.Bitmap
import android.graphics.Color
import com.uxcam.screenshot.capture.OcclusionSnapshot
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class SnapshotBuffer {
    val lock = ReentrantLock()
    /**
     * One slot for each non-zero cursor value, 1 to 15.
     */
    val snapshots = Array<OcclusionSnapshot?>(15) { null }
    var cursor = 0

    /**
     * Resets under the lock so draw never sees a half-cleared buffer. The next draw then starts at
     * 1.
     */
    fun clear() = lock.withLock {
        snapshots.fill(null)
        cursor = 0
    }

    /**
     * Reads the phase that [MarkerDrawable] drew into a captured frame of its decor view's size
     * and returns the snapshot recorded for that phase, or null when no marker is found.
     */
    fun match(frame: Bitmap): OcclusionSnapshot? {
        val w = frame.width
        val h = frame.height
        if (w < 5 || h < 5) return null
        val corners = arrayOf(1 to 1, w - 3 to 1, 1 to h - 4, w - 3 to h - 4)
        var phase = 0
        corners.forEachIndexed { bit, (x, y) ->
            val pixel = frame.getPixel(x, y)
            if (Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) > 200) {
                phase = phase or (1 shl bit)
            }
        }
        return if (phase == 0) null else lock.withLock { snapshots[phase - 1] }
    }
}
