/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService
 * (com.google.firebase.messaging), used because that library is not served here. There is no
 * push server: a message is handed to the service by starting it with an intent whose string
 * extras are the message's data (for example title and body), or by calling deliver(...).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    /** Called for each message handed to the service. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Hands a message with this data to onMessageReceived. */
    public void deliver(Map<String, String> data) {
        onMessageReceived(new RemoteMessage(data));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) {
                    data.put(key, String.valueOf(value));
                }
            }
            deliver(data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
