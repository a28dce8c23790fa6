// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (an AAR not served on Maven
// Central): a Service; the messaging host's part, delivering a message, is done by its caller.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {}

    public void onNewToken(String token) {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
