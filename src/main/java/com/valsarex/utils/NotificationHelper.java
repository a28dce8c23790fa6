/*
 * Posts a notification whose tap opens the given url through an ACTION_VIEW intent. The channel is
 * created first so that the notification can be posted on Android O and later. Reusing an id
 * replaces the earlier notification with that id.
 */
package com.valsarex.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.valsarex.R;

public class NotificationHelper {
    public static void sendNotification(Context context, String title, String message, String url, int id, String channelId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        addNotificationChannel(notificationManager, channelId);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setContentTitle(title);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // PendingIntents are matched on the intent's action, its data and the request code, so
        // notifications with different urls get separate intents. FLAG_UPDATE_CURRENT refreshes a
        // matching one, and FLAG_IMMUTABLE is required when the app targets Android 12 or later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        // Tapping the notification also removes it.
        builder.setAutoCancel(true);
        notificationManager.notify(id,builder.build());
    }

    private static void addNotificationChannel(NotificationManager notificationManager, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists adds no second channel, so calling this
            // on every send does no harm. Below Android O, channels do not exist and this step is
            // skipped.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "PUSH_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("PUSH_CHANNEL_DESCRIPTION");
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
