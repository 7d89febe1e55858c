/*
 * Turns a reminder broadcast into a high-priority notification. onReceive copies the intent extras
 * into instance fields and then calls showReminderNotification, which reads those fields and the
 * stored context, so they must be set before it runs. On Android O and later, createChannel
 * supplies the channel that is registered first. The notification is posted only when the stored
 * reminder preference is on, and tapping it opens the main activity on its calendar tab.
 */
package com.prisazo.aftercall.receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import preferences.PreferenceStore;

import com.calneren.videocallrecorder.R;

import app.resources.ContactUtils;

/**
 * Fields carry the current broadcast's context and reminder data from onReceive into
 * showReminderNotification.
 */
public class CallerReminderReceiver extends BroadcastReceiver {
    private String channelId = "CallStateServices";
    private Context context;
    private int reminderId;
    private String reminderName = "";
    private String mobileNumber = "";
    private String contactName = "";

    /**
     * Builds a high-importance channel with lights and the default notification sound, under the
     * given id.
     */
    public NotificationChannel createChannel(String id) {
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
        NotificationChannel channel = new NotificationChannel(id, "notification", NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("this private chanel");
        channel.enableLights(true);
        channel.setSound(defaultUri, audioAttributes);
        channel.setLightColor(Color.YELLOW);
        return channel;
    }

    /**
     * Uses reminderId as the notification id, so a later reminder with the same id replaces the
     * earlier notification.
     */
    public void showReminderNotification() {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, so older versions skip registration and
        // the builder ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (manager != null)
                manager.createNotificationChannel(createChannel(this.channelId));
            builder = new NotificationCompat.Builder(context, this.channelId);
        } else {
            builder = new NotificationCompat.Builder(context, this.channelId);
        }
        // Targets the activity by class name. The flags reuse an existing instance rather than
        // stacking a new one.
        Intent openIntent = new Intent()
                .setClassName(context.getPackageName(), "com.calneren.videocallrecorder.activities.MainActivity")
                .putExtra("TAB_TYPE", "TYPE_CALENDAR").putExtra("ads", true);
        openIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_IMMUTABLE);
        // TextUtils.isEmpty treats null as empty, so a missing name falls back: a null reminder
        // name gives the label string as title, and a null contact name shows the mobile number
        // instead.
        builder.setPriority(Notification.PRIORITY_HIGH).setContentTitle(TextUtils.isEmpty(this.reminderName) ? context.getString(R.string.label_reminder)
                : this.reminderName).setContentText(TextUtils.isEmpty(this.contactName) ? this.mobileNumber : this.contactName).setDefaults(Notification.PRIORITY_HIGH).setSmallIcon(R.drawable.ic_notification)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle()).setColor(ContextCompat.getColor(context, R.color.color_primary)).setVibrate(new long[]{100, 200, 400, 600, 800, 1000})
                .setSound(alarmSound).setOngoing(false).setContentIntent(resultPendingIntent).setAutoCancel(true);
        // Defaults to true when the preference was never stored. When it is false, the channel is
        // still registered but nothing is posted.
        boolean isShowReminderNotification = PreferenceStore.getInstance(context).getBoolean(ContactUtils.callerReminderShowKey, true);
        if (isShowReminderNotification)
            manager.notify(this.reminderId, builder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Any exception while reading extras or building and posting the notification is printed
        // and not rethrown.
        try {
            // A missing id becomes 0. Missing string extras become null and are handled by the
            // fallbacks above.
            this.reminderId = intent.getIntExtra("extra_reminder_id", 0);
            this.reminderName = intent.getStringExtra("extra_reminder_name");
            this.mobileNumber = intent.getStringExtra("mobile_number");
            this.contactName = intent.getStringExtra("name");
            showReminderNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
