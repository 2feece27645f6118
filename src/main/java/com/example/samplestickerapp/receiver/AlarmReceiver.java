/*
 * On each alarm broadcast, makes sure the reminder channel exists, then posts the reminder
 * notification. Tapping it opens HomeActivity and dismisses it.
 */
package com.example.samplestickerapp.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import christianwastickers.whatsappstickers.jesus.christian.free.R;

import com.example.samplestickerapp.activity.HomeActivity;

/**
 * Receives the daily reminder alarm and posts a notification that opens the home screen.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Must match the channel created in onReceive; on API 26 and later a notification whose
     * channel doesn't exist is not shown.
     */
    private static final String CHANNEL_ID = "daily_reminder";
    /**
     * A fixed id, so each alarm replaces the previous reminder instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1001;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Channels exist only from API 26. Creating an existing channel again is a no-op.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        Intent homeIntent = new Intent(context, HomeActivity.class);
        // Request code 0 with the same intent and flag yields the same PendingIntent each time.
        // FLAG_IMMUTABLE keeps whoever fires it from filling in the intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.reminder_title))
                .setContentText(context.getString(R.string.reminder_content))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }
}
