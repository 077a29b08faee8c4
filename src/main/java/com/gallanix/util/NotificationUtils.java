/*
 * Posts notifications on one channel named "general" and can clear them all. A tap on a
 * notification opens SplashScreenActivity in a new task.
 */
package com.gallanix.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.gallanix.SplashScreenActivity;

public class NotificationUtils {
    private static final String CHANNEL = "general";

    /** Shows a push message; a tap opens the app. */
    public static void showNotificationMessage(Context context, String title, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on. Creating an existing channel id again does not
        // add a second channel, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        Intent intent = new Intent(context, SplashScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uses request code 0 and the same intent every time, so all notifications share one
        // PendingIntent. FLAG_IMMUTABLE is required from Android 12 on.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pending)
                .setAutoCancel(true);
        // The id is the current time in milliseconds cast to int. Two messages therefore rarely
        // share an id, and each stays as a separate notification instead of replacing the last
        // one.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    /**
     * Removes every notification this app has posted, whatever its id.
     */
    public static void clearNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
