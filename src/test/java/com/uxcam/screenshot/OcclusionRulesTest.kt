/*
 * Checks how the rules repository resolves the rule for a screen. A rule naming the screen beats a
 * default rule, and screens listed as exclusions get no rule. The manual layer overrides config,
 * config overrides API, and removing a layer exposes the one below it. The text-field rule is kept
 * apart from the full-screen rules.
 */
package com.uxcam.screenshot

import com.uxcam.screenshot.model.UXCamBlur
import com.uxcam.screenshot.model.UXCamOccludeAllTextFields
import com.uxcam.screenshot.model.UXCamOverlay
import com.uxcam.screenshot.occlusion.BlurOcclusion
import com.uxcam.screenshot.occlusion.OccludeTextFields
import com.uxcam.screenshot.occlusion.OcclusionAdapter
import com.uxcam.screenshot.occlusion.OcclusionRulesRepository
import com.uxcam.screenshot.occlusion.OcclusionType
import com.uxcam.screenshot.occlusion.OverlayOcclusion
import com.uxcam.screenshot.occlusion.ScreenId
import com.uxcam.screenshot.occlusion.Source
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class OcclusionRulesTest {
    /**
     * JUnit builds a new instance for each test method, so every test starts with an empty
     * repository.
     */
    private val repository = OcclusionRulesRepository()
    private fun fullScreen(screen: String) = repository.getFullScreen(ScreenId(screen))

    @Test
    fun screenRuleWinsOverDefaultAndExcludedScreensFallThrough() {
        // The trailing true turns Home and Help into exclusions, so the overlay becomes the
        // default for every other screen; the blur names only Cart and wins there.
        repository.applyFromApi(OcclusionAdapter.toRules(UXCamOverlay(7, listOf("Home", "Help"), true), Source.API))
        repository.applyFromApi(OcclusionAdapter.toRules(UXCamBlur(4, listOf("Cart")), Source.API))

        assertEquals(OverlayOcclusion(7), fullScreen("Settings"))
        assertEquals(BlurOcclusion(4), fullScreen("Cart"))
        assertNull(fullScreen("Home"))
        assertNull(fullScreen("Help"))
        // A full-screen rule on Settings makes that screen count as blocking capture.
        assertTrue(repository.isBlockingCapture(ScreenId("Settings")))
    }

    @Test
    fun manualWinsOverConfigWhichWinsOverApiAndRemovalRestoresTheLowerLayer() {
        repository.applyFromApi(OcclusionAdapter.toRules(UXCamOverlay(1), Source.API))
        repository.applyFromConfig(OcclusionAdapter.toRules(UXCamOverlay(2), Source.CONFIG))
        repository.applyFromManual(OcclusionAdapter.toRules(UXCamOverlay(3), Source.MANUAL))
        assertEquals(OverlayOcclusion(3), fullScreen("Any"))

        // Removing only the manual overlay exposes config's colour 2; clearing config then exposes
        // API's colour 1, and clearing the API overlay leaves no rule.
        repository.removeFromManual(OcclusionType.OVERLAY)
        assertEquals(OverlayOcclusion(2), fullScreen("Any"))
        repository.clearConfig()
        assertEquals(OverlayOcclusion(1), fullScreen("Any"))
        repository.clearApiType(OcclusionType.OVERLAY)
        assertNull(fullScreen("Any"))
    }

    @Test
    fun textFieldRuleIsViewLevelAndConvertsBackWithItsColour() {
        repository.applyFromConfig(OcclusionAdapter.toRules(UXCamOccludeAllTextFields(listOf("Login")), Source.CONFIG))
        // The text-field rule is returned as the view-level rule for Login only; Home gets no such
        // rule.
        assertEquals(OccludeTextFields, repository.getViewLevel(ScreenId("Login")))
        assertFalse(repository.shouldOccludeTextFields(ScreenId("Home")))

        // Converting the rule back into the public model keeps the colour int unchanged.
        val overlay = OcclusionAdapter.fromFullScreen(OverlayOcclusion(0x11223344)) as UXCamOverlay
        assertEquals(0x11223344, overlay.color)
    }
}
