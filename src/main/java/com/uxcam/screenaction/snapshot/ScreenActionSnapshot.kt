package com.uxcam.screenaction.snapshot

import android.graphics.Rect

import com.uxcam.screenaction.models.ScreenAction

/**
 * Immutable set of screen actions that can be hit-tested by screen coordinates.
 */
internal class ScreenActionSnapshot(actions: List<ScreenAction>) {

    /**
     * Copy of the [ScreenAction] list this snapshot was created with.
     */
    val actions = actions.toList()

    /**
     * Returns the last [ScreenAction] in the list whose rect contains the specified coordinates, if any.
     *
     * @param x The screen X-coordinate of the pointer.
     * @param y The screen Y-coordinate of pointer.
     */
    fun findAt(x: Int, y: Int): ScreenAction? {
        // Iterates backwards so that later entries win on overlap. If actions 0 and 2 both contain
        // the point, action 2 is returned.
        for (i in actions.indices.reversed()) {
            val rect = actions[i].rect
            // Actions without a rect can never be hit.
            if (rect != null) {
                // Rect.contains counts the left and top edges but not the right and bottom, and an
                // empty rect contains nothing.
                if (rect.contains(x, y)) {
                    return actions[i]
                }
            }
        }
        // Also the result for an empty snapshot.
        return null
    }

    /** True if there are no actions. */
    fun isEmpty(): Boolean = actions.isEmpty()

    /**
     * EMPTY is one shared instance and holds no actions.
     */
    companion object {

        /**
         * Snapshot without any actions.
         */
        @JvmField
        val EMPTY = ScreenActionSnapshot(
            emptyList()
        )
    }
}
