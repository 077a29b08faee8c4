/*
 * Handles the two push callbacks. A new token is saved and announced within the app, and an
 * incoming message is broadcast locally and posted as a system notification.
 */
package com.gallanix.service;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gallanix.util.NotificationUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Push: stores the token as "regId" in the "ah_firebase" preferences (sent at login/logout) and
 * broadcasts "registrationComplete"; a message is broadcast as "pushNotification" and shown.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        getApplicationContext().getSharedPreferences("ah_firebase", 0).edit().putString("regId", token).apply();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete").putExtra("token", token));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // The notification payload is used when present. A data-only message supplies its "title"
        // and "message" keys instead.
        String title = notification != null ? notification.getTitle() : remoteMessage.getData().get("title");
        String message = notification != null ? notification.getBody() : remoteMessage.getData().get("message");
        // A message with no body text is dropped, with no broadcast and no notification.
        if (message == null)
            return;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pushNotification").putExtra("message", message));
        // When there is no title, the app's label from the package manager is used in its place.
        NotificationUtils.showNotificationMessage(getApplicationContext(),
                title != null ? title : getApplicationInfo().loadLabel(getPackageManager()).toString(), message);
    }
}
