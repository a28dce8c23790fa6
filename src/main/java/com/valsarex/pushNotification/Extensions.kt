/*
 * Decides, from the stored config, whether a received message should be reported for inbox
 * tracking.
 */
package com.valsarex.pushNotification

import com.google.firebase.messaging.RemoteMessage

fun AndroidPushNotificationConfig.isEnablePushTracking(message: RemoteMessage): Boolean {

    // Only empty strings reject here: a null domain or device id passes, because null?.isEmpty()
    // == true is false.
    if (!isBuConfigOn || domain?.isEmpty() == true || xDeviceId?.isEmpty() == true) {
        return false
    }

    if (isLogin && (
                xSessionIdentical?.isEmpty() == true ||
                        xSessionCardNumber?.isEmpty() == true ||
                        xSessionToken?.isEmpty() == true
                )
    ) {
        return false
    }

    if (message.data["pushType"] == "BACKGROUND" && message.data["displayType"] == "AIMAS_SNACKBAR") {
        return false
    }

    return true
}
