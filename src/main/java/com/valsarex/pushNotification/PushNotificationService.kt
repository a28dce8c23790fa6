/*
 * Turns each incoming Firebase message into a shown Android notification and, when the stored
 * config allows, reports an impression to the inbox API. onMessageReceived first flattens the
 * message data into a bundle. sendToNotificationCentre then renders that bundle with title, text,
 * image, icons, colour and sound. Afterwards the service initialises Hawk and reads the config
 * saved by the React module to decide on tracking. The tracking call runs only while the app is
 * not in the foreground and the message carries a non-empty msgId, and its result is ignored.
 */
package com.valsarex.pushNotification

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.core.app.NotificationCompat
import com.dieam.reactnativepushnotification.helpers.ApplicationBadgeHelper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.valsarex.MainActivity
import com.valsarex.api.EncryptedObject
import com.valsarex.api.EncryptedResponse
import com.valsarex.api.RetrofitClient
import com.orhanobut.hawk.Hawk
import io.sentry.android.core.SentryLogcatAdapter
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PushNotificationService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        // The notification is shown whatever the tracking config says, and tracking is attempted
        // only afterwards.
        sendToNotificationCentre(getMessageBundle(message))
        // Hawk must be ready before postInboxTracking reads the config, since this service can run
        // in a process where the React module's configure was never called.
        Hawk.init(this).build()
        postInboxTracking(message)
    }

    /**
     * Builds the bundle that sendToNotificationCentre reads: explicit top-level keys win, fields
     * from the JSON in "data" fill gaps, and every raw data entry is copied into a nested "data"
     * bundle. For the text, "twi_body" beats "MSG", which beats "message"; for example, data
     * holding both MSG and message uses MSG.
     */
    private fun getMessageBundle(message: RemoteMessage): Bundle {
        val bundle = Bundle()
        val data = message.data
        if (data.containsKey("title")) {
            bundle.putString("title", data["title"])
        }
        if (data.containsKey("twi_body")) {
            bundle.putString("message", data["twi_body"])
        } else if (data.containsKey("MSG")) {
            bundle.putString("message", data["MSG"])
        } else if (data.containsKey("message")) {
            bundle.putString("message", data["message"])
        }
        if (data.containsKey("image_url")) {
            bundle.putString("image_url", data["image_url"])
        }

        val pushData: JSONObject? = getPushData(data["data"])

        if (pushData != null) {
            if (bundle.containsKey("message").not()) {
                // optString with a null fallback stores a null value when the JSON lacks the
                // field, and containsKey then reports that key as present.
                bundle.putString("message", pushData.optString("alert", null))
            }
            if (bundle.containsKey("title").not()) {
                bundle.putString("title", pushData.optString("title", null))
            }
            if (bundle.containsKey("sound").not()) {
                // Stored as "soundName", the key sendToNotificationCentre reads.
                bundle.putString("soundName", pushData.optString("sound", null))
            }
            if (bundle.containsKey("color").not()) {
                bundle.putString("color", pushData.optString("color", null))
            }

            // A missing badge yields -1, so the icon badge changes only when the JSON gives zero
            // or more; zero is passed on as well.
            val badge = pushData.optInt("badge", -1)
            if (badge >= 0) {
                ApplicationBadgeHelper.INSTANCE.setApplicationIconBadgeNumber(this, badge)
            }
        }

        // The channel id comes from the notification part of the message when it names one,
        // otherwise from the service's own default channel.
        val notification = message.notification
        if (notification != null) {
            if (notification.channelId != null) {
                bundle.putString("channelId", notification.channelId)
            } else {
                bundle.putString("channelId", NOTIFICATION_CHANNEL_ID)
            }
        } else {
            bundle.putString("channelId", NOTIFICATION_CHANNEL_ID)
        }

        val bundleData = Bundle()
        // Every data entry, including "data" itself as a raw string, is copied so that it can
        // later go onto the launch intent as extras.
        data.forEach { (key, value) ->
            bundleData.putString(key, value)

            // Matching ignores case, so a non-empty "msg" or "Msg" value still supplies the text
            // when no message key is set yet.
            if (key.equals("MSG", ignoreCase = true) && value != "" && bundle.containsKey("message").not()) {
                bundle.putString("message", value)
            }
        }
        bundle.putParcelable("data", bundleData)

        data.forEach { (key, value) ->
            Log.v("RNPushNotification", "MSGKey : $key Value : $value")
        }
        Log.v("RNPushNotification", "onMessageReceived-bundle_after: $bundle")
        Log.v("RNPushNotification", "onMessageReceived-bundledata: $bundleData")

        return bundle
    }

    /**
     * Any exception from parsing, such as invalid or absent JSON, is swallowed and null is
     * returned, so messages without usable "data" simply skip the JSON fallbacks.
     */
    private fun getPushData(pushDataString: String?): JSONObject? {
        try {
            return JSONObject(pushDataString)
        } catch (e: Exception) {
        }

        return null
    }

    /**
     * Sends an IMPRESSION update for the message's msgId, with inbox type PERSONAL when the config
     * says logged in and BROADCAST otherwise. Nothing is sent when no config was stored, tracking
     * is disabled, the app is in the foreground, or msgId is absent or empty.
     */
    private fun postInboxTracking(message: RemoteMessage) {
        val config = Hawk.get<AndroidPushNotificationConfig>(AndroidPushNotificationConfig.PushNotificationConfig)

        if (config != null && config.isEnablePushTracking(message)) {
            if (!applicationInForeground()) {
                val encryptedObject = EncryptedObject()
                encryptedObject.addParam("inboxType", if (config.isLogin) AndroidPushNotificationConfig.Personal else AndroidPushNotificationConfig.Broadcast)

                val msgId = message.data["msgId"]
                msgId?.run {
                    if (isEmpty()) {
                        // This returns from postInboxTracking itself, not just from the run block,
                        // so no request is built.
                        return
                    }

                    encryptedObject.addParam("msgIds", arrayListOf(msgId))
                    encryptedObject.addParam("status", "IMPRESSION")

                    // The call is enqueued asynchronously and both callbacks ignore the outcome,
                    // so a failed update is neither retried nor logged.
                    RetrofitClient().mtelApiService
                        .postInboxUpdate(
                            encryptedObject.encryptedIV,
                            encryptedObject.getEncryptedRequestBody()
                        )
                        .enqueue(object : Callback<EncryptedResponse> {
                            override fun onResponse(call: Call<EncryptedResponse>, response: Response<EncryptedResponse>) {
                                // no-ops
                            }

                            override fun onFailure(call: Call<EncryptedResponse>, t: Throwable) {
                                // no-ops
                            }
                        })
                }
            }
        }
    }

    /**
     * Treats the app as foreground only when the first entry in the running-process list has this
     * package's name and foreground importance.
     */
    private fun applicationInForeground(): Boolean {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val services = activityManager.runningAppProcesses
        val isActivityFound = services[0].processName.equals(packageName, ignoreCase = true)
        return (isActivityFound && services[0].importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
    }

    private fun sendToNotificationCentre(bundle: Bundle) {
        val context: Context = this
        val intent = Intent(context, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val data = bundle.getParcelable<Bundle>("data")

        data?.let {
            intent.putExtras(it)
        }
        intent.putExtra("notification", bundle)

        val idString = bundle.getString("id")
        // getMessageBundle sets no "id", so for messages from onMessageReceived the id comes from
        // the clock. toInt keeps only the low 32 bits of the milliseconds, so the id may be
        // negative.
        val notificationID: Int = idString?.toIntOrNull() ?: System.currentTimeMillis().toInt()

        // The id doubles as the request code, so each notification gets its own pending intent;
        // FLAG_UPDATE_CURRENT replaces the extras if a code repeats.
        val pendingIntent = PendingIntent.getActivity(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val smallIcon = applicationInfo.icon

        val appName = applicationInfo.loadLabel(packageManager).toString()
        val notificationTitle = bundle.getString("title") ?: appName

        val message = bundle.getString("message")
        // With no text there is no notification at all, even when a title or image is present.
        if (message == null) {
            Log.d(LOG_TAG, "Cannot send to notification centre because there is no 'message' field in: $bundle")
            return
        }

        val channelId = bundle.getString("channelId") ?: NOTIFICATION_CHANNEL_ID

        val notification = NotificationCompat.Builder(context, channelId)
            .setContentTitle(notificationTitle)
            .setContentText(message)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))

        // Looked up as a mipmap name; an unknown name gives id 0 and is skipped. A downloaded
        // image set further down replaces this icon.
        val largeIconResourceName = bundle.getString("largeIcon")
        if (largeIconResourceName != null) {
            val largeIconResourceID: Int = resources.getIdentifier(largeIconResourceName, "mipmap", packageName)
            if (largeIconResourceID != 0) {
                val largeIconBitmap = BitmapFactory.decodeResource(resources, largeIconResourceID)
                if (largeIconBitmap != null) {
                    notification.setLargeIcon(largeIconBitmap)
                }
            }
        }

        var imageUrl: String? = null
        if (data != null) {
            imageUrl = data.getString("attachment-url")
        }

        // Images are tried in this order: a non-empty "attachment-url" from the data bundle, then
        // "image_url", then "bigPictureUrl". For example, an empty attachment-url with image_url
        // set picks image_url.
        if (imageUrl == null || imageUrl.length <= 0) {
            imageUrl = bundle.getString("image_url")

            if (imageUrl == null) {
                imageUrl = bundle.getString("bigPictureUrl")
            }

        }

        if (imageUrl != null) {
            val bitmap = getBitmapFromUrl(imageUrl)
            if (bitmap != null) {
                notification.setLargeIcon(bitmap)
                // The big-picture style replaces the big-text style, and passing null hides the
                // large icon while the notification is expanded.
                notification.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null as Bitmap?))
            }
        }

        // The small icon falls back from mipmap ic_notification to mipmap ic_launcher, then to the
        // application icon.
        var smallIconResId = resources.getIdentifier("ic_notification", "mipmap", packageName)
        if (smallIconResId == 0) {
            smallIconResId = resources.getIdentifier("ic_launcher", "mipmap", packageName)
        }

        notification.setSmallIcon(if (smallIconResId == 0) smallIcon else smallIconResId)

        val color = bundle.getString("color")
        if (color != null) {
            try {
                notification.setColor(Color.parseColor(color))
            } catch (e: Exception) {
                // An unparseable colour string is logged, and the notification keeps its default
                // colour.
                SentryLogcatAdapter.e(LOG_TAG, "Exception parsing color", e)
            }
        }

        val soundName = bundle.getString("soundName")
        // A missing sound name or "default" uses the system notification sound. Any other name is
        // looked up as a raw resource, and an unknown one also falls back to the default.
        if (soundName != null && soundName != "default") {
            val soundResourceId = resources.getIdentifier(soundName, "raw", packageName)
            if (soundResourceId != 0) {
                val soundUri: Uri = Uri.parse("android.resource://" + packageName + "/" + soundResourceId)
                notification.setSound(soundUri)
            } else {
                val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                notification.setSound(defaultSoundUri)
            }
        } else {
            val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            notification.setSound(defaultSoundUri)
        }

        notification.setCategory(NotificationCompat.CATEGORY_CALL)

        val mNotifyMgr: NotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist from Android 8.0 on. Creating a channel whose id already exists keeps
        // that channel's current settings, so repeating this on every message is harmless.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val importance: Int = NotificationManager.IMPORTANCE_HIGH
            val channel: NotificationChannel = NotificationChannel(channelId, "Push Notifications", importance)
            mNotifyMgr.createNotificationChannel(channel)
        }

        mNotifyMgr.notify(notificationID, notification.build())
    }

    /**
     * Downloads synchronously and blocks until the image arrives, over a connection instrumented
     * for Firebase Performance. Any exception, such as a malformed URL or a failed download, is
     * logged and yields null. decodeStream can also return null for data it cannot decode.
     */
    private fun getBitmapFromUrl(imageUrl: String): Bitmap? {
        return try {
            val url: URL = URL(imageUrl)
            val connection: HttpURLConnection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
            connection.setDoInput(true)
            connection.connect()
            val input: InputStream = connection.getInputStream()
            // The stream is closed by use, and the connection is disconnected in finally even if
            // decoding throws.
            try { input.use { BitmapFactory.decodeStream(it) } } finally { connection.disconnect() }
        } catch (e: Exception) {
            SentryLogcatAdapter.e(LOG_TAG, "Error downloading image from URL", e)
            null
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    companion object {
        private const val LOG_TAG = "PushNotificationService"
        /**
         * Channel id used whenever a message names no channel.
         */
        private const val NOTIFICATION_CHANNEL_ID = "PNSHK"
    }
}
