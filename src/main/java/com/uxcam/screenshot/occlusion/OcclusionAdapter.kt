package com.uxcam.screenshot.occlusion

import com.uxcam.screenshot.model.UXCamAITextOcclusion
import com.uxcam.screenshot.model.UXCamBlur
import com.uxcam.screenshot.model.UXCamOccludeAllTextFields
import com.uxcam.screenshot.model.UXCamOcclusion
import com.uxcam.screenshot.model.UXCamOverlay

/**
 * Adapts between the UXCam public API types ([UXCamOcclusion]) and the internal
 * type-safe [OcclusionKind] hierarchy.
 *
 * This adapter provides:
 * - Conversion from [UXCamOcclusion] to [OcclusionKind]
 * - Conversion from [FullScreenOcclusion] to [UXCamOcclusion]
 * - Rule generation from public API occlusions
 */
internal object OcclusionAdapter {

    /**
     * Converts a [UXCamOcclusion] to an [OcclusionKind].
     *
     * @param occlusion The public API occlusion type
     * @return The internal [OcclusionKind], or null if the type is not supported
     */
    fun toOcclusionKind(occlusion: UXCamOcclusion): OcclusionKind? = when (occlusion) {
        is UXCamOverlay ->
            OverlayOcclusion(
                color = occlusion.color,
                blocksGestures = occlusion.isWithoutGesture
            )
        is UXCamBlur ->
            BlurOcclusion(
                radius = occlusion.blurRadius,
                blocksGestures = occlusion.isWithoutGesture
            )
        is UXCamOccludeAllTextFields -> OccludeTextFields
        is UXCamAITextOcclusion ->
            AITextOcclusion(
                language = occlusion.language,
                blocksGestures = occlusion.isWithoutGesture
            )
        else -> null
    }

    /**
     * Converts a [UXCamOcclusion] to [OcclusionRule]s based on the source
     * and whether the occlusion has screen-specific targeting.
     *
     * @param occlusion The public API occlusion type
     * @param source Where the occlusion came from
     * @return List of rules (may have one rule per screen if screen-specific)
     */
    fun toRules(occlusion: UXCamOcclusion?, source: Source): List<OcclusionRule> {
        if (occlusion == null) return emptyList()

        // Unsupported public types yield no rules instead of failing, the same as a null
        // occlusion.
        val kind = toOcclusionKind(occlusion) ?: return emptyList()

        // Branch order matters here. Exclude mode needs a non-empty screen list, so an exclude
        // flag with null or empty screens falls through to the default branch. For example, with
        // screens [A, B], exclude true gives one DefaultRule excluding A and B, and exclude false
        // gives two ScreenRules.
        return when {
            // Exclude mode: applies to ALL screens except the listed ones
            occlusion.excludeMentionedScreens && !occlusion.screens.isNullOrEmpty() -> {
                // Create a single (default-like) rule with exclusions
                val exclusions = occlusion.screens?.map { ScreenId(it) }?.toSet() ?: emptySet()
                // Converting to a set collapses repeated screen names into one exclusion.
                listOf(
                    DefaultRule(
                        source = source,
                        kind = kind,
                        excludedScreens = exclusions
                    )
                )
            }

            // Screen-specific: create a rule for each targeted screen
            !occlusion.screens.isNullOrEmpty() && !occlusion.excludeMentionedScreens -> {
                // map keeps duplicates, so a screen name listed twice yields two identical
                // ScreenRules.
                occlusion.screens.orEmpty().map { screenName ->
                    ScreenRule(
                        source = source,
                        kind = kind,
                        screenId = ScreenId(screenName)
                    )
                }
            }

            // Default: applies to all screens
            else -> {
                // Reached when screens is null or empty, whatever the exclude flag says.
                listOf(
                    DefaultRule(source = source, kind = kind)
                )
            }
        }
    }

    /**
     * Converts an [OcclusionDecision] to a [UXCamOcclusion] for execution.
     *
     * This is used to convert the resolved decision back to the public API type
     * for the actual occlusion execution.
     *
     * @param decision The resolved occlusion decision
     * @return The public API occlusion type, or null if no occlusion is active
     */
    fun fromDecision(decision: OcclusionDecision): UXCamOcclusion? {
        return when {
            // Full-screen occlusion takes precedence
            decision.fullScreen != null -> {
                // When both parts are set, the view-level part is dropped from the result.
                fromFullScreen(decision.fullScreen)
            }
            // Occlude all text fields (view-level)
            decision.viewLevel != null -> {
                // Only presence matters here. Any view-level occlusion maps to a text-field
                // occlusion built with default settings.
                UXCamOccludeAllTextFields.Builder().build()
            }
            else -> null
        }
    }

    /**
     * Converts a full-screen occlusion decision back to the public API type.
     *
     * @param fullScreen The full-screen occlusion from the decision
     * @return The public API occlusion type
     */
    fun fromFullScreen(fullScreen: FullScreenOcclusion): UXCamOcclusion {
        // This when has no else branch, so adding a FullScreenOcclusion subtype will not compile
        // until it gets a branch here.
        return when (fullScreen) {
            is OverlayOcclusion ->
                UXCamOverlay.Builder()
                    .color(fullScreen.color)
                    .withoutGesture(fullScreen.blocksGestures)
                    .build()

            is BlurOcclusion ->
                UXCamBlur.Builder()
                    .blurRadius(fullScreen.radius)
                    .withoutGesture(fullScreen.blocksGestures)
                    .build()

            is AITextOcclusion ->
                UXCamAITextOcclusion.Builder()
                    .language(fullScreen.language)
                    .withoutGesture(fullScreen.blocksGestures)
                    .build()
        }
    }

    /**
     * Converts an [OcclusionDecision] to a [UXCamOcclusion] for full-screen execution
     * ONLY. Returns `null` when the decision carries only `ViewLevelOcclusion`.
     *
     * @param decision The resolved occlusion decision
     * @return The public API occlusion type, or null if no full-screen occlusion is active
     */
    fun fromDecisionFullScreenOnly(decision: OcclusionDecision): UXCamOcclusion? {
        // Unlike fromDecision, a decision holding only a view-level occlusion gives null here.
        return decision.fullScreen?.let { fromFullScreen(it) }
    }

    /**
     * Extracts the [OcclusionType] from a [UXCamOcclusion].
     *
     * @param occlusion The public API occlusion type
     * @return The corresponding [OcclusionType], or null if unknown
     */
    fun getOcclusionType(occlusion: UXCamOcclusion): OcclusionType? = when (occlusion) {
        is UXCamOverlay -> OcclusionType.OVERLAY
        is UXCamBlur -> OcclusionType.BLUR
        is UXCamOccludeAllTextFields -> OcclusionType.OCCLUDE_ALL_TEXT_FIELDS
        is UXCamAITextOcclusion -> OcclusionType.AI_TEXT
        else -> null
    }
}
