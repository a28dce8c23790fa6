/*
 * Robolectric tests that drive the background location hybrid object the way JS would. Each test
 * looks the object up by name once the app's React host exists, simulates GPS fixes through the
 * shadow LocationManager, and reads results from promises and listeners. Helpers block on each
 * promise, build option objects, and query stored fixes and events with optional filters.
 * Tracking, storage, HTTP sync, permissions, geofences, step-based activity recognition and
 * listener removal each get their own test.
 */
package com.jalderix.nitro.nitrogeolocation

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import com.facebook.react.bridge.ReactApplicationContext
import com.jalderix.nitro.core.HybridObjectRegistry
import com.jalderix.nitro.core.Promise
import com.valsarex.MainApplication
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HybridNitroBackgroundLocationTest {
  private lateinit var app: Application
  private lateinit var reactContext: ReactApplicationContext
  private lateinit var spec: HybridNitroBackgroundLocationSpec

  @Before
  fun setUp() {
    // Under Robolectric this is the manifest's MainApplication, which the cast on the next line
    // relies on.
    app = RuntimeEnvironment.getApplication()
    // The app's host creates its packages (ours registers the hybrid object); JS then creates it by name.
    reactContext = (app as MainApplication).reactNativeHost.reactApplicationContext
    // The registry resolves the name to the hybrid object the package registered; the cast fails
    // if it yields another type.
    spec = HybridObjectRegistry.createHybridObject("NitroBackgroundLocation") as HybridNitroBackgroundLocationSpec
  }

  /**
   * Blocks the test thread for up to 10 seconds until either branch counts the latch down. It then
   * returns a Result, so tests can assert a failure without catching an exception.
   */
  private fun <T> await(promise: Promise<T>): Result<T> {
    val latch = CountDownLatch(1)
    var result: Result<T>? = null
    promise.then { result = Result.success(it); latch.countDown() }.catch { result = Result.failure(it); latch.countDown() }
    assertTrue("promise settled", latch.await(10, TimeUnit.SECONDS))
    // Non-null here, because the latch only opens after one branch has set result.
    return result!!
  }

  /**
   * Builds a GPS fix whose time is in milliseconds, with elapsedRealtimeNanos giving the same
   * instant in nanoseconds: 1000 becomes 1_000_000_000. Accuracy is 5 m.
   */
  private fun fix(lat: Double, lon: Double, time: Long) {
    val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon; this.time = time; elapsedRealtimeNanos = time * 1_000_000; accuracy = 5f }
    shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
    // Idling the main looper runs the location callbacks queued there, so listeners and storage
    // are updated before the next assertion.
    shadowOf(Looper.getMainLooper()).idle()
  }

  private fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

  /**
   * Only the sync url varies between tests; equal arguments give equal options, which the status
   * comparisons rely on.
   */
  private fun options(syncUrl: String? = null) = BackgroundLocationOptions(1000.0, 0.0, syncUrl)

  /**
   * A null filter is passed through as unset, and getOrThrow turns a rejected read into a test
   * failure.
   */
  private fun locations(undeliveredOnly: Boolean? = null, since: Double? = null, limit: Double? = null) =
    await(spec.getStoredBackgroundLocations(GetStoredBackgroundLocationsOptions(undeliveredOnly, since, limit))).getOrThrow()

  private fun events(undeliveredOnly: Boolean? = null, since: Double? = null, limit: Double? = null) =
    await(spec.getStoredBackgroundEvents(GetStoredBackgroundEventsOptions(undeliveredOnly, since, limit))).getOrThrow()

  @Test
  fun tracking_deliversAndStoresFixes_reportsStatusAndErrors() {
    val errors = ArrayList<LocationError>()
    spec.addBackgroundErrorListener { errors.add(it) }
    // Without location permission, start rejects and also reports exactly one PERMISSION_DENIED
    // error to the listener.
    assertTrue(await(spec.startBackgroundLocation(options())).isFailure)
    assertEquals("PERMISSION_DENIED", errors.single().code)
    assertFalse(await(spec.getBackgroundLocationStatus()).getOrThrow().isRunning)

    grant(Manifest.permission.ACCESS_FINE_LOCATION)
    val received = ArrayList<BackgroundLocation>()
    spec.addBackgroundLocationListener { received.add(it) }
    assertTrue(await(spec.startBackgroundLocation(options("http://localhost/x"))).isSuccess)
    // Status echoes the options that start was given, compared by value.
    assertEquals(BackgroundLocationStatus(true, options("http://localhost/x")), await(spec.getBackgroundLocationStatus()).getOrThrow())
    fix(52.52, 13.40, 1000)
    assertEquals(52.52, received.single().latitude, 0.0)
    assertEquals(listOf(received.single()), locations().map { it.location })

    await(spec.stopBackgroundLocation())
    // After stop, a new fix reaches neither the listener nor the store, while status keeps the
    // last options with isRunning false.
    fix(52.53, 13.41, 2000)
    assertEquals(1, received.size)
    assertEquals(BackgroundLocationStatus(false, options("http://localhost/x")), await(spec.getBackgroundLocationStatus()).getOrThrow())
    await(spec.resetBackgroundLocation())
    // Reset drops the stored configuration entirely, so it reads back as null.
    assertEquals(null, await(spec.getBackgroundConfiguration()).getOrThrow())
  }

  @Test
  fun storedData_readMarkedDeliveredAndCleared() {
    grant(Manifest.permission.ACCESS_FINE_LOCATION)
    await(spec.startBackgroundLocation(options()))
    // Three fixes are stored in time order, so ids[0], ids[1] and ids[2] belong to latitudes 1, 2
    // and 3.
    fix(1.0, 1.0, 1000); fix(2.0, 2.0, 2000); fix(3.0, 3.0, 3000)
    val ids = locations().map { it.id }
    await(spec.markStoredBackgroundLocationsDelivered(arrayOf(ids[0])))
    // Marking ids[0] delivered leaves the other two as the undelivered ones.
    assertEquals(listOf(ids[1], ids[2]), locations(undeliveredOnly = true).map { it.id })
    await(spec.clearStoredBackgroundLocations(arrayOf(ids[1])))
    // Clearing ids[1] removes only that row, leaving latitude 1 delivered and latitude 3
    // undelivered.
    assertEquals(listOf(true to 1.0, false to 3.0), locations().map { it.delivered to it.location.latitude })

    await(spec.addGeofences(arrayOf(GeofenceRegion("home", 3.0, 3.0, 100.0)), null))
    // A fix at the centre of the 100 m region stores exactly one event.
    fix(3.0, 3.0, 4000)
    val eventId = events().single().id
    await(spec.markStoredBackgroundEventsDelivered(arrayOf(eventId)))
    assertTrue(events().single().delivered)
    await(spec.clearStoredBackgroundEvents(arrayOf(eventId)))
    assertTrue(events().isEmpty())
  }

  @Test
  fun sync_postsUndeliveredFixesAndMarksThemDelivered() {
    MockWebServer().use { server ->
      server.enqueue(MockResponse().setResponseCode(500))
      // Responses are served in queue order, so the first sync gets the 500 and the second gets
      // this 200.
      server.enqueue(MockResponse().setResponseCode(200))
      grant(Manifest.permission.ACCESS_FINE_LOCATION)
      await(spec.startBackgroundLocation(options(server.url("/locations").toString())))
      fix(10.0, 20.0, 1000); fix(11.0, 21.0, 2000)

      // A failed post reports success false, zero sent and the status code, and both fixes stay
      // undelivered.
      assertEquals(BackgroundHttpSyncResult(false, 0.0, 500.0), await(spec.syncStoredLocations()).getOrThrow())
      assertEquals(2, locations(undeliveredOnly = true).size)
      // Drains the failed request so that the next takeRequest returns the second post.
      server.takeRequest()

      assertEquals(BackgroundHttpSyncResult(true, 2.0, 200.0), await(spec.syncStoredLocations()).getOrThrow())
      val request = server.takeRequest()
      assertEquals("POST", request.method)
      assertEquals("/locations", request.path)
      val body = JSONArray(request.body.readUtf8())
      // The body is a JSON array of the undelivered fixes, oldest first.
      assertEquals(listOf(10.0, 11.0), (0 until body.length()).map { body.getJSONObject(it).getDouble("latitude") })
      assertTrue(locations(undeliveredOnly = true).isEmpty())
      // With nothing undelivered, sync reports success with zero sent and status 0 without
      // posting, so the server saw only two requests.
      assertEquals(BackgroundHttpSyncResult(true, 0.0, 0.0), await(spec.syncStoredLocations()).getOrThrow())
      assertEquals(2, server.requestCount)
    }
  }

  @Test
  fun syncWithoutUrl_rejects() {
    // No start with a sync url has run in this test, so there is nowhere to post and the promise
    // rejects.
    assertTrue(await(spec.syncStoredLocations()).isFailure)
  }

  @Test
  fun permission_checkedRequestedFromActivityAndSettingsOpened() {
    assertEquals(BackgroundPermissionResult.DENIED, await(spec.checkBackgroundPermission()).getOrThrow())
    // With nothing granted, the request rejects instead of prompting.
    assertTrue(await(spec.requestBackgroundPermission()).isFailure)

    grant(Manifest.permission.ACCESS_FINE_LOCATION)
    assertEquals(BackgroundPermissionResult.FOREGROUND_ONLY, await(spec.checkBackgroundPermission()).getOrThrow())
    val controller = Robolectric.buildActivity(Activity::class.java).setup()
    // The request needs a current activity to ask from.
    reactContext.setCurrentActivity(controller.get())
    val answer = spec.requestBackgroundPermission()
    val asked = shadowOf(controller.get()).lastRequestedPermission
    // Only the background permission is requested, since fine location is already held.
    assertEquals(listOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), asked.requestedPermissions.toList())
    grant(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    // The answer settles once the activity resumes after the prompt and the permission is checked
    // again.
    controller.pause().resume()
    assertEquals(BackgroundPermissionResult.GRANTED, await(answer).getOrThrow())

    await(spec.openAppLocationSettings())
    val intent = shadowOf(app).nextStartedActivity
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
    assertEquals("package:" + app.packageName, intent.dataString)
  }

  @Test
  fun geofences_transitionsAreEventsAndStored() {
    val received = ArrayList<BackgroundEventEnvelope>()
    spec.addBackgroundEventListener { received.add(it) }
    val home = GeofenceRegion("home", 48.0, 11.0, 200.0)
    await(spec.addGeofences(arrayOf(home, GeofenceRegion("work", 49.0, 12.0, 200.0)), GeofencingOptions(1000.0)))
    assertEquals(listOf("home", "work"), await(spec.getRegisteredGeofences()).getOrThrow().map { it.identifier })

    // 0.0005 degrees of latitude is about 56 m, inside the 200 m home radius, so this fix is an
    // enter at time 1000.
    fix(48.0005, 11.0, 1000)
    // About 67 m from the centre, still inside, so there is no second enter.
    fix(48.0006, 11.0, 2000)
    // 0.1 degrees is about 11 km away, giving an exit at 3000; work, at 49, 12, is never
    // approached and produces nothing.
    fix(48.1, 11.0, 3000)
    val expected = listOf(BackgroundEventEnvelope("geofence_enter", "home", 1000.0), BackgroundEventEnvelope("geofence_exit", "home", 3000.0))
    assertEquals(expected, received)
    assertEquals(expected, events().map { it.event })

    await(spec.removeGeofences(arrayOf("home", "work")))
    assertTrue(await(spec.getRegisteredGeofences()).getOrThrow().isEmpty())
    // Once the regions are removed, even a fix at home's centre yields no event.
    fix(48.0, 11.0, 4000)
    assertEquals(2, received.size)
  }

  @Test
  fun activityRecognition_onlyWhereThePlatformOffersIt() {
    // With no step detector on the device, start rejects with this message.
    val failure = await(spec.startActivityRecognition(null)).exceptionOrNull()!!
    assertEquals("Activity recognition is not available on this device", failure.message)

    val sensorManager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    // Adding a step detector to the shadow SensorManager is what makes recognition available.
    val sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR)
    shadowOf(sensorManager).addSensor(sensor)
    val received = ArrayList<BackgroundEventEnvelope>()
    spec.addBackgroundEventListener { received.add(it) }
    assertTrue(await(spec.startActivityRecognition(ActivityRecognitionOptions(null))).isSuccess)
    // One step event yields one activity event identified as on_foot, and that event is also
    // stored.
    shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(1f)).build())
    assertEquals(listOf("activity" to "on_foot"), received.map { it.type to it.identifier })
    assertEquals(1, events().size)

    await(spec.stopActivityRecognition())
    assertTrue(shadowOf(sensorManager).listeners.isEmpty())
  }

  @Test
  fun storeFilters_sinceUndeliveredAndLimit() {
    grant(Manifest.permission.ACCESS_FINE_LOCATION)
    await(spec.startBackgroundLocation(options()))
    // Fixes at latitude t and time t·1000 ms, for t = 1 to 4.
    for (t in 1..4) fix(t.toDouble(), 0.0, t * 1000L)
    val ids = locations().map { it.id }
    await(spec.markStoredBackgroundLocationsDelivered(arrayOf(ids[2])))
    // since is inclusive: 3000 keeps the fixes at 3000 and 4000.
    assertEquals(listOf(3.0, 4.0), locations(since = 3000.0).map { it.location.latitude })
    // Filters combine: of those two, latitude 3 is delivered, which leaves 4.
    assertEquals(listOf(4.0), locations(undeliveredOnly = true, since = 3000.0).map { it.location.latitude })
    // limit keeps the oldest entries.
    assertEquals(listOf(1.0, 2.0), locations(limit = 2.0).map { it.location.latitude })
    // undeliveredOnly = false returns every row, delivered or not, so the delivered flag is
    // filtered here instead.
    assertEquals(listOf(1.0, 2.0, 4.0), locations(undeliveredOnly = false).filter { !it.delivered }.map { it.location.latitude })
  }

  @Test
  fun listenerTokens_removeOnlyTheirOwnListener() {
    grant(Manifest.permission.ACCESS_FINE_LOCATION)
    val first = ArrayList<Double>()
    val second = ArrayList<Double>()
    // Each add returns a token that removes only that one listener.
    val token = spec.addBackgroundLocationListener { first.add(it.latitude) }
    spec.addBackgroundLocationListener { second.add(it.latitude) }
    await(spec.startBackgroundLocation(options()))
    fix(1.0, 0.0, 1000)
    spec.removeBackgroundLocationListener(token)
    spec.removeBackgroundLocationListener("unknown")
    fix(2.0, 0.0, 2000)
    // The first listener saw only the fix before its removal; the second saw both, and the unknown
    // token changed nothing.
    assertEquals(listOf(1.0), first)
    assertEquals(listOf(1.0, 2.0), second)

    val errors = ArrayList<LocationError>()
    spec.removeBackgroundErrorListener(spec.addBackgroundErrorListener { errors.add(it) })
    // A removed event listener would throw via error() if it were called, so the geofence enter
    // below proves it was removed.
    spec.removeBackgroundEventListener(spec.addBackgroundEventListener { error("removed listener called") })
    shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    // This start fails without permission, an error that would have reached the removed error
    // listener.
    await(spec.startBackgroundLocation(options()))
    await(spec.addGeofences(arrayOf(GeofenceRegion("here", 2.0, 0.0, 50.0)), null))
    fix(2.0, 0.0, 3000)
    assertTrue(errors.isEmpty())
  }
}
