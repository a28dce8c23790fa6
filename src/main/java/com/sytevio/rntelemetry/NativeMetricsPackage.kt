/*
 * Lets React Native create NativeMetricsModule on request. getModule builds a new module only for
 * the spec's name and returns null for any other name. The info provider describes that single
 * module to the module registry.
 */
package com.sytevio.rntelemetry

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

/** Registers NativeMetricsModule under its spec's name. */
class NativeMetricsPackage : TurboReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    if (name == NativeMetricsSpec.NAME) NativeMetricsModule(reactContext) else null

  override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
    // The final true marks the module as a TurboModule.
    mapOf(
      NativeMetricsSpec.NAME to ReactModuleInfo(
        NativeMetricsSpec.NAME, NativeMetricsModule::class.java.name, false, false, false, false, true
      )
    )
  }
}
