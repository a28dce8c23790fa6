/*
 * Immutable state held by OcclusionScreenState; a transitionCompleteTimeNs of zero means no
 * completed transition has been stamped.
 */
package com.uxcam.shared.state

data class ScreenSnapshot(
    val screenName: String?,
    val previousScreenName: String?,
    val contextId: Long?,
    val isStable: Boolean,
    val transitionCompleteTimeNs: Long = 0L,
    val transitionOcclusionSnapshot: TransitionOcclusionSnapshot? = null,
    val legacyScreenName: String? = null,
    val firstFrameCaptured: Boolean = false,
)
