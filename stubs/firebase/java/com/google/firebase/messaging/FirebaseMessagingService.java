// Stand-in for the unavailable Firebase Cloud Messaging library, written from its callers
// (MyFirebaseMessagingService) only.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the push service. A message arrives as an Intent with action
 * "com.google.firebase.MESSAGING_EVENT" whose string extras are the data map; a new token arrives
 * as "com.google.firebase.messaging.NEW_TOKEN" with the extra "token".
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
                // Runs the callback at once on the starting thread, whereas the library's service
                // hands each message to a background worker thread.
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            } else if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
