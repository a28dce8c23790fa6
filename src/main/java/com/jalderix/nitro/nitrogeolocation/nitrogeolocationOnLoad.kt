/*
 * Loads the nitrogeolocation native library on the first successful call to initializeNative, and
 * reports a failed load to Sentry before rethrowing it.
 */
package com.jalderix.nitro.nitrogeolocation

import android.util.Log
import io.sentry.android.core.SentryLogcatAdapter

class nitrogeolocationOnLoad {
  companion object {
    private const val TAG = "nitrogeolocationOnLoad"
    /**
     * Set only after the library loads, so a failed attempt leaves a later call free to retry.
     */
    private var didLoad = false
    @JvmStatic
    fun initializeNative() {
      if (didLoad) return
      try {
        Log.i(TAG, "Loading nitrogeolocation C++ library...")
        System.loadLibrary("nitrogeolocation")
        Log.i(TAG, "Successfully loaded nitrogeolocation C++ library!")
        didLoad = true
      } catch (e: Error) {
        SentryLogcatAdapter.e(TAG, "Failed to load nitrogeolocation C++ library! Is it properly installed and linked? " +
                    "Is the name correct? (see `CMakeLists.txt`, at `add_library(...)`)", e)
        throw e
      }
    }
  }
}
