package com.jalderix.nitro.nitrogeolocation

// The structs the spec's methods take and return, as Nitro generates them from the JS types.

data class BackgroundLocationOptions(
  val intervalMs: Double,
  val distanceFilter: Double,
  /** Where syncStoredLocations posts the undelivered fixes. */
  val syncUrl: String?
)

data class BackgroundLocationStatus(val isRunning: Boolean, val options: BackgroundLocationOptions?)

data class BackgroundLocation(
  val latitude: Double,
  val longitude: Double,
  val accuracy: Double,
  val altitude: Double,
  val speed: Double,
  val timestamp: Double
)

data class LocationError(val code: String, val message: String)

data class BackgroundHttpSyncResult(val success: Boolean, val syncedCount: Double, val statusCode: Double)

enum class BackgroundPermissionResult { GRANTED, FOREGROUND_ONLY, DENIED }

data class GetStoredBackgroundLocationsOptions(val undeliveredOnly: Boolean?, val sinceTimestamp: Double?, val limit: Double?)

data class StoredBackgroundLocation(val id: String, val location: BackgroundLocation, val delivered: Boolean)

data class ActivityRecognitionOptions(val intervalMs: Double?)

/** type is "geofence_enter", "geofence_exit" or "activity"; identifier names the region or the activity. */
data class BackgroundEventEnvelope(val type: String, val identifier: String, val timestamp: Double)

data class GeofenceRegion(val identifier: String, val latitude: Double, val longitude: Double, val radius: Double)

data class GeofencingOptions(val intervalMs: Double?)

data class GetStoredBackgroundEventsOptions(val undeliveredOnly: Boolean?, val sinceTimestamp: Double?, val limit: Double?)

data class StoredBackgroundEventEnvelope(val id: String, val event: BackgroundEventEnvelope, val delivered: Boolean)

// The callbacks native code hands to the spec's _cxx bridges, passed on as Kotlin functions.

fun interface Func_void_BackgroundLocation : (BackgroundLocation) -> Unit

fun interface Func_void_LocationError : (LocationError) -> Unit

fun interface Func_void_BackgroundEventEnvelope : (BackgroundEventEnvelope) -> Unit
