package com.uxcam.screenshot.model

import android.graphics.Color

/**
 * Public occlusion setting. [screens] lists the screens it targets, or with
 * [excludeMentionedScreens] the screens it skips; null or empty means every screen.
 */
abstract class UXCamOcclusion internal constructor(
    val screens: List<String>?,
    val excludeMentionedScreens: Boolean,
    val isWithoutGesture: Boolean,
)

/** Covers the whole screen with [color]. */
class UXCamOverlay @JvmOverloads constructor(
    val color: Int = Color.BLACK,
    screens: List<String>? = null,
    excludeMentionedScreens: Boolean = false,
    isWithoutGesture: Boolean = false,
) : UXCamOcclusion(screens, excludeMentionedScreens, isWithoutGesture) {
    class Builder {
        private var color = Color.BLACK
        private var withoutGesture = false
        fun color(color: Int) = apply { this.color = color }
        fun withoutGesture(withoutGesture: Boolean) = apply { this.withoutGesture = withoutGesture }
        fun build() = UXCamOverlay(color, isWithoutGesture = withoutGesture)
    }
}

/** Blurs the whole screen; a larger [blurRadius] blurs more. */
class UXCamBlur @JvmOverloads constructor(
    val blurRadius: Int = 10,
    screens: List<String>? = null,
    excludeMentionedScreens: Boolean = false,
    isWithoutGesture: Boolean = false,
) : UXCamOcclusion(screens, excludeMentionedScreens, isWithoutGesture) {
    class Builder {
        private var blurRadius = 10
        private var withoutGesture = false
        fun blurRadius(blurRadius: Int) = apply { this.blurRadius = blurRadius }
        fun withoutGesture(withoutGesture: Boolean) = apply { this.withoutGesture = withoutGesture }
        fun build() = UXCamBlur(blurRadius, isWithoutGesture = withoutGesture)
    }
}

/** Covers every text field of the screens it applies to. */
class UXCamOccludeAllTextFields @JvmOverloads constructor(
    screens: List<String>? = null,
    excludeMentionedScreens: Boolean = false,
) : UXCamOcclusion(screens, excludeMentionedScreens, false) {
    class Builder {
        fun build() = UXCamOccludeAllTextFields()
    }
}

/** Covers text found in the image by an on-device text recognizer for [language]. */
class UXCamAITextOcclusion @JvmOverloads constructor(
    val language: MLKitLanguage = MLKitLanguage.LATIN,
    screens: List<String>? = null,
    excludeMentionedScreens: Boolean = false,
    isWithoutGesture: Boolean = false,
) : UXCamOcclusion(screens, excludeMentionedScreens, isWithoutGesture) {
    class Builder {
        private var language = MLKitLanguage.LATIN
        private var withoutGesture = false
        fun language(language: MLKitLanguage) = apply { this.language = language }
        fun withoutGesture(withoutGesture: Boolean) = apply { this.withoutGesture = withoutGesture }
        fun build() = UXCamAITextOcclusion(language, isWithoutGesture = withoutGesture)
    }
}

/** Scripts the text recognizer reads. */
enum class MLKitLanguage { LATIN, CHINESE, DEVANAGARI, JAPANESE, KOREAN }
