/*
 * Turns each incoming Firebase message's data payload into a system notification.
 * onMessageReceived logs the payload and passes the data map to sendNotification. That method
 * reads the "title" and "body" entries, adds the default notification sound and the primary dark
 * colour, and sets a tap action that opens HomeActivity. Any exception while building or posting
 * is printed and that notification is dropped.
 */
package com.dev.lank.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dev.lank.R;
import com.dev.lank.activity.HomeActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * The type Fcm callback service class.
 */
public class FCMCallbackService extends FirebaseMessagingService {

    private static final String TAG = "FCMCallbackService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("message",remoteMessage.getData().toString());
        sendNotification(remoteMessage.getData());
    }

    private void sendNotification(Map<String, String> messageBody) {
        Log.d(TAG,"Message Body:"+messageBody);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int color = getResources().getColor(R.color.colorPrimaryDark);

        try {
            Intent intent = new Intent(this, HomeActivity.class);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

            // A missing "title" or "body" key gives null text. The body is repeated in
            // BigTextStyle so long text can expand instead of being cut to one line.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setContentTitle(messageBody.get("title"))
                    .setContentText(messageBody.get("body"))
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.app_icon)
                    .setColor(color)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody.get("body")))
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The id is the current time in milliseconds cast to an int, so separate messages
            // usually get distinct ids and stack rather than replace each other.
            notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
