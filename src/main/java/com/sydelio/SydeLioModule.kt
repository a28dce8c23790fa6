package com.sydelio

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

/**
 * The module SydeLioPackage registers under "SydeLio". Its methods are not part of this code.
 */
class SydeLioModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String = NAME

  companion object {
    const val NAME = "SydeLio"
  }
}
