package com.uxcam.screenshot.marker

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
}
