/*
 * Builds the notification for a foreground service; tapping it opens the given intent. On API 26
 * and above it first creates a low-importance channel with a fixed id, named by the title, and
 * builds on that channel. Older releases use the builder without a channel.
 */
package com.telrario.tianheiiapppay.config;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 前台服务通知
 */
public class NotificationUtils {
    private static final String CHANNEL_ID = "LocalService";

    public static Notification createNotification(Context context, String title, String text, int icon, Intent intent) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Request code 0 with FLAG_IMMUTABLE: the system cannot change the wrapped intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        return builder.setContentTitle(title).setContentText(text).setSmallIcon(icon).setContentIntent(pendingIntent).build();
    }
}
