/*
 * Runs screen recording as a foreground service that is driven by notification buttons. onCreate
 * registers actionReceiver for the local broadcast that SwitchButtonListener relays. It also posts
 * an ongoing notification with start and stop buttons, and each press returns as an action string
 * that starts, pauses, resumes or stops recording and swaps the notification's buttons.
 * onStartCommand saves the permission intent from an ACTION_START command for the later start
 * press, and it handles stop commands and status queries. The static muxer, guarded by sSync, is
 * the shared recording state: while it exists the service counts as recording, broadcastStatus
 * reports it, and after a stop a share notification offers the output file.
 */
package com.calneren.videocallrecorder.Service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.calneren.videocallrecorder.Activities.MainActivity;
import com.calneren.videocallrecorder.BaseApplication;
import com.calneren.videocallrecorder.R;
import com.calneren.videocallrecorder.Receiver.SwitchButtonListener;
import com.calneren.videocallrecorder.media.AudioEncoder;
import com.calneren.videocallrecorder.media.MediaEncoder;
import com.calneren.videocallrecorder.media.RecordingMuxer;
import com.calneren.videocallrecorder.media.ScreenRecordEncoder;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Binding is not supported, so the service is reached only through start commands and the local
 * broadcasts that SwitchButtonListener relays.
 */
public class ScreenRecorderService extends Service {
    private static final boolean DEBUG = true;
    private static final String TAG = "ScreenRecorderService";
    /**
     * Set true by the start, pause and resume buttons and false on stop or a failed start. The stop
     * button acts only while it is true.
     */
    public static boolean isRecording;
    /**
     * Channel id shared by the status and share notifications; on Android O and later every
     * builder is bound to it and the channel is created before the first post.
     */
    String channelId = "channel_1";
    Bitmap icon;
    /**
     * Milliseconds of recording accumulated over earlier running spans; the pause branch adds the
     * span since startTime, and resume backdates the chronometer by this total.
     */
    Long elapsedTime = 0L;
    /**
     * Value returned from onStartCommand: START_STICKY by default, switched to START_NOT_STICKY by
     * the stop paths so the system does not recreate the service after a stop.
     */
    int state;
    /**
     * The notification currently posted under id R.string.app_name, which the repeating timer task
     * reposts.
     */
    Notification notification;
    /**
     * Wall-clock start of the current running span, set by start, pause and resume.
     */
    Long startTime;
    NotificationManager notificationManager;
    /**
     * lastStartIntent holds the ACTION_START intent whose result code and data startRecording
     * hands to getMediaProjection; the request intents target SwitchButtonListener with a DO
     * extra.
     */
    Intent mainIntent, stopRequest, startRequest, pauseRequest, lastStartIntent, resumeRequest;
    /**
     * Created in onCreate before setupNotifications schedules on it, and cancelled on stop and in
     * onDestroy; a cancelled Timer accepts no new tasks.
     */
    Timer timer;
    PendingIntent contentPendingIntent, stopPendingIntent, startPendingIntent, pausePendingIntent, resumePendingIntent;
    /**
     * Lock for every read and write of muxer, which both the command handler and the broadcast
     * receiver touch.
     */
    final static Object sSync = new Object();
    /**
     * Non-null exactly while a recording is set up, and broadcastStatus treats its presence as
     * recording; being static, it outlives a single service instance.
     */
    static RecordingMuxer muxer;
    public MediaProjectionManager projectionManager;
    /**
     * Screen size and density are copied from BaseApplication when the service is constructed;
     * startRecording may overwrite width and height from the resolution preference, and the new
     * values stay for later starts.
     */
    int height = BaseApplication.screenHeight;
    int width = BaseApplication.screenWidth;
    int dpi = BaseApplication.screenDpi;
    /**
     * Read once from MainActivity's static fields at construction, so a later change to those
     * fields is not seen here; either may be null.
     */
    FloatingActionButton startButton = MainActivity.startButton;
    FloatingActionButton stopButton = MainActivity.stopButton;

    public ScreenRecorderService() {
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    /**
     * The timer and notificationManager must exist before setupNotifications runs, because it
     * schedules on the one and posts through the other; the receiver is registered first so
     * presses on the new notification reach actionReceiver.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        timer = new Timer();
        IntentFilter filter = new IntentFilter(SwitchButtonListener.actionName);
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, filter);
        icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        if (DEBUG) Log.v(TAG, "onCreate:");
        // projectionManager is assigned only when this check returns true; otherwise it stays
        // null.
        if (com.serenegiant.c.a_2.c())
            projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        setupNotifications();
    }


    /**
     * Cancels the timer so the repost task ends, and unregisters actionReceiver from local
     * broadcasts.
     */
    @Override
    public void onDestroy() {
        if (DEBUG) Log.v(TAG, "onDestroy:");
        timer.cancel();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

    /**
     * Dispatches on the intent action. A null intent, as the system delivers when it restarts a
     * sticky service, has a null action and so takes the stop path.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        state = START_STICKY;
        final String action = intent != null ? intent.getAction() : null;
        if (DEBUG) Log.v(TAG, "onStartCommand:intent=" + action);
        // Start only clears the stop flag and keeps the permission intent; recording begins later,
        // when the start button reaches actionReceiver and it calls
        // startRecording(lastStartIntent).
        if ("com.serenegiant.service.ScreenRecorderService.ACTION_START".equals(action)) {
            SharedPreferences sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
            sharedPreferences.edit().putBoolean("stop", false).apply();
            Toast.makeText(getApplicationContext(), "Start Recording From Notification", Toast.LENGTH_SHORT).show();
            lastStartIntent = intent;
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_STOP".equals(action) || TextUtils.isEmpty(action)) {
            SharedPreferences sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
            sharedPreferences.edit().putBoolean("stop", true).apply();
            // The manager is fetched again because earlier stop handling may have set the field to
            // null.
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Toast.makeText(ScreenRecorderService.this, "Processing...", Toast.LENGTH_LONG).show();
            timer.cancel();
            isRecording = false;
            if (startButton != null)
                startButton.setVisibility(View.VISIBLE);
            if (stopButton != null)
                stopButton.setVisibility(View.GONE);
            // stopRecording ends the muxer, cancels all notifications, stops the service and
            // unregisters actionReceiver; broadcastStatus then reports not recording because muxer
            // is null.
            stopRecording();
            broadcastStatus();
            state = START_NOT_STICKY;
            // Brings MainActivity to the front with progress set to true; FLAG_ACTIVITY_NEW_TASK
            // is required to start an activity from a non-activity context.
            Intent intent1 = new Intent(ScreenRecorderService.this.getApplicationContext(), MainActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent1.putExtra("progress", true);
            ScreenRecorderService.this.getApplicationContext().startActivity(intent1);
            if (notificationManager != null) {
                Log.d("noti" + action, notificationManager.toString());
                notificationManager.cancel(R.string.app_name);
                notificationManager = null;
            }
            // The share notification uses id 8, so cancelling the R.string.app_name notification
            // leaves it in place.
            showShareNotification();
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_PAUSE".equals(action)) {

        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_RESUME".equals(action)) {

        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS".equals(action)) {
            // A status query while no muxer exists ends the service.
            if (!broadcastStatus()) {
                stopSelf();
                state = START_NOT_STICKY;
            }
        }
        return state;
    }

    /**
     * Snapshots muxer under the lock, then sends a global broadcast carrying two booleans, where
     * pausing can only be true while recording. The returned recording flag is how the start
     * handler detects a failed start. The local isRecording shadows the static field and leaves it
     * unchanged.
     */
    private boolean broadcastStatus() {
        final boolean isRecording;
        final boolean isPausing;
        synchronized (sSync) {
            isRecording = muxer != null;
            isPausing = isRecording && muxer.isPaused();
        }
        final Intent result = new Intent();
        result.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS_RESULT");
        result.putExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_QUERY_RESULT_RECORDING", isRecording);
        result.putExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_QUERY_RESULT_PAUSING", isPausing);
        if (DEBUG)
            Log.v(TAG, "sendBroadcast:isRecording=" + isRecording + ",isPausing=" + isPausing);

        sendBroadcast(result);
        return isRecording;
    }

    /**
     * start screen recording
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startRecording(final Intent intent) {
        // The resolution preference is a string "W × H"; for example "1280 × 720" splits on " × "
        // into width 1280 and height 720. The default is built from the current fields, so it
        // parses back to the same size, while "Use Screen Resolution" skips parsing.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        String width = pref.getString("prefResolution", this.width + " × " + this.height);
        // The bitrate is multiplied by 1024 below, so the default "800" becomes 819200; the frame
        // rate defaults to 4.
        String bitrate = pref.getString("prefBitrate", "800");
        String frameRate = pref.getString("prefFrameRate", "4");
        if (!width.equals("Use Screen Resolution")) {
            String arry[] = width.split(" × ");
            this.width = Integer.parseInt(arry[0]);
            this.height = Integer.parseInt(arry[1]);
        }
        synchronized (sSync) {
            // Nothing happens when a muxer already exists, so a second start keeps the running
            // recording.
            if (muxer == null) {
                // The result code defaults to 0 when the extra is absent; if getMediaProjection
                // returns null, no muxer is created and broadcastStatus later reports not
                // recording.
                final int resultCode = intent.getIntExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE", 0);
                final MediaProjection projection = projectionManager.getMediaProjection(resultCode, intent);
                if (projection != null) {
                    try {
                        // The muxer is created first and handed to both encoders with
                        // encoderListener; only the muxer is kept in a field. prepare and
                        // startRecording follow the encoders' construction.
                        muxer = new RecordingMuxer(this, ".mp4");
                        Log.v("tagme1", "xzbbdjkxbf" + this.height + "x" + this.width);
                        // Height is passed before width in this call.
                        new ScreenRecordEncoder(muxer, encoderListener, projection, this.height, this.width,
                                dpi, Integer.parseInt(bitrate) * 1024, Integer.parseInt(frameRate));
                        new AudioEncoder(muxer, encoderListener);
                        muxer.prepare();
                        muxer.startRecording();
                    } catch (final IOException e) {
                        Log.e(TAG, "startScreenRecord:", e);
                        muxer = null;
                    }

                }
            }
        }
    }

    private void stopRecording() {
        if (DEBUG) Log.v(TAG, "stopScreenRecord:sMuxer=" + muxer);
        synchronized (sSync) {
            if (muxer != null) {
                muxer.stopRecording();
                muxer = null;
            }
        }
        Log.d("noti111", notificationManager.toString());
        if (notificationManager != null) {
            notificationManager.cancelAll();
            notificationManager = null;
        }
        // After this the service stops and no longer listens for button broadcasts, so presses
        // reach actionReceiver only once the service is created again.
        stopSelf();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
    }

    /**
     * Pause and resume only forward to the muxer under the lock, and they do nothing when no muxer
     * exists.
     */
    private void pauseRecording() {
        synchronized (sSync) {
            if (muxer != null) {
                muxer.pauseRecording();
            }
        }

    }

    private void resumeRecording() {
        synchronized (sSync) {
            if (muxer != null) {
                muxer.resumeRecording();
            }
        }
    }

    /**
     * Returns null when RecordingMuxer.outputPath is null. Otherwise it returns a notification
     * whose body and Share action both open a chooser for an ACTION_SEND of the file URI typed
     * video/mp4.
     */
    Notification buildShareNotification(boolean fullScreen) {
        String noit_text;
        PendingIntent shareIntent;
        Uri uri;
        File file;
        Notification.Builder notificationBuilder;
        NotificationChannel mChannel;
        if (RecordingMuxer.outputPath != null) {
            file = new File(RecordingMuxer.outputPath);
            uri = Uri.fromFile(file);
            Intent share = new Intent().setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri)
                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                    .putExtra(Intent.EXTRA_TEXT, file.getName()).setType("video/mp4");
            // Request code 0 with FLAG_UPDATE_CURRENT refreshes the extras of a matching existing
            // PendingIntent, so the share target follows the latest output path.
            shareIntent = PendingIntent.getActivity(this, 0, Intent.createChooser(share, "Share Recording Via"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationBuilder = new Notification.Builder(getApplicationContext());
            // On O and later the channel is created with no badge and no sound, and a new builder
            // bound to channelId replaces the plain one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mChannel = new NotificationChannel(channelId, getString(R.string.noti_ch_title), NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.setShowBadge(false);
                mChannel.setSound(null, null);
                notificationManager.createNotificationChannel(mChannel);
                notificationBuilder = new Notification.Builder(getApplicationContext())
                        .setChannelId(channelId);
            }
            notificationBuilder.setContentTitle("Share Recorded Video")
                    .setContentText("Click To Share The Recorded Video").setSmallIcon(R.drawable.noti_small_share_icon).
                    setAutoCancel(true).setContentIntent(shareIntent)
                    .setDefaults(Notification.DEFAULT_ALL).setPriority(Notification.PRIORITY_HIGH)
                    .setShowWhen(true).addAction(android.R.drawable.ic_menu_share, "Share", shareIntent);

            // setCategory exists only from Lollipop on, hence the version check.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                notificationBuilder.setCategory(Notification.CATEGORY_STATUS);
            }
            // When fullScreen is true the notification also carries a full-screen intent that opens
            // MainActivity.
            if (fullScreen) {
                Intent fullScreenIntent = new Intent();
                fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fullScreenIntent.setClass(this, MainActivity.class);
                // FLAG_CANCEL_CURRENT discards any earlier matching PendingIntent before this one
                // is created.
                PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(this, 0, fullScreenIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                noit_text = "Click To Share The Recorded Video";
                notificationBuilder.setContentText(noit_text).setFullScreenIntent(fullScreenPendingIntent, true);
            }
            return notificationBuilder.build();
        }
        return null;
    }

    /**
     * Builds the four button PendingIntents and posts the first foreground notification. Each
     * request intent targets SwitchButtonListener and differs only in its DO extra; PendingIntent
     * matching ignores extras, so the distinct request codes 1 to 4 keep the buttons apart, and
     * with one code they would share a single PendingIntent and a single extra.
     */
    public void setupNotifications() {
        mainIntent = new Intent(this, MainActivity.class);
        contentPendingIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);
        stopRequest = new Intent(this, SwitchButtonListener.class);
        stopRequest.putExtra("DO", "stop");
        stopPendingIntent = PendingIntent.getBroadcast(this, 1, stopRequest, 0);
        startRequest = new Intent(this, SwitchButtonListener.class);
        startRequest.putExtra("DO", "start");
        startPendingIntent = PendingIntent.getBroadcast(this, 2, startRequest, 0);
        pauseRequest = new Intent(this, SwitchButtonListener.class);
        pauseRequest.putExtra("DO", "pause");
        pausePendingIntent = PendingIntent.getBroadcast(this, 3, pauseRequest, 0);
        resumeRequest = new Intent(this, SwitchButtonListener.class);
        resumeRequest.putExtra("DO", "resume");
        resumePendingIntent = PendingIntent.getBroadcast(this, 4, resumeRequest, 0);
        icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_round);

        Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, getString(R.string.noti_ch_title), NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setShowBadge(false);
            mChannel.setSound(null, null);
            notificationManager.createNotificationChannel(mChannel);
            notificationBuilder = new Notification.Builder(getApplicationContext())
                    .setChannelId(channelId);
        }
        notificationBuilder.setContentTitle("Start Video Recording")
                .setSmallIcon(R.mipmap.ic_round).setOngoing(true).
                setContentIntent(contentPendingIntent)
                .setDefaults(Notification.DEFAULT_ALL).setPriority(Notification.PRIORITY_HIGH).addAction(R.drawable.noti_start, "start", startPendingIntent).
                addAction(R.drawable.noti_stop, "stop", stopPendingIntent);
        notification = notificationBuilder.build();
        // FLAG_NO_CLEAR with FLAG_ONGOING_EVENT stops the user from swiping the notification away;
        // every rebuilt status notification sets the same pair.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        // Every status update reuses the id R.string.app_name, so each one replaces the last, and
        // startForeground is given the same id.
        notificationManager.notify(R.string.app_name, notification);
        startForeground(R.string.app_name, notification);

        // On devices from one manufacturer the notification is reposted from the timer thread
        // every 1000 ms, starting at once.
        if (Build.MANUFACTURER.equals("vivo")) {
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    notificationManager.notify(R.string.app_name, notification);
                }
            }, 0, 1000);

        }
    }

    /**
     * Handles the action strings relayed by SwitchButtonListener by exact comparison with "stop",
     * "start" and "pause"; any other value runs the resume branch.
     */
    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getStringExtra("action");
                // Stop acts only while isRecording is true; otherwise it just shows a toast.
                if (action.equals("stop")) {
                    if (isRecording) {
                        SharedPreferences sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
                        // commit writes the flag synchronously, unlike the apply used in
                        // onStartCommand.
                        sharedPreferences.edit().putBoolean("stop", true).commit();
                        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        Toast.makeText(context, "Processing...", Toast.LENGTH_LONG).show();
                        timer.cancel();
                        // ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade after the
                        // button press.
                        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                        sendBroadcast(it);
                        isRecording = false;
                        stopRecording();
                        broadcastStatus();
                        state = START_NOT_STICKY;
                        if (notificationManager != null) {
                            Log.d("noti" + action, notificationManager.toString());
                            notificationManager.cancel(R.string.app_name);
                            notificationManager = null;
                        }
                        showShareNotification();
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(actionReceiver);
                        startButton.setVisibility(View.VISIBLE);
                        stopButton.setVisibility(View.GONE);
                        Intent intent1 = new Intent(ScreenRecorderService.this.getApplicationContext(), MainActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent1.putExtra("progress", true);
                        ScreenRecorderService.this.getApplicationContext().startActivity(intent1);
                    } else {
                        Toast.makeText(context, "Recording is not started yet.", Toast.LENGTH_LONG).show();
                    }
                } else if (action.equals("start")) {
                    SharedPreferences sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
                    sharedPreferences.edit().putBoolean("stop", true).commit();
                    // isRecording is raised before startRecording and lowered again when
                    // broadcastStatus finds no muxer, such as when the projection was refused or
                    // the muxer threw.
                    isRecording = true;
                    Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    sendBroadcast(it);
                    startRecording(lastStartIntent);
                    if (!broadcastStatus()) {
                        isRecording = false;
                        Toast.makeText(context, "Recording is not started yet.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Toast.makeText(context, "Recording Start", Toast.LENGTH_LONG).show();
                    startButton.setVisibility(View.GONE);
                    stopButton.setVisibility(View.VISIBLE);
                    Notification.Builder nb = new Notification.Builder(getApplicationContext());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        nb = new Notification.Builder(getApplicationContext())
                                .setChannelId(channelId);
                    // Setting when to one second ago with a chronometer makes the timer start
                    // counting from about 00:01.
                    nb.setContentTitle("Screen Recording...").
                            setSmallIcon(R.mipmap.ic_round).setWhen(System.currentTimeMillis() - 1000).setUsesChronometer(true).
                            setOngoing(true).setOnlyAlertOnce(true)
                            .setContentIntent(contentPendingIntent).setPriority(Notification.PRIORITY_HIGH).
                            addAction(R.drawable.noti_pause, "pause", pausePendingIntent).addAction(R.drawable.noti_stop, "stop", stopPendingIntent);
                    // Begins the first running span for the pause arithmetic.
                    startTime = System.currentTimeMillis();
                    notification = nb.build();
                    notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
                    notificationManager.notify(R.string.app_name, notification);
                } else if (action.equals("pause")) {
                    isRecording = true;
                    Toast.makeText(context, "Recording Pause", Toast.LENGTH_LONG).show();
                    // The running notification is cancelled before the paused one is posted under
                    // the same id.
                    notificationManager.cancel(R.string.app_name);
                    Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    sendBroadcast(it);
                    pauseRecording();

                    Notification.Builder nb = new Notification.Builder(getApplicationContext());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        nb = new Notification.Builder(getApplicationContext())
                                .setChannelId(channelId);
                    // Adds the span just recorded to the total. For example, started at 0 ms and
                    // paused at 65000 ms with a total of 0 gives 65000, shown as 00:01:05;
                    // resuming and pausing 10000 ms later gives 75000, shown as 00:01:15.
                    elapsedTime = System.currentTimeMillis() - startTime + elapsedTime;
                    // Hours are not wrapped, while minutes and seconds are taken modulo 60.
                    String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(elapsedTime),
                            TimeUnit.MILLISECONDS.toMinutes(elapsedTime) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.MILLISECONDS.toSeconds(elapsedTime) % TimeUnit.MINUTES.toSeconds(1));

                    nb.setContentTitle("Recording is Paused").setContentText("Current Duration : " + hms).
                            setSmallIcon(R.mipmap.ic_round).
                            setOngoing(true).setUsesChronometer(false)
                            .setContentIntent(contentPendingIntent).setPriority(Notification.PRIORITY_HIGH).
                            addAction(R.drawable.noti_resume, "resume", resumePendingIntent).
                            addAction(R.drawable.noti_stop, "stop", stopPendingIntent);
                    // startTime is reset here and again on resume, so time spent paused never
                    // reaches elapsedTime.
                    startTime = System.currentTimeMillis();
                    Log.d("noti" + action, notificationManager.toString() + "...." + notification.toString());
                    notification = nb.build();
                    notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
                    notificationManager.notify(R.string.app_name, notification);
                } else {
                    // Resume branch: the muxer resumes, and the chronometer notification with
                    // pause and stop buttons returns.
                    isRecording = true;
                    Toast.makeText(context, "Recording Resume", Toast.LENGTH_LONG).show();
                    resumeRecording();

                    Notification.Builder nb = new Notification.Builder(getApplicationContext());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        nb = new Notification.Builder(getApplicationContext())
                                .setChannelId(channelId);
                    // Backdating when by elapsedTime makes the chronometer continue from the
                    // paused total, for example from 01:05 after 65000 ms.
                    nb.setContentTitle("Screen Recording...").
                            setSmallIcon(R.mipmap.ic_round).setWhen(System.currentTimeMillis() - elapsedTime).setUsesChronometer(true).
                            setOngoing(true)
                            .setContentIntent(contentPendingIntent).setPriority(Notification.PRIORITY_HIGH).
                            addAction(R.drawable.noti_pause, "pause", pausePendingIntent).addAction(R.drawable.noti_stop, "stop", stopPendingIntent);
                    // A new running span begins, and the next pause adds now minus this value to
                    // elapsedTime.
                    startTime = System.currentTimeMillis();
                    Log.d("noti" + action, notificationManager.toString() + "...." + notification.toString());
                    notification = nb.build();
                    notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
                    notificationManager.notify(R.string.app_name, notification);
                }
            }
        }
    };


    /**
     * Only logs encoder callbacks and changes no service state.
     */
    private static final MediaEncoder.EncoderListener encoderListener = new MediaEncoder.EncoderListener() {
        @Override
        public void onPrepared(final MediaEncoder encoder) {
            if (DEBUG) Log.v(TAG, "onPrepared:encoder=" + encoder);

        }

        @Override
        public void onStopped(final MediaEncoder encoder) {
            if (DEBUG) Log.v(TAG, "onStopped:encoder=" + encoder);
        }
    };

    /**
     * Posts under id 8 only when the builder returns non-null, which happens when
     * RecordingMuxer.outputPath is set; the notification is built once for the check and again to
     * post it.
     */
    public void showShareNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(
                NOTIFICATION_SERVICE);
        if (buildShareNotification(true) != null)
            manager.notify(8, buildShareNotification(true));
    }
}
