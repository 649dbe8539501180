/*
 * Posts a reminder notification each time the alarm broadcast arrives, creating its channel first
 * where the platform has channels.
 */
package com.ixvodex.media.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.converter.mp3player.videotomp3.R;
import com.ixvodex.media.activity.SplashActivity;

/**
 * Receives the daily alarm set by App.setUpLocalNotification and posts a reminder notification;
 * tapping it opens the app at its splash screen.
 */
public class BroadcastReceiverAlarm extends BroadcastReceiver {
    public static final String CHANNEL_ID = "daily_reminder";
    /**
     * Serves as both the notification id and the PendingIntent request code, so each new reminder
     * replaces the previous one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 2313;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating an already existing channel again just updates
        // its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.daily_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, SplashActivity.class);
        // NEW_TASK is required because a receiver's context is not an activity; CLEAR_TOP reuses a
        // splash screen already in the task.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, open, PendingIntent.FLAG_UPDATE_CURRENT);
        // Auto-cancel removes the reminder once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.daily_notification_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
