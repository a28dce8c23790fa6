package com.uxcam.screenshot.occlusion

/**
 * Repository interface for the three-layer occlusion decision cache.
 *
 * This is the central abstraction for occlusion state management, coordinating:
 * - Manual calls
 * - Configuration
 * - API settings
 */
interface OcclusionDecisionRepository {

    // ========== Resolution ==========

    /**
     * Resolves the effective occlusion decision for a given screen.
     *
     * @param screen The screen to resolve the decision for
     * @return The resolved occlusion decision
     */
    fun resolve(screen: ScreenId): OcclusionDecision

    // ========== Manual Rules ==========

    /**
     * Applies a manual occlusion rule at the specified scope.
     *
     * @param rule The [OcclusionRule] to apply
     */
    fun applyFromManual(rule: OcclusionRule)

    /**
     * Applies multiple manual occlusion rules.
     *
     * @param rules The list of [OcclusionRule]s to apply
     */
    fun applyFromManual(rules: List<OcclusionRule>)

    /**
     * Removes manual occlusion rules.
     *
     * @param type The occlusion type to remove
     * @param screenId If specified, only remove for this screen. Otherwise, remove default rule.
     */
    fun removeFromManual(type: OcclusionType, screenId: ScreenId? = null)

    /**
     * Clears all manual occlusion rules.
     */
    fun clearManual()

    // ========== Config Rules ==========

    /**
     * Applies a config-based occlusion rule at the specified scope.
     *
     * @param rule The [OcclusionRule] to apply
     */
    fun applyFromConfig(rule: OcclusionRule)

    /**
     * Applies multiple config-based occlusion rules.
     *
     * @param rules The list of [OcclusionRule]s to apply
     */
    fun applyFromConfig(rules: List<OcclusionRule>)

    /**
     * Removes config-based occlusion rules.
     *
     * @param type The occlusion type to remove
     * @param screenId If specified, only remove for this screen. Otherwise, remove default rule.
     */
    fun removeFromConfig(type: OcclusionType, screenId: ScreenId? = null)

    /**
     * Clears all config-based occlusion rules.
     */
    fun clearConfig()

    // ========== API Rules ==========

    /**
     * Applies an API-based occlusion rule at the specified scope.
     *
     * @param rule The [OcclusionRule] to apply
     */
    fun applyFromApi(rule: OcclusionRule)

    /**
     * Applies multiple API-based occlusion rules.
     *
     * @param rules The list of [OcclusionRule]s to apply
     */
    fun applyFromApi(rules: List<OcclusionRule>)

    /**
     * Removes API-based occlusion rules.
     *
     * @param type The occlusion type to remove
     * @param screenId If specified, only remove for this screen. Otherwise, remove default rule.
     */
    fun removeFromApi(type: OcclusionType, screenId: ScreenId? = null)

    /**
     * Clears all API-based occlusion rules.
     */
    fun clearApi()

    /**
     * Clears API rules for a specific occlusion type
     * without affecting other occlusion types.
     *
     * @param type The occlusion type to clear
     */
    fun clearApiType(type: OcclusionType)

    // ========== Convenience Queries ==========

    /**
     * Checks if a full-screen occlusion with BLOCKING effect should prevent capture.
     *
     * @param screen The screen to check
     * @return true if capture should be blocked
     */
    fun isBlockingCapture(screen: ScreenId): Boolean {
        // This is false when no full-screen occlusion resolves. It is also false for TRANSFORM
        // effects such as AI text, which alter the image instead of stopping capture.
        return getFullScreen(screen)?.effect == Effect.BLOCKING
    }

    /**
     * Checks if a full-screen occlusion with TRANSFORM effect is active.
     *
     * @param screen The screen to check
     * @return true if a transform occlusion is active
     */
    fun hasTransform(screen: ScreenId): Boolean {
        // Each query resolves again. Calling this and isBlockingCapture back to back can therefore
        // see different state if rules change between the calls.
        return getFullScreen(screen)?.effect == Effect.TRANSFORM
    }

    /**
     * Gets the full-screen occlusion for a screen, if any.
     *
     * @param screen The screen to check
     * @return The full-screen occlusion, or null
     */
    fun getFullScreen(screen: ScreenId): FullScreenOcclusion? {
        // All convenience queries go through resolve, so an implementation only has to get resolve
        // right for them to agree.
        return resolve(screen).fullScreen
    }

    /**
     * Gets the view-level occlusion for a screen, if any.
     *
     * @param screen The screen to check
     * @return The view-level occlusion, or null
     */
    fun getViewLevel(screen: ScreenId): ViewLevelOcclusion? {
        // Reads the view-level part only. A full-screen occlusion on the same screen does not
        // change the result.
        return resolve(screen).viewLevel
    }

    /**
     * Checks if text field occlusion is active for a screen.
     *
     * @param screen The screen to check
     * @return true if text field occlusion is enabled
     */
    fun shouldOccludeTextFields(screen: ScreenId): Boolean {
        // True for any non-null view-level occlusion, whether or not a full-screen occlusion also
        // applies.
        return getViewLevel(screen) != null
    }

    /**
     * Returns a debug string showing current occlusion state.
     *
     * @param screen The screen to get debug info for
     * @return Human-readable debug string
     */
    fun asDebugString(screen: ScreenId): String
}
