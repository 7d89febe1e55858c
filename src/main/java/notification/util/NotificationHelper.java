/*
 * Posts app notifications and checks whether the app is in the foreground.
 * showNotificationWithImage, or showNotification with no image, builds a content intent and a
 * builder. It then picks a text or big-picture notification, depending on whether a valid image
 * URL downloads to a bitmap. Both styles share the same sound URI, the time from parseDateToMillis
 * and the stored Context. Text posts use id 100 and picture posts id 101, so each new post
 * replaces the last of its kind.
 */
package notification.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.calneren.videocallrecorder.BaseApplication;
import com.calneren.videocallrecorder.BoolIds;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class NotificationHelper {
    /**
     * Supplies resources, system services, the package name and the pending intent; every instance
     * method depends on it.
     */
    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * The icon id is passed to the builder and also decoded from resources into a Bitmap.
     */
    private void showTextNotification(NotificationCompat.Builder builder, int smallIcon, String title, String message, String originalDateString, PendingIntent contentIntent, Uri soundUri) {
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.q(message);
        Notification notification = builder.G(smallIcon).J(title).M(0L).l(true).r(title).p(contentIntent).H(soundUri).I(bigTextStyle).M(parseDateToMillis(originalDateString)).G(BoolIds.boolIdA).y(BitmapFactory.decodeResource(this.context.getResources(), smallIcon)).q(message).b();
        ((NotificationManager) this.context.getSystemService("notification")).notify(100, notification);
    }

    private void showBigPictureNotification(Bitmap bigPicture, NotificationCompat.Builder builder, int smallIcon, String title, String message, String originalDateString, PendingIntent contentIntent, Uri soundUri) {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.s(title);
        // The message is converted from HTML to plain text for this style field, while the builder
        // below receives it unchanged.
        bigPictureStyle.t(Html.fromHtml(message).toString());
        bigPictureStyle.r(bigPicture);
        Notification notification = builder.G(smallIcon).J(title).M(0L).l(true).r(title).p(contentIntent).H(soundUri).I(bigPictureStyle).M(parseDateToMillis(originalDateString)).G(BoolIds.boolIdA).y(BitmapFactory.decodeResource(this.context.getResources(), smallIcon)).q(message).b();
        ((NotificationManager) this.context.getSystemService("notification")).notify(101, notification);
    }

    /**
     * Parses the yyyy-MM-dd HH:mm:ss form in the default time zone, with a new formatter per call
     * so none is shared across threads. Text after a parsed date is ignored, and text that fails
     * to parse yields 0.
     */
    public static long parseDateToMillis(String originalDateStr) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return simpleDateFormat.parse(originalDateStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * Starts from true and flips to false only if some process at foreground importance lists this
     * app's package; scanning continues after a match without changing the result.
     */
    public static boolean isAppInBackground(Context context) {
        boolean inBackground = true;
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : ((ActivityManager) context.getSystemService("activity")).getRunningAppProcesses()) {
            if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String str : runningAppProcessInfo.pkgList) {
                    if (str.equals(context.getPackageName())) {
                        inBackground = false;
                    }
                }
            }
        }
        return inBackground;
    }

    /**
     * Opens the URL through the Firebase Performance wrapper, decodes the body and disconnects in
     * finally whenever a connection was opened. A malformed URL is an IOException and gives null,
     * as does any read failure; a body that is not an image also decodes to null.
     */
    public Bitmap downloadBitmap(String url) {
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            try (InputStream inputStream = httpURLConnection.getInputStream()) {
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (httpURLConnection != null) httpURLConnection.disconnect();
        }
    }

    /**
     * Plays the bundled raw resource named notification as a ringtone; any failure is printed and
     * ignored, so the caller continues.
     */
    public void playNotificationSound() {
        try {
            RingtoneManager.getRingtone(this.context, Uri.parse("android.resource://" + this.context.getPackageName() + "/raw/notification")).play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNotification(String title, String message, String originalDateString, Intent resultIntent) {
        showNotificationWithImage(title, message, originalDateString, resultIntent, null);
    }

    /**
     * A null or empty message posts nothing.
     */
    public void showNotificationWithImage(String title, String message, String originalDateString, Intent resultIntent, String imageUrl) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        int smallIcon = BoolIds.boolIdA;
        // Clear-top with single-top reuses an existing instance of the target activity at the top
        // of the stack instead of adding a new one.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes each call update the extras of one shared
        // pending intent for matching intents; from Android 12 (S) a mutability flag is required,
        // so FLAG_IMMUTABLE is added there.
        PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, resultIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, BaseApplication.channelId);
        Uri soundUri = Uri.parse("android.resource://" + this.context.getPackageName() + "/raw/notification");
        // Only this branch calls playNotificationSound directly; the image branches rely on the
        // sound URI set on the builder.
        if (TextUtils.isEmpty(imageUrl)) {
            showTextNotification(builder, smallIcon, title, message, originalDateString, contentIntent, soundUri);
            playNotificationSound();
        } else {
            // A URL of four characters or fewer, or one that Patterns.WEB_URL rejects, falls back
            // to a text post without downloading.
            if (imageUrl == null || imageUrl.length() <= 4 || !Patterns.WEB_URL.matcher(imageUrl).matches()) {
                showTextNotification(builder, smallIcon, title, message, originalDateString, contentIntent, soundUri);
                return;
            }
            // The download runs on the calling thread, so this method must be called off the main
            // thread; a failed download falls back to the text style.
            Bitmap downloadBitmap = downloadBitmap(imageUrl);
            if (downloadBitmap != null) {
                showBigPictureNotification(downloadBitmap, builder, smallIcon, title, message, originalDateString, contentIntent, soundUri);
            } else {
                showTextNotification(builder, smallIcon, title, message, originalDateString, contentIntent, soundUri);
            }
        }
    }
}
