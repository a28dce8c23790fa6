/*
 * Registers a React Native package that creates the SydeLio native module on request and describes
 * it to the module registry as a lazily created TurboModule that exposes constants.
 */
package com.sydelio

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class SydeLioPackage : TurboReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? {
    // This name must match the key and name in the info map below; any other requested name gets
    // null.
    return if (name == "SydeLio") {
      SydeLioModule(reactContext)
    } else {
      null
    }
  }

  override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
    mapOf(
      "SydeLio" to ReactModuleInfo(
        "SydeLio", // name
        "SydeLio", // className
        false, // canOverrideExistingModule
        false, // needsEagerInit
        true, // hasConstants
        false, // isCxxModule
        true // isTurboModule
      ),
    )
  }
}
