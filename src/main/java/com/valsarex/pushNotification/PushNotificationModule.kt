/*
 * Gives JavaScript, under the name PushNotification, one method that saves the tracking config on
 * the native side so the messaging service can read it.
 */
package com.valsarex.pushNotification

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.orhanobut.hawk.Hawk

class PushNotificationModule(val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "PushNotification"
    }

    @ReactMethod
    fun configure(config: ReadableMap) {
        // Hawk must be initialised before put, and each call replaces the config stored earlier.
        Hawk.init(reactContext).build()
        Hawk.put(
            AndroidPushNotificationConfig.PushNotificationConfig,
            AndroidPushNotificationConfig.fromReadableMap(config)
        )
    }
}
