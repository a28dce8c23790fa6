package com.uxcam.screenshot.occlusion

/** A screen, by the name the app gives it. */
data class ScreenId(val name: String)

enum class OcclusionType { OVERLAY, BLUR, OCCLUDE_ALL_TEXT_FIELDS, AI_TEXT }

/** BLOCKING hides the content; TRANSFORM alters the image but keeps it. */
enum class Effect { BLOCKING, TRANSFORM }

/** Where a rule came from; resolution consults the layers in this order. */
enum class Source { MANUAL, CONFIG, API }

sealed interface OcclusionKind {
    val type: OcclusionType
}

/** Applies to the whole frame. */
sealed interface FullScreenOcclusion : OcclusionKind {
    val effect: Effect
}

/** Applies to single views of the frame. */
sealed interface ViewLevelOcclusion : OcclusionKind

data class OverlayOcclusion(val color: Int, val blocksGestures: Boolean = false) : FullScreenOcclusion {
    override val type: OcclusionType = OcclusionType.OVERLAY
    override val effect: Effect = Effect.BLOCKING
}

data class BlurOcclusion(val radius: Int, val blocksGestures: Boolean = false) : FullScreenOcclusion {
    override val type: OcclusionType = OcclusionType.BLUR
    override val effect: Effect = Effect.BLOCKING
}

object OccludeTextFields : ViewLevelOcclusion {
    override val type: OcclusionType = OcclusionType.OCCLUDE_ALL_TEXT_FIELDS
}

sealed interface OcclusionRule {
    val source: Source
    val kind: OcclusionKind
}

/** Applies to every screen except [excludedScreens]. */
data class DefaultRule(
    override val source: Source,
    override val kind: OcclusionKind,
    val excludedScreens: Set<ScreenId> = emptySet(),
) : OcclusionRule

/** Applies to [screenId] only, and wins over a default rule of the same layer. */
data class ScreenRule(
    override val source: Source,
    override val kind: OcclusionKind,
    val screenId: ScreenId,
) : OcclusionRule

/** What applies to one screen: at most one full-screen and one view-level occlusion. */
data class OcclusionDecision(
    val fullScreen: FullScreenOcclusion? = null,
    val viewLevel: ViewLevelOcclusion? = null,
)
