/*
 * Checks that once the content provider is created the way the host process would create it,
 * launching the main activity records exactly one cold launch naming that activity and makes it
 * the visibility monitor's current activity. It also checks that bringing the stopped activity
 * back adds a second launch that is not cold.
 */
package com.uxcam.performance

import com.uxcam.internals.AppLaunchTracker
import com.uxcam.internals.ProcessVisibilityMonitor
import com.valsarex.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLaunchContentProviderTest {

    @Test
    fun providerTracksLaunchAndProcessVisibility() {
        // Robolectric creates no manifest providers at start: the test creates it as the host would.
        Robolectric.setupContentProvider(AppLaunchContentProvider::class.java, "com.valsarex.uxcam.launch")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()

        // single() throws unless exactly one launch has been recorded at this point, so this also
        // proves that starting the activity did not record two launches.
        val cold = AppLaunchTracker.shared.launches.single()
        assertTrue(cold.cold)
        assertEquals(MainActivity::class.java.name, cold.activityName)
        assertSame(controller.get(), ProcessVisibilityMonitor.getCurrent()!!.currentActivity)

        // Pausing, stopping, restarting and resuming the same activity returns to a process that
        // is still alive, so the tracker is expected to append a warm entry after the cold one
        // rather than replace it.
        controller.pause().stop()
        controller.restart().resume()
        val launches = AppLaunchTracker.shared.launches
        assertEquals(2, launches.size)
        assertFalse(launches[1].cold)
    }
}
