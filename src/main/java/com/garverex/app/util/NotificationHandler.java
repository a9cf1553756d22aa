/*
 * Registers the notification channel with id "tips", which notifications must name to post on
 * Android 8 and newer.
 */
package com.garverex.app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationHandler {
    /**
     * Creates the app's notification channel, which Android 8 (API 26) and newer need.
     */
    public static void init(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id exists adds no second one, so calling init on every start
        // leaves one channel.
        manager.createNotificationChannel(new NotificationChannel("tips", "Tips", NotificationManager.IMPORTANCE_DEFAULT));
    }
}
