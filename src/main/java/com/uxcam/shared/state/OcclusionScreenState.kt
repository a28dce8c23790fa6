/*
 * Tracks the shown screen and whether a transition into it is still settling, keeping one
 * immutable ScreenSnapshot in an AtomicReference that writers replace through compare-and-set
 * retry loops. update() records each screen change, markFrameCaptured() flags the first frame of
 * the matching context, and current() lazily drops the previous screen and transition occlusion
 * data once the transition has settled. Time comes from the injected nanoTimeProvider.
 */
package com.uxcam.shared.state

import java.util.concurrent.atomic.AtomicReference

class OcclusionScreenState(
    private val settleFloorNs: Long = DEFAULT_SETTLE_FLOOR_NS,
    private val nanoTimeProvider: () -> Long = { System.nanoTime() },
) {
    companion object {
        const val DEFAULT_SETTLE_FLOOR_NS = 500_000_000L
        private const val MAX_RETENTION_NS = 5_000_000_000L
    }

    private val state = AtomicReference(ScreenSnapshot(null, null, null, false, 0L, null))

    fun update(
        screenName: String?,
        previousScreenName: String?,
        contextId: Long?,
        isStable: Boolean,
        transitionOcclusionSnapshot: TransitionOcclusionSnapshot? = null,
        legacyScreenName: String? = null,
    ) {
        // Stamped once, before the retry loop, so every retry uses the same time; 0 marks an
        // unstable state that current() never releases.
        val completeTimeNs = if (isStable) nanoTimeProvider() else 0L
        do {
            val current = state.get()
            // Each update clears firstFrameCaptured, so a new transition waits for its own first
            // frame.
            val next = current.copy(
                screenName = screenName,
                previousScreenName = previousScreenName,
                contextId = contextId,
                isStable = isStable,
                transitionCompleteTimeNs = completeTimeNs,
                transitionOcclusionSnapshot = if (!isStable) {
                    transitionOcclusionSnapshot
                } else {
                    // While stable, an occlusion snapshot kept from the unstable phase wins; the
                    // passed one only fills an empty slot.
                    current.transitionOcclusionSnapshot ?: transitionOcclusionSnapshot
                },
                legacyScreenName = legacyScreenName,
                firstFrameCaptured = false,
            )
        } while (!state.compareAndSet(current, next))
    }

    fun current(): ScreenSnapshot {
        val current = state.get()
        // When there is nothing to release, no completion time, or the screen is still
        // transitioning, the snapshot is returned unchanged.
        if ((current.previousScreenName == null && current.transitionOcclusionSnapshot == null) ||
            current.transitionCompleteTimeNs <= 0L ||
            !current.isStable
        ) {
            return current
        }

        val elapsed = nanoTimeProvider() - current.transitionCompleteTimeNs
        if (!shouldReleaseTransition(current, elapsed)) return current

        val released = current.copy(
            previousScreenName = null,
            transitionOcclusionSnapshot = null,
        )
        // CAS so a concurrent update()/markFrameCaptured() that landed between
        // our AtomicReference.get() and this set isn't silently wiped with
        // our older snapshot. On failure re-read and return what another
        // thread put there (could now be a newer transition in flight).
        if (state.compareAndSet(current, released)) return released
        return state.get()
    }

    /**
     * Marks the first frame of the given context as captured, so its
     * transition can be released once the settle floor has passed.
     */
    fun markFrameCaptured(contextId: Long?) {
        do {
            val current = state.get()
            // Null or stale context ids are ignored, and an already-set flag ends the loop without
            // writing.
            if (contextId == null || contextId != current.contextId || current.firstFrameCaptured) {
                return
            }
            val next = current.copy(firstFrameCaptured = true)
        } while (!state.compareAndSet(current, next))
    }

    fun clear() {
        state.set(ScreenSnapshot(null, null, null, false, 0L, null))
    }

    private fun shouldReleaseTransition(snapshot: ScreenSnapshot, elapsed: Long): Boolean {
        // Example with the default floor: at 600 ms a captured first frame releases the
        // transition, while without one it stays until 5 s.
        if (elapsed >= MAX_RETENTION_NS) return true
        return snapshot.firstFrameCaptured && elapsed >= settleFloorNs
    }
}
