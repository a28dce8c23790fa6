/*
 * Stores occlusion rules and answers, for one screen, which full-screen and which view-level
 * occlusion apply. Writers go through put, remove and clear for one source, and resolve runs find
 * once for each part of the decision. All of these lock the same map, so a resolve never sees half
 * of a batch.
 */
package com.uxcam.screenshot.occlusion

/**
 * Three layers of rules, keyed by occlusion type and screen (null for the default rule).
 * For each part of a decision the manual layer is asked first, then config, then API; inside a
 * layer a screen rule wins over the default rule.
 */
class OcclusionRulesRepository : OcclusionDecisionRepository {
    /**
     * A null screenId marks the default rule, so each layer holds at most one default rule and one
     * rule per screen for each type.
     */
    private data class Key(val type: OcclusionType, val screenId: ScreenId?)

    /**
     * Insertion order matters: if two rules in one layer match, for example an OVERLAY and a BLUR
     * default, the one stored first wins. Replacing an existing key keeps its old position.
     */
    private val layers = Source.values().associateWith { LinkedHashMap<Key, OcclusionRule>() }

    override fun resolve(screen: ScreenId): OcclusionDecision = synchronized(layers) {
        OcclusionDecision(
            fullScreen = find(screen) { it as? FullScreenOcclusion },
            viewLevel = find(screen) { it as? ViewLevelOcclusion },
        )
    }

    /**
     * The cast skips kinds of the other part, so a view-level rule never ends the full-screen
     * search. For example, take a manual default overlay that excludes Login and a config blur
     * rule for Login: resolving Login skips the manual layer and returns the blur.
     */
    private fun <T : OcclusionKind> find(screen: ScreenId, cast: (OcclusionKind) -> T?): T? {
        for (source in Source.values()) {
            val rules = layers.getValue(source).values
            rules.firstNotNullOfOrNull { rule ->
                (rule as? ScreenRule)?.takeIf { it.screenId == screen }?.let { cast(it.kind) }
            }?.let { return it }
            rules.firstNotNullOfOrNull { rule ->
                (rule as? DefaultRule)?.takeIf { screen !in it.excludedScreens }?.let { cast(it.kind) }
            }?.let { return it }
        }
        return null
    }

    /**
     * A rule with the same type and screen as a stored one replaces it.
     */
    private fun put(source: Source, rules: List<OcclusionRule>) = synchronized(layers) {
        rules.forEach { rule ->
            layers.getValue(source)[Key(rule.kind.type, (rule as? ScreenRule)?.screenId)] = rule
        }
    }

    private fun remove(source: Source, type: OcclusionType, screenId: ScreenId?) = synchronized(layers) {
        layers.getValue(source).remove(Key(type, screenId))
    }

    private fun clear(source: Source, type: OcclusionType? = null) = synchronized(layers) {
        // A null type empties the whole layer; a type removes its default rule and all of its
        // screen rules.
        layers.getValue(source).keys.removeAll { type == null || it.type == type }
    }

    override fun applyFromManual(rule: OcclusionRule) = put(Source.MANUAL, listOf(rule))
    override fun applyFromManual(rules: List<OcclusionRule>) = put(Source.MANUAL, rules)
    override fun removeFromManual(type: OcclusionType, screenId: ScreenId?) { remove(Source.MANUAL, type, screenId) }
    override fun clearManual() { clear(Source.MANUAL) }

    override fun applyFromConfig(rule: OcclusionRule) = put(Source.CONFIG, listOf(rule))
    override fun applyFromConfig(rules: List<OcclusionRule>) = put(Source.CONFIG, rules)
    override fun removeFromConfig(type: OcclusionType, screenId: ScreenId?) { remove(Source.CONFIG, type, screenId) }
    override fun clearConfig() { clear(Source.CONFIG) }

    override fun applyFromApi(rule: OcclusionRule) = put(Source.API, listOf(rule))
    override fun applyFromApi(rules: List<OcclusionRule>) = put(Source.API, rules)
    override fun removeFromApi(type: OcclusionType, screenId: ScreenId?) { remove(Source.API, type, screenId) }
    override fun clearApi() { clear(Source.API) }
    override fun clearApiType(type: OcclusionType) { clear(Source.API, type) }

    override fun asDebugString(screen: ScreenId): String {
        val decision = resolve(screen)
        // These counts are read under a separate lock from resolve, so they may include a change
        // made after the decision.
        val counts = synchronized(layers) { layers.entries.joinToString { "${it.key}=${it.value.size}" } }
        return "screen=${screen.name} fullScreen=${decision.fullScreen} viewLevel=${decision.viewLevel} rules[$counts]"
    }
}
