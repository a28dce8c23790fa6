/*
 * Drives the screenshot capture path end to end under Robolectric with native graphics, then
 * checks the pixels of the result. Each test lays out a white text field at the top left and a
 * blue square at the bottom right, captures the screen through the adapter or the pipeline, and
 * samples view centres. The module supplies the rule layers, screen state, snapshot buffer and
 * pixel-copy pipeline, so setup resets the first three and teardown releases the pool. The tests
 * cover the concurrency limit and pool accounting, rule-driven and registered-view occlusion, and
 * which dialog windows are drawn. They also cover blanking on failure, a previous screen's rule
 * carrying over, marker-to-snapshot matching and buffer reuse.
 */
package com.uxcam.screenshot

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import com.uxcam.screenaction.models.ViewRootData
import com.uxcam.screenshot.capture.AndroidPixelCopyRequestDispatcher
import com.uxcam.screenshot.capture.CaptureWindow
import com.uxcam.screenshot.capture.CapturedFrame
import com.uxcam.screenshot.capture.CurrentScreenSnapshotProvider
import com.uxcam.screenshot.capture.FrameCaptureAdapter
import com.uxcam.screenshot.capture.FrameCaptureOrchestrator
import com.uxcam.screenshot.capture.FrameCaptureRequest
import com.uxcam.screenshot.capture.OcclusionProcessorFactory
import com.uxcam.screenshot.capture.OcclusionSnapshot
import com.uxcam.screenshot.capture.PIXEL_COPY_ERROR_BUFFER_LIMIT
import com.uxcam.screenshot.capture.PixelCopyBitmapResult
import com.uxcam.screenshot.capture.PixelCopyBufferPool
import com.uxcam.screenshot.capture.PixelCopyEngine
import com.uxcam.screenshot.capture.PixelCopySource
import com.uxcam.screenshot.capture.SnapshotProviderFactory
import com.uxcam.screenshot.di.ScreenshotModule
import com.uxcam.screenshot.marker.MarkerConfig
import com.uxcam.screenshot.marker.MarkerDrawable
import com.uxcam.screenshot.model.UXCamAITextOcclusion
import com.uxcam.screenshot.model.UXCamOccludeAllTextFields
import com.uxcam.screenshot.model.UXCamOverlay
import com.uxcam.screenshot.occlusion.OcclusionAdapter
import com.uxcam.screenshot.occlusion.Source
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowView
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FrameCaptureTest {
    /**
     * Taken from getInstance rather than built per test, so its rules, screen state, snapshot
     * buffer and pool can carry over between tests; showScreen clears the first three before each
     * one.
     */
    private val module = ScreenshotModule.getInstance()
    private lateinit var activity: Activity
    private lateinit var field: EditText
    private lateinit var secret: View

    /**
     * One capture callback: the bitmap (null when no frame was produced), the capture method name,
     * the function that hands the bitmap back to its pool, and whether the callback ran on the
     * main looper.
     */
    private class Frame(val bitmap: Bitmap?, val method: String?, val release: ((Bitmap) -> Unit)?, val onMain: Boolean)

    @Before
    fun showScreen() {
        /**
         * Clears the manual, config and API rule layers so that no rule from an earlier test
         * decides the colours read here.
         */
        module.occlusionRulesRepository.run { clearManual(); clearConfig(); clearApi() }
        module.occlusionScreenState.clear()
        module.snapshotBuffer.clear()
        /**
         * Real draw traversals are needed for the software draw to paint the backgrounds that the
         * pixel checks read; it is a static switch, so releasePool turns it off again.
         */
        ShadowView.setUseRealDrawTraversals(true)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        field = EditText(activity).apply { setBackgroundColor(Color.WHITE) }
        secret = View(activity).apply { setBackgroundColor(Color.BLUE) }
        activity.setContentView(FrameLayout(activity).apply {
            setBackgroundColor(Color.WHITE)
            // The field (200x60, top left) and the square (100x100, bottom right) do not overlap,
            // so their centres sample separate pixels.
            addView(field, FrameLayout.LayoutParams(200, 60, Gravity.TOP or Gravity.START))
            addView(secret, FrameLayout.LayoutParams(100, 100, Gravity.BOTTOM or Gravity.END))
        })
        /**
         * Waits for the first layout pass; before it the field has zero width, and Frame.at would
         * sample the wrong spot.
         */
        pump { field.width > 0 }
    }

    @After
    fun releasePool() {
        // Frees what the pipeline pooled during this test, because the module and its pipeline
        // outlive the test.
        module.pixelCopyCapturePipeline.release()
        ShadowView.setUseRealDrawTraversals(false)
    }

    /**
     * Advances the paused main looper one 16 ms frame at a time, sleeping 2 ms between frames so
     * work on other threads can post back. It stops once done() holds and fails after 10 s of wall
     * time.
     */
    private fun pump(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(2)
        }
    }

    private fun decor() = activity.window.decorView

    /** The windows the recorder hands in: the activity's and those of [dialogs], in order. */
    private val dialogs = ArrayList<Dialog>()

    /**
     * Wraps each window's decor view with an empty Rect and that window's own layout params; a
     * dialog that has no window throws here.
     */
    private fun windows() = (listOf(activity.window) + dialogs.map { it.window!! })
        .map { CaptureWindow(ViewRootData(it.decorView, Rect(), it.attributes)) }

    /**
     * With occlude false, takeIf turns the factory into null, so the adapter copies pixels with no
     * occlusion step; otherwise the factory is wired to the module's telemetry, scanner, registry
     * and rules.
     */
    private fun adapter(occlude: Boolean = true) = FrameCaptureAdapter(
        FrameCaptureOrchestrator(),
        snapshotProviderFactory = SnapshotProviderFactory(
            OcclusionProcessorFactory.create(module.telemetry),
            module.sensitiveViewScanner,
            module.sensitiveViewRegistry,
            module.occlusionRulesRepository,
        ).takeIf { occlude },
    )

    /**
     * Starts an asynchronous capture and appends each callback result to out, recording whether it
     * arrived on the main looper; the screen name and context id are what the rules and screen
     * state are matched against.
     */
    private fun startCapture(adapter: FrameCaptureAdapter, screen: String?, contextId: Long?, out: MutableList<Frame>) =
        adapter.captureFrameWithWindowsAsync(activity, windows(), screenTagName = screen, screenContextId = contextId) { b, m, r ->
            out += Frame(b, m, r, Looper.myLooper() == Looper.getMainLooper())
        }

    /**
     * Blocking form of startCapture: it pumps until the callback fires and returns the one frame,
     * and single() fails if more than one has arrived by then.
     */
    private fun capture(screen: String?, adapter: FrameCaptureAdapter = adapter(), contextId: Long? = null): Frame {
        val out = ArrayList<Frame>()
        startCapture(adapter, screen, contextId, out)
        pump { out.isNotEmpty() }
        return out.single()
    }

    /** The frame's pixel at the centre of a view. */
    private fun Frame.at(view: View): Int {
        // Positions are measured from the decor view's screen origin because the bitmap starts at
        // the decor's top left. For example, with the decor at (0,24) and the field at (0,48), the
        // 200x60 field is sampled at (100, 54).
        val origin = IntArray(2).also(decor()::getLocationOnScreen)
        val at = IntArray(2).also(view::getLocationOnScreen)
        return bitmap!!.getPixel(at[0] - origin[0] + view.width / 2, at[1] - origin[1] + view.height / 2)
    }

    @Test
    fun captureCopiesTheWindowsOnMainTwoAtATimeAndReleaseFreesThePool() {
        val engine = module.pixelCopyCapturePipeline.pixelCopyEngine
        // Frames of earlier tests were never handed back, so only the change is measured.
        val heldBefore = engine.retainedBytes()
        val adapter = adapter(occlude = false)
        val frames = ArrayList<Frame>()
        // All three requests are started before the looper runs, so all three are pending at the
        // same time.
        repeat(3) { startCapture(adapter, "Home", null, frames) }
        pump { frames.size == 3 }
        // The third request is over the limit and gets nothing; the others get the window.
        val captured = frames.filter { it.bitmap != null }
        assertEquals(2, captured.size)
        // Every callback comes back on the main looper, including the one that was refused.
        assertTrue(frames.all { it.onMain })
        captured.forEach { frame ->
            assertEquals("PIXEL_COPY", frame.method)
            // A width equal to the decor's width shows that the whole window was copied.
            assertEquals(decor().width, frame.bitmap!!.width)
            // Blue at the square's centre shows that real pixels were copied, since occlusion is
            // off for this adapter.
            assertEquals(Color.BLUE, frame.at(secret))
            // Handing the bitmaps back keeps their buffers in the pool, so retained bytes stay
            // above the baseline; only adapter.release gives them up and brings the count back to
            // exactly heldBefore.
            frame.release!!(frame.bitmap)
        }
        assertTrue(engine.retainedBytes() > heldBefore)
        adapter.release()
        assertEquals(heldBefore, engine.retainedBytes())
    }

    @Test
    fun textFieldsFollowTheScreenRuleAndRegisteredViewsAreAlwaysCovered() {
        val rules = module.occlusionRulesRepository
        // The text-field rule sits in the API layer and names only Checkout; the manual
        // registration of secret below is tied to no screen.
        rules.applyFromApi(OcclusionAdapter.toRules(UXCamOccludeAllTextFields(listOf("Checkout")), Source.API))
        module.sensitiveViewRegistry.registerManual(secret)

        val checkout = capture("Checkout")
        // Both the text-field rule and the registered view paint red here, so on Checkout both
        // centres read red.
        assertEquals(Color.RED, checkout.at(field))
        assertEquals(Color.RED, checkout.at(secret))
        // On Home the text-field rule no longer matches, but the registered view is still covered.
        val home = capture("Home")
        assertNotEquals(Color.RED, home.at(field))
        assertEquals(Color.RED, home.at(secret))

        // A full-screen overlay for every screen but Home covers the whole frame elsewhere.
        rules.applyFromConfig(OcclusionAdapter.toRules(UXCamOverlay(Color.GREEN, listOf("Home"), true), Source.CONFIG))
        val settings = capture("Settings")
        assertEquals(Color.GREEN, settings.at(field))
        // Pixel (0,0) lies outside both views, so green there shows that the overlay also covers
        // the background.
        assertEquals(Color.GREEN, settings.bitmap!!.getPixel(0, 0))
        assertNotEquals(Color.GREEN, capture("Home").at(field))
    }

    @Test
    fun theActivityDialogsAreDrawnAndAnotherActivitysAreNot() {
        // Shows a square dialog of the given colour owned by owner and adds it to dialogs, so
        // windows() passes its window to the capture.
        fun dialog(owner: Activity, color: Int, size: Int) = View(owner).also { content ->
            content.setBackgroundColor(color)
            dialogs += Dialog(owner).apply { setContentView(content, ViewGroup.LayoutParams(size, size)); show() }
        }
        val own = dialog(activity, Color.MAGENTA, 80)
        // Drawn after the own dialog and over it, if it counted.
        val other = dialog(Robolectric.buildActivity(Activity::class.java).setup().get(), Color.CYAN, 160)
        // Waits until both dialogs are laid out, so the result cannot come only from the other
        // dialog not having been drawn yet.
        pump { own.width > 0 && other.width > 0 }
        // The larger cyan dialog is in the window list but belongs to another activity; magenta at
        // the own dialog's centre shows it was left out.
        assertEquals(Color.MAGENTA, capture("Home", adapter(occlude = false)).at(own))
    }

    @Test
    fun aFailedOcclusionBlanksTheWholeFrame() {
        // No text recognizer exists, so AI text occlusion cannot be applied and the frame fails closed.
        module.occlusionRulesRepository.applyFromManual(OcclusionAdapter.toRules(UXCamAITextOcclusion(), Source.MANUAL))
        // The frame is still delivered with a bitmap rather than null; the check below reads all
        // width*height pixels and expects every one to be black.
        val frame = capture("Scan").bitmap!!
        val pixels = IntArray(frame.width * frame.height).also { frame.getPixels(it, 0, frame.width, 0, 0, frame.width, frame.height) }
        assertTrue(pixels.all { it == Color.BLACK })
    }

    @Test
    fun previousScreenStaysCoveredUntilTheNewScreenIsCapturedAndSettled() {
        module.occlusionRulesRepository.applyFromConfig(
            OcclusionAdapter.toRules(UXCamOverlay(Color.GREEN, listOf("Account")), Source.CONFIG),
        )
        // Records Account as the screen before Home for context 7. The overlay rule names only
        // Account, so any green on a Home frame can only come from the previous screen.
        module.occlusionScreenState.update("Home", "Account", contextId = 7L, isStable = true)

        assertEquals(Color.GREEN, capture("Home", contextId = 7L).at(field))
        // Waits 600 ms of wall time after the first Home capture; after that the previous screen
        // name is expected to be cleared, and the next Home frame to be uncovered.
        Thread.sleep(600)
        assertNull(CurrentScreenSnapshotProvider()!!.previousScreenName)
        assertNotEquals(Color.GREEN, capture("Home", contextId = 7L).at(field))
    }

    @Test
    fun markerAdvancesEachFrameAndNamesTheSnapshotOfTheCopiedFrame() {
        val buffer = module.snapshotBuffer
        // Each phase change stores, in slot phase-1, a snapshot whose rect width equals the phase,
        // so every phase has a distinct snapshot object to match against.
        val marker = MarkerDrawable(MarkerConfig()).apply {
            snapshotBuffer = buffer
            phaseListener = { phase -> buffer.snapshots[phase - 1] = OcclusionSnapshot(listOf(Rect(0, 0, phase, 1))) }
            active = true
            attach(decor() as FrameLayout)
        }
        val phases = ArrayList<Int>()
        repeat(3) {
            decor().invalidate()
            // Each invalidate causes a draw that must move the marker to a new phase before the
            // next round starts.
            pump { marker.phase != phases.lastOrNull() }
            phases += marker.phase
        }
        // Phases run 1 to 15 and wrap. Starting at 14, the expected run is 14, 15, 1, since 14 %
        // 15 + 1 = 15 and 15 % 15 + 1 = 1.
        assertEquals(listOf(phases[0], phases[0] % 15 + 1, (phases[0] % 15 + 1) % 15 + 1), phases)

        val request = FrameCaptureRequest(activity, windows())
        var frame: Result<CapturedFrame>? = null
        // The suspend call runs on its own thread so that this thread stays free to pump the main
        // looper while it waits.
        Thread { frame = runBlocking { module.pixelCopyCapturePipeline.executeCapture(request) } }.start()
        pump { frame != null }
        val captured = frame!!.getOrThrow()
        assertNotNull(captured.occlusionSnapshot)
        // The frame carries the snapshot stored for the marker's current phase, and the buffer
        // finds that same object again from the bitmap alone.
        assertSame(buffer.snapshots[marker.phase - 1], captured.occlusionSnapshot)
        assertSame(captured.occlusionSnapshot, buffer.match(captured.bitmap))
        marker.detach()
    }

    @Test
    fun engineReusesPooledBuffersAndStopsAtThePoolLimit() = runBlocking {
        val main = Handler(Looper.getMainLooper())
        val engine = PixelCopyEngine(main, AndroidPixelCopyRequestDispatcher())
        val source = PixelCopySource.WindowSource(activity.window)
        val first = engine.capture(source, 64, 64) as PixelCopyBitmapResult.Success
        // Releasing the first bitmap returns it to the pool, so a second request of the same 64x64
        // size gets the very same object back.
        engine.release(first.bitmap)
        val second = engine.capture(source, 64, 64) as PixelCopyBitmapResult.Success
        assertSame(first.bitmap, second.bitmap)

        // This pool holds one 64x64 ARGB buffer: 64*64*4 = 16384 bytes, at four bytes per pixel.
        val small = PixelCopyEngine(main, AndroidPixelCopyRequestDispatcher(), PixelCopyBufferPool(maxBytes = 64 * 64 * 4))
        small.capture(source, 64, 64) as PixelCopyBitmapResult.Success
        // The first bitmap is never released, so a second one would need 32768 bytes in total and
        // the request fails with the buffer-limit code.
        val full = small.capture(source, 64, 64) as PixelCopyBitmapResult.Failure
        assertEquals(PIXEL_COPY_ERROR_BUFFER_LIMIT, full.code)
    }
}
