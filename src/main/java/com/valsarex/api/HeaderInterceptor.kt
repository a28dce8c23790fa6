/*
 * OkHttp interceptor that sets headers on every outgoing request from the
 * AndroidPushNotificationConfig stored in Hawk under "PushNotificationConfig". The config is read
 * again on each request, so a change in login state applies to the next call.
 */
package com.valsarex.api

import com.valsarex.pushNotification.AndroidPushNotificationConfig
import com.orhanobut.hawk.Hawk
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val androidPushNotificationConfig = Hawk.get<AndroidPushNotificationConfig>("PushNotificationConfig")

        val builder = chain.request().newBuilder()
        // Only logged-in requests carry the session headers. A missing value is sent as an empty
        // string, a missing user agent falls back to "PNSHK/(Android)", and header replaces any
        // value of the same name.
        if (androidPushNotificationConfig.isLogin) {
            builder.header("x-device-id", androidPushNotificationConfig.xDeviceId?: "")
                .header("x-session-identical", androidPushNotificationConfig.xSessionIdentical?: "")
                .header("x-session-card-number", androidPushNotificationConfig.xSessionCardNumber?: "")
                .header("x-session-token", androidPushNotificationConfig.xSessionToken?: "")
                .header("User-Agent", androidPushNotificationConfig.userAgent ?: "PNSHK/(Android)")
        } else {
            builder.header("x-device-id", androidPushNotificationConfig.xDeviceId?: "")
                .header("User-Agent", androidPushNotificationConfig.userAgent ?: "PNSHK/(Android)")
        }

        return chain.proceed(builder.build())
    }
}
