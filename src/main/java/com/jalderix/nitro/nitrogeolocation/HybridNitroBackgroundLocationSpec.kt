/*
 * Declares the Kotlin side of a background-location hybrid object that native code drives through
 * JNI: a subclass implements the abstract operations, and the base class links each instance to a
 * native peer. Most operations return a Promise, so results arrive asynchronously. Each
 * add-listener method returns a String, and each matching remove method takes a String token.
 * Native callers register listeners through private forwarding methods, so a subclass only ever
 * receives a plain Kotlin function.
 */
package com.jalderix.nitro.nitrogeolocation

import com.facebook.jni.HybridData
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise

abstract class HybridNitroBackgroundLocationSpec: HybridObject() {
  companion object {
    protected const val TAG = "HybridNitroBackgroundLocationSpec"
  }

  /**
   * Each instance gets its own CxxPart through createCxxPart, and the part holds the instance it
   * serves. initHybrid is external, so its body comes from a JNI-registered native function that
   * returns the HybridData tying this part to its C++ state.
   */
  protected open class CxxPart(javaPart: HybridNitroBackgroundLocationSpec): HybridObject.CxxPart(javaPart) {
    protected external override fun initHybrid(): HybridData
  }

  // Methods
  abstract fun startBackgroundLocation(options: BackgroundLocationOptions): Promise<Unit>
  abstract fun stopBackgroundLocation(): Promise<Unit>
  abstract fun getBackgroundLocationStatus(): Promise<BackgroundLocationStatus>
  abstract fun syncStoredLocations(): Promise<BackgroundHttpSyncResult>
  // Called from native code with a wrapped C++ callback
  private fun addBackgroundLocationListener_cxx(listener: Func_void_BackgroundLocation): String {
    // The wrapped native callback is passed straight on as a Kotlin function value, which works
    // because its type fits (BackgroundLocation) -> Unit; the returned String goes back to native
    // code unchanged.
    return this.addBackgroundLocationListener(listener)
  }
  abstract fun addBackgroundLocationListener(listener: (location: BackgroundLocation) -> Unit): String
  abstract fun removeBackgroundLocationListener(token: String)
  // Called from native code with a wrapped C++ callback
  private fun addBackgroundErrorListener_cxx(listener: Func_void_LocationError): String {
    return this.addBackgroundErrorListener(listener)
  }
  abstract fun addBackgroundErrorListener(listener: (error: LocationError) -> Unit): String
  abstract fun removeBackgroundErrorListener(token: String)
  abstract fun requestBackgroundPermission(): Promise<BackgroundPermissionResult>
  abstract fun checkBackgroundPermission(): Promise<BackgroundPermissionResult>
  abstract fun openAppLocationSettings(): Promise<Unit>
  abstract fun configureBackgroundLocation(options: BackgroundLocationOptions): Promise<Unit>
  /**
   * The result type is nullable, so an implementation may resolve with null, and callers must
   * handle that case.
   */
  abstract fun getBackgroundConfiguration(): Promise<BackgroundLocationOptions?>
  abstract fun resetBackgroundLocation(): Promise<Unit>
  abstract fun getStoredBackgroundLocations(options: GetStoredBackgroundLocationsOptions): Promise<Array<StoredBackgroundLocation>>
  abstract fun markStoredBackgroundLocationsDelivered(ids: Array<String>): Promise<Unit>
  abstract fun clearStoredBackgroundLocations(ids: Array<String>): Promise<Unit>
  /**
   * options may be null, so an implementation needs a path for a call made without options.
   */
  abstract fun startActivityRecognition(options: ActivityRecognitionOptions?): Promise<Unit>
  abstract fun stopActivityRecognition(): Promise<Unit>
  // Called from native code with a wrapped C++ callback
  private fun addBackgroundEventListener_cxx(listener: Func_void_BackgroundEventEnvelope): String {
    return this.addBackgroundEventListener(listener)
  }
  abstract fun addBackgroundEventListener(listener: (event: BackgroundEventEnvelope) -> Unit): String
  abstract fun removeBackgroundEventListener(token: String)
  /**
   * options is nullable here as well, while regions is always a non-null array that may still be
   * empty.
   */
  abstract fun addGeofences(regions: Array<GeofenceRegion>, options: GeofencingOptions?): Promise<Unit>
  abstract fun removeGeofences(identifiers: Array<String>): Promise<Unit>
  abstract fun getRegisteredGeofences(): Promise<Array<GeofenceRegion>>
  abstract fun getStoredBackgroundEvents(options: GetStoredBackgroundEventsOptions): Promise<Array<StoredBackgroundEventEnvelope>>
  abstract fun markStoredBackgroundEventsDelivered(ids: Array<String>): Promise<Unit>
  abstract fun clearStoredBackgroundEvents(ids: Array<String>): Promise<Unit>

  // Other
  override fun toString(): String {
    // The string is fixed and does not reflect any state of the instance.
    return "[HybridObject NitroBackgroundLocation]"
  }

  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }
}
