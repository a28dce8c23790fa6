package com.uxcam.screenshot.keyboardoverlay

/** How the keyboard overlay follows the keyboard: ANIMATED tracks it while it slides. */
enum class AnimationPolicy { ANIMATED }
