/*
 * Builds and posts one high-importance notification that opens a caller's intent when tapped. The
 * constructor's context supplies the NotificationManager, while the context passed to
 * showNotification builds the PendingIntent and the notification itself. On Android 8.0 and later
 * the channel is registered before notify, because a notification on an unregistered channel is
 * not shown.
 */
package com.apps.just4laughs.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.apps.just4laughs.R;

/**
 * Posts the app's notification on channel 222, replacing the one before it.
 */
public class MyNotificationManager {
    private static final String CHANNEL_ID = "222";
    private static final int NOTIFICATION_ID = 101;
    private final Context mCtx;

    public MyNotificationManager(Context context) {
        mCtx = context;
    }

    public void showNotification(Context context, String title, String message, Intent intent) {
        // Request code 101 ties this PendingIntent to the notification, and a tap starts the
        // activity that the given intent names.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, 0);
        NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "my_channel", NotificationManager.IMPORTANCE_HIGH));
        }
        // Auto-cancel removes the notification from the shade once it is tapped.
        notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
    }
}
