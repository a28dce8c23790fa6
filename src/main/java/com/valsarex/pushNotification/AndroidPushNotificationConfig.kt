/*
 * Holds the push-tracking settings that JavaScript passes in, turning a React Native map into a
 * data class. The module stores it under a fixed key, and the messaging service later reads it
 * back. The companion supplies that storage key, the two inbox-type values sent with tracking
 * calls, and the conversion from the bridge map.
 */
package com.valsarex.pushNotification

import com.facebook.react.bridge.ReadableMap
import com.google.gson.annotations.SerializedName

data class AndroidPushNotificationConfig(
    val isBuConfigOn: Boolean = false,
    val isLogin: Boolean = false,

    val domain: String?,
    @SerializedName("x-device-id")
    val xDeviceId: String?,

    // Logged in only
    @SerializedName("x-session-identical")
    val xSessionIdentical: String?,
    @SerializedName("x-session-card-number")
    val xSessionCardNumber: String?,
    @SerializedName("x-session-token")
    val xSessionToken: String?,
    @SerializedName("User-Agent")
    val userAgent: String?,
) {

    companion object {

        /**
         * Key under which the module stores this config and the service reads it back.
         */
        const val PushNotificationConfig = "PushNotificationConfig"
        const val Broadcast = "BROADCAST"
        const val Personal = "PERSONAL"

        fun fromReadableMap(readableMap: ReadableMap): AndroidPushNotificationConfig {
            val isBuConfigOn = readableMap.getBoolean("isBuConfigOn")
            val isLogin = readableMap.getBoolean("isLogin")
            val xDeviceId = readableMap.getString("x-device-id")

            val domain = readableMap.getString("domain")

            val xSessionIdentical = readableMap.getString("x-session-identical")
            val xSessionCardNumber = readableMap.getString("x-session-card-number")
            val xSessionToken = readableMap.getString("x-session-token")
            val userAgent = readableMap.getString("User-Agent")

            // Arguments are positional, so their order must follow the constructor: domain comes
            // before xDeviceId even though it is read after it.
            return AndroidPushNotificationConfig(
                isBuConfigOn,
                isLogin,
                domain,
                xDeviceId,
                xSessionIdentical,
                xSessionCardNumber,
                xSessionToken,
                userAgent
            )
        }
    }
}
