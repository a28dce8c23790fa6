/*
 * Tracks location on Android with one GPS update request on the main looper, kept while tracking
 * runs or any geofence is registered. onLocationChanged stores and broadcasts each fix only while
 * tracking runs, then checks every geofence boundary. Geofence transitions and step-detector
 * readings become event envelopes, written to the events table and then passed to event listeners.
 * Tracking options live in SharedPreferences, so readOptions supplies the interval, distance
 * filter and sync URL. Permission requests settle on the next activity resume, through the
 * lifecycle callbacks registered in init.
 */
package com.jalderix.nitro.nitrogeolocation

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import com.facebook.react.bridge.ReactApplicationContext
import com.jalderix.nitro.core.Promise
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * The background-location hybrid object JS reaches through [HybridNitroBackgroundLocationSpec]:
 * fixes from the platform's LocationManager go to the listeners and the local store, geofence
 * transitions and recognized activity are events, stored fixes are posted to the configured URL.
 */
class HybridNitroBackgroundLocation(private val reactContext: ReactApplicationContext) : HybridNitroBackgroundLocationSpec(),
  LocationListener, SensorEventListener, Application.ActivityLifecycleCallbacks {

  /**
   * The application context is used, so this object keeps no reference to an activity.
   */
  private val context: Context = reactContext.applicationContext
  private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
  /**
   * Nullable: startActivityRecognition rejects when there is no sensor manager or no step
   * detector.
   */
  private val sensorManager: SensorManager? = context.getSystemService(SensorManager::class.java)
  private val store = BackgroundLocationStore(context)
  private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
  /**
   * Each listener map is keyed by the UUID token that add returns; concurrent maps let JS add or
   * remove listeners while a callback iterates them.
   */
  private val locationListeners = ConcurrentHashMap<String, (BackgroundLocation) -> Unit>()
  private val errorListeners = ConcurrentHashMap<String, (LocationError) -> Unit>()
  private val eventListeners = ConcurrentHashMap<String, (BackgroundEventEnvelope) -> Unit>()
  /**
   * Keyed by identifier in insertion order, so adding a region with an existing identifier
   * replaces it in place.
   */
  private val geofences = LinkedHashMap<String, GeofenceRegion>()
  /**
   * Identifiers whose last check found the fix within the radius; checkGeofences emits an event
   * only when membership flips.
   */
  private val insideGeofences = HashSet<String>()
  /**
   * Request interval used when geofences are watched and tracking is off; addGeofences can replace
   * it.
   */
  private var geofenceIntervalMs = DEFAULT_GEOFENCE_INTERVAL_MS
  /**
   * Decides whether fixes are stored and sent to location listeners; geofence checks run either
   * way.
   */
  @Volatile private var running = false
  /**
   * Minimum gap between activity events, 0 emitting on every step; lastActivityEventAt of 0 means
   * no event yet.
   */
  private var activityIntervalMs = 0L
  private var lastActivityEventAt = 0L
  /**
   * Promise from the latest permission request, resolved and cleared by the next
   * onActivityResumed.
   */
  private var pendingPermission: Promise<BackgroundPermissionResult>? = null

  /**
   * Callbacks are registered only when the application context is an Application;
   * requestBackgroundPermission depends on them to finish.
   */
  init {
    (context as? Application)?.registerActivityLifecycleCallbacks(this)
  }

  // Tracking

  override fun startBackgroundLocation(options: BackgroundLocationOptions): Promise<Unit> {
    // Either fine or coarse permission is enough; with neither, error listeners hear
    // PERMISSION_DENIED and the promise rejects.
    if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
      val error = LocationError("PERMISSION_DENIED", "Location permission is not granted")
      emitError(error)
      return Promise.rejected(SecurityException(error.message))
    }
    // Options are saved before running is set, so updateLocationRequest reads the new interval and
    // filter.
    writeOptions(options)
    running = true
    updateLocationRequest()
    return Promise.resolved(Unit)
  }

  override fun stopBackgroundLocation(): Promise<Unit> {
    // With running cleared, updateLocationRequest falls back to the geofence interval or stops
    // updates entirely.
    running = false
    updateLocationRequest()
    return Promise.resolved(Unit)
  }

  override fun getBackgroundLocationStatus(): Promise<BackgroundLocationStatus> =
    Promise.resolved(BackgroundLocationStatus(running, readOptions()))

  override fun configureBackgroundLocation(options: BackgroundLocationOptions): Promise<Unit> {
    writeOptions(options)
    // While stopped, new options are only saved and take effect at the next start.
    if (running) updateLocationRequest()
    return Promise.resolved(Unit)
  }

  override fun getBackgroundConfiguration(): Promise<BackgroundLocationOptions?> = Promise.resolved(readOptions())

  override fun resetBackgroundLocation(): Promise<Unit> {
    running = false
    // Dropping the saved options makes getBackgroundConfiguration and the status resolve with null
    // options afterwards.
    prefs.edit().remove(KEY_OPTIONS).apply()
    updateLocationRequest()
    return Promise.resolved(Unit)
  }

  /** Asks for updates while tracking runs or geofences are watched; stops them otherwise. */
  private fun updateLocationRequest() {
    // Removing first means each call starts from no request and leaves at most the one it makes.
    locationManager.removeUpdates(this)
    val options = if (running) readOptions() else null
    // Nothing to watch, so updates stay off.
    if (options == null && geofences.isEmpty()) return
    try {
      // Tracking options take precedence: running with intervalMs 5000 asks for fixes every 5000
      // ms, while geofences alone at the default ask every 60000 ms with a 0 m distance filter.
      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, (options?.intervalMs ?: geofenceIntervalMs).toLong(),
        (options?.distanceFilter ?: 0.0).toFloat(), this, Looper.getMainLooper())
    } catch (e: RuntimeException) {
      // A missing GPS provider or missing permission makes the request throw; the message goes to
      // error listeners and the caller still sees success.
      emitError(LocationError("UNAVAILABLE", e.message ?: e.toString()))
    }
  }

  override fun onLocationChanged(location: Location) {
    // timestamp is the fix's epoch time in milliseconds, held as a double.
    val fix = BackgroundLocation(location.latitude, location.longitude, location.accuracy.toDouble(), location.altitude,
      location.speed.toDouble(), location.time.toDouble())
    // A fix requested only for geofences is neither stored nor broadcast.
    if (running) {
      store.insert(BackgroundLocationStore.LOCATIONS, fix.timestamp, fix.toJson())
      locationListeners.values.forEach { it(fix) }
    }
    checkGeofences(fix)
  }

  override fun onProviderDisabled(provider: String) {
    // Reported as an error only; updates stay registered and resume if the provider is re-enabled.
    emitError(LocationError("PROVIDER_DISABLED", "Location provider $provider is disabled"))
  }

  override fun onProviderEnabled(provider: String) {}

  @Deprecated("Deprecated in Android")
  override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

  override fun addBackgroundLocationListener(listener: (location: BackgroundLocation) -> Unit): String = add(locationListeners, listener)

  override fun removeBackgroundLocationListener(token: String) { locationListeners.remove(token) }

  override fun addBackgroundErrorListener(listener: (error: LocationError) -> Unit): String = add(errorListeners, listener)

  override fun removeBackgroundErrorListener(token: String) { errorListeners.remove(token) }

  override fun addBackgroundEventListener(listener: (event: BackgroundEventEnvelope) -> Unit): String = add(eventListeners, listener)

  override fun removeBackgroundEventListener(token: String) { eventListeners.remove(token) }

  /**
   * Every registration gets a new random token, so adding the same function twice makes two
   * entries, each removed by its own token.
   */
  private fun <T> add(listeners: MutableMap<String, T>, listener: T): String {
    val token = UUID.randomUUID().toString()
    listeners[token] = listener
    return token
  }

  private fun emitError(error: LocationError) = errorListeners.values.forEach { it(error) }

  private fun emitEvent(event: BackgroundEventEnvelope) {
    // The event is stored before listeners run, so it is kept even if a listener throws.
    store.insert(BackgroundLocationStore.EVENTS, event.timestamp, event.toJson())
    eventListeners.values.forEach { it(event) }
  }

  // Stored data

  override fun getStoredBackgroundLocations(options: GetStoredBackgroundLocationsOptions): Promise<Array<StoredBackgroundLocation>> =
    Promise.resolved(store.query(BackgroundLocationStore.LOCATIONS, options.undeliveredOnly == true, options.sinceTimestamp,
      options.limit?.toInt()).map { StoredBackgroundLocation(it.id, it.data.toLocation(), it.delivered) }.toTypedArray())

  /**
   * Marking and clearing pass ids straight to the store: unknown ids match no row and an empty
   * array does nothing.
   */
  override fun markStoredBackgroundLocationsDelivered(ids: Array<String>): Promise<Unit> =
    Promise.resolved(store.markDelivered(BackgroundLocationStore.LOCATIONS, ids))

  override fun clearStoredBackgroundLocations(ids: Array<String>): Promise<Unit> =
    Promise.resolved(store.delete(BackgroundLocationStore.LOCATIONS, ids))

  /**
   * limit arrives as a JS number and toInt truncates it, e.g. 2.9 becomes 2; a null
   * undeliveredOnly counts as false.
   */
  override fun getStoredBackgroundEvents(options: GetStoredBackgroundEventsOptions): Promise<Array<StoredBackgroundEventEnvelope>> =
    Promise.resolved(store.query(BackgroundLocationStore.EVENTS, options.undeliveredOnly == true, options.sinceTimestamp,
      options.limit?.toInt()).map { StoredBackgroundEventEnvelope(it.id, it.data.toEvent(), it.delivered) }.toTypedArray())

  override fun markStoredBackgroundEventsDelivered(ids: Array<String>): Promise<Unit> =
    Promise.resolved(store.markDelivered(BackgroundLocationStore.EVENTS, ids))

  override fun clearStoredBackgroundEvents(ids: Array<String>): Promise<Unit> =
    Promise.resolved(store.delete(BackgroundLocationStore.EVENTS, ids))

  // Sync

  override fun syncStoredLocations(): Promise<BackgroundHttpSyncResult> = Promise.async {
    // Without a syncUrl the async block throws before querying or posting anything.
    val url = readOptions()?.syncUrl ?: throw IllegalStateException("No syncUrl in the background location options")
    // Every undelivered fix, oldest first, with no limit.
    val rows = store.query(BackgroundLocationStore.LOCATIONS, true, null, null)
    // With nothing to send it reports success, count 0 and status 0, without making a request.
    if (rows.isEmpty()) return@async BackgroundHttpSyncResult(true, 0.0, 0.0)
    // Each array element is the stored fix JSON with its row id added under "id".
    val body = JSONArray(rows.map { it.data.put("id", it.id) }).toString()
    val request = Request.Builder().url(url).post(body.toRequestBody("application/json".toMediaType())).build()
    // execute blocks for the response and use closes it; only a 2xx status marks the posted rows
    // delivered, otherwise they stay pending for the next sync and syncedCount is 0.
    http.newCall(request).execute().use { response ->
      if (response.isSuccessful) store.markDelivered(BackgroundLocationStore.LOCATIONS, rows.map { it.id }.toTypedArray())
      BackgroundHttpSyncResult(response.isSuccessful, if (response.isSuccessful) rows.size.toDouble() else 0.0,
        response.code.toDouble())
    }
  }

  // Permission and settings

  override fun checkBackgroundPermission(): Promise<BackgroundPermissionResult> = Promise.resolved(permissionResult())

  /** Asks from the current activity; the answer is read when an activity resumes after the dialog. */
  override fun requestBackgroundPermission(): Promise<BackgroundPermissionResult> {
    val result = permissionResult()
    if (result == BackgroundPermissionResult.GRANTED) return Promise.resolved(result)
    // Without a current activity the permission dialog cannot be shown, so the request rejects.
    val activity = reactContext.currentActivity ?: return Promise.rejected(IllegalStateException("No activity to ask for the permission"))
    // The platform grants background location only after foreground location, in a second request.
    val permissions = if (result == BackgroundPermissionResult.DENIED) {
      // From DENIED the foreground pair is asked for; a later call from FOREGROUND_ONLY asks for
      // background alone.
      arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    } else {
      arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }
    val promise = Promise<BackgroundPermissionResult>()
    // The promise settles on the next activity resume with the permission state read then, not
    // with the dialog's per-permission results.
    pendingPermission = promise
    activity.requestPermissions(permissions, PERMISSION_REQUEST_CODE)
    return promise
  }

  private fun permissionResult(): BackgroundPermissionResult = when {
    !granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION) ->
      BackgroundPermissionResult.DENIED
    // Below Android 10 there is no separate background permission, so foreground access alone
    // counts as GRANTED.
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !granted(Manifest.permission.ACCESS_BACKGROUND_LOCATION) ->
      BackgroundPermissionResult.FOREGROUND_ONLY
    else -> BackgroundPermissionResult.GRANTED
  }

  private fun granted(permission: String) = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

  override fun openAppLocationSettings(): Promise<Unit> {
    // Opens this app's system details page; NEW_TASK is needed because the activity is started
    // from the application context.
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return try {
      Promise.resolved(context.startActivity(intent))
    } catch (e: RuntimeException) {
      Promise.rejected(e)
    }
  }

  override fun onActivityResumed(activity: Activity) {
    // Any activity resume settles the request; the field is cleared first so the promise resolves
    // once.
    pendingPermission?.let {
      pendingPermission = null
      it.resolve(permissionResult())
    }
  }

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
  override fun onActivityStarted(activity: Activity) {}
  override fun onActivityPaused(activity: Activity) {}
  override fun onActivityStopped(activity: Activity) {}
  override fun onActivityDestroyed(activity: Activity) {}
  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

  // Geofences

  override fun addGeofences(regions: Array<GeofenceRegion>, options: GeofencingOptions?): Promise<Unit> {
    // One interval serves all geofences, and it persists after they are removed; it matters only
    // while tracking is off.
    options?.intervalMs?.let { geofenceIntervalMs = it }
    // Re-adding an identifier replaces the center and radius but keeps its inside state, so no
    // enter event repeats.
    regions.forEach { geofences[it.identifier] = it }
    updateLocationRequest()
    return Promise.resolved(Unit)
  }

  override fun removeGeofences(identifiers: Array<String>): Promise<Unit> {
    identifiers.forEach {
      geofences.remove(it)
      // Dropping the inside state too means the region, if added again, emits a fresh enter.
      insideGeofences.remove(it)
    }
    updateLocationRequest()
    return Promise.resolved(Unit)
  }

  override fun getRegisteredGeofences(): Promise<Array<GeofenceRegion>> = Promise.resolved(geofences.values.toTypedArray())

  private fun checkGeofences(fix: BackgroundLocation) {
    val distance = FloatArray(1)
    for (region in geofences.values) {
      // distanceBetween writes the distance in metres into distance[0].
      Location.distanceBetween(fix.latitude, fix.longitude, region.latitude, region.longitude, distance)
      // A fix exactly on the edge counts as inside, e.g. radius 100 with a fix 100 m away.
      val inside = distance[0] <= region.radius
      // Unchanged membership emits nothing; the first fix inside a new region emits an enter, and
      // the first fix outside it emits nothing.
      if (inside == insideGeofences.contains(region.identifier)) continue
      if (inside) insideGeofences.add(region.identifier) else insideGeofences.remove(region.identifier)
      emitEvent(BackgroundEventEnvelope(if (inside) "geofence_enter" else "geofence_exit", region.identifier, fix.timestamp))
    }
  }

  // Activity recognition: steps from the platform's step detector, where the device has one.

  override fun startActivityRecognition(options: ActivityRecognitionOptions?): Promise<Unit> {
    val sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR)
      ?: return Promise.rejected(UnsupportedOperationException("Activity recognition is not available on this device"))
    // Fractional milliseconds are truncated, and a null interval becomes 0, emitting on every
    // step.
    activityIntervalMs = (options?.intervalMs ?: 0.0).toLong()
    // Restarting clears the throttle so the next step emits at once.
    lastActivityEventAt = 0L
    sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    return Promise.resolved(Unit)
  }

  override fun stopActivityRecognition(): Promise<Unit> {
    sensorManager?.unregisterListener(this)
    return Promise.resolved(Unit)
  }

  override fun onSensorChanged(event: SensorEvent) {
    val now = System.currentTimeMillis()
    // With intervalMs 10000 and an event at t, steps before t+10000 are dropped; the first step
    // after start passes because lastActivityEventAt is 0.
    if (lastActivityEventAt != 0L && now - lastActivityEventAt < activityIntervalMs) return
    lastActivityEventAt = now
    // Every step is reported as on_foot; no other activity is classified.
    emitEvent(BackgroundEventEnvelope("activity", "on_foot", now.toDouble()))
  }

  override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

  // Options and records as JSON

  private fun writeOptions(options: BackgroundLocationOptions) {
    // A null syncUrl removes the key in JSONObject.put, which is why readOptions tests isNull.
    val json = JSONObject().put("intervalMs", options.intervalMs).put("distanceFilter", options.distanceFilter)
      .put("syncUrl", options.syncUrl)
    prefs.edit().putString(KEY_OPTIONS, json.toString()).apply()
  }

  private fun readOptions(): BackgroundLocationOptions? {
    // No saved options means tracking was never configured or was reset.
    val json = JSONObject(prefs.getString(KEY_OPTIONS, null) ?: return null)
    return BackgroundLocationOptions(json.getDouble("intervalMs"), json.getDouble("distanceFilter"),
      if (json.isNull("syncUrl")) null else json.getString("syncUrl"))
  }

  /**
   * Field names must match toLocation, since stored rows are parsed back and posted by
   * syncStoredLocations with these names.
   */
  private fun BackgroundLocation.toJson() = JSONObject().put("latitude", latitude).put("longitude", longitude)
    .put("accuracy", accuracy).put("altitude", altitude).put("speed", speed).put("timestamp", timestamp)

  private fun JSONObject.toLocation() = BackgroundLocation(getDouble("latitude"), getDouble("longitude"),
    getDouble("accuracy"), getDouble("altitude"), getDouble("speed"), getDouble("timestamp"))

  private fun BackgroundEventEnvelope.toJson() = JSONObject().put("type", type).put("identifier", identifier)
    .put("timestamp", timestamp)

  private fun JSONObject.toEvent() = BackgroundEventEnvelope(getString("type"), getString("identifier"), getDouble("timestamp"))

  companion object {
    private const val PREFS = "nitro_background_location"
    private const val KEY_OPTIONS = "options"
    private const val PERMISSION_REQUEST_CODE = 7421
    // Geofence interval in milliseconds, used until addGeofences supplies one.
    private const val DEFAULT_GEOFENCE_INTERVAL_MS = 60_000.0
    // One client shared by all instances, so its connection pool is reused across syncs.
    private val http = OkHttpClient()
  }
}
