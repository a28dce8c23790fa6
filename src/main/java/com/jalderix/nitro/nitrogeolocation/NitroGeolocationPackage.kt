package com.jalderix.nitro.nitrogeolocation

import android.util.Log
import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider
import com.jalderix.nitro.core.HybridObjectRegistry

/**
 * The library's React package: it has no modules of its own; it loads the native library and
 * registers the hybrid objects JS creates by name.
 */
class NitroGeolocationPackage : TurboReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? = null

  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider = ReactModuleInfoProvider { HashMap<String, ReactModuleInfo>() }

  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    HybridObjectRegistry.registerHybridObjectConstructor("NitroBackgroundLocation") { HybridNitroBackgroundLocation(reactContext) }
    return super.createNativeModules(reactContext)
  }

  companion object {
    init {
      try {
        nitrogeolocationOnLoad.initializeNative()
      } catch (e: Error) {
        // Already logged by initializeNative; the hybrid objects then run on their Kotlin side alone.
        Log.w("NitroGeolocationPackage", "Continuing without the nitrogeolocation C++ library")
      }
    }
  }
}
