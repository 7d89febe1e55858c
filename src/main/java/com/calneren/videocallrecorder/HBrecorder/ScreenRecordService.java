package com.calneren.videocallrecorder.HBrecorder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calneren.videocallrecorder.BaseApplication;
import com.calneren.videocallrecorder.R;

import java.io.File;
import java.util.Locale;

/**
 * Foreground service that records the screen into the file VideoRecorder named, from the moment
 * it is started. The notification buttons reach NotificationReceiver, which forwards them here
 * as local broadcasts: Pause, Resume, Stop (saves the file and ends the service) and Exit (the
 * same, and hides the floating button).
 */
public class ScreenRecordService extends Service {

    public static final int STARTED = 1;
    public static final int COMPLETE = 2;
    public static final int ERROR = 3;
    static final int NOTIFICATION_ID = 101;

    public static boolean isRecording;
    public static ScreenRecordService instance;
    /**
     * Set by Exit and cleared by the next recording; MainActivity shows no floating button while
     * it is set.
     */
    public static boolean hideFloatingButton;
    public boolean paused;
    Intent options;
    ResultReceiver listener;
    MediaProjection projection;
    VirtualDisplay display;
    MediaRecorder recorder;

    /**
     * Values are matched without case, so SwitchButtonListener's "pause", "resume" and "stop"
     * work as well. Start needs nothing: the service records from onStartCommand.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (String.valueOf(intent.getStringExtra("action")).toLowerCase(Locale.ROOT)) {
                case "pause":
                    if (isRecording && !paused) {
                        recorder.pause();
                        paused = true;
                        updateState("Pause");
                    }
                    break;
                case "resume":
                    if (isRecording && paused) {
                        recorder.resume();
                        paused = false;
                        updateState("Resume");
                    }
                    break;
                case "exit":
                    hideFloatingButton = true;
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("HideFloatingButton"));
                    // and stops like Stop
                case "stop":
                    stopSelf();
                    break;
            }
        }
    };

    private final MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            // The user ended the capture from the system UI.
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, new IntentFilter(NotificationReceiver.switchButtonAction));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        options = intent;
        listener = intent.getParcelableExtra("listener");
        hideFloatingButton = false;
        // From API 29 the type must be given, and from API 34 it must be in force before the
        // projection is taken.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, buildNotification());
        }
        try {
            startRecording();
        } catch (Exception e) {
            Log.e("ScreenRecordService", "start failed", e);
            sendError(MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, String.valueOf(e.getMessage()));
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /**
     * Consent that gives no projection (refused, or a used token) throws here. Width and height 0
     * mean the screen's size (ScreenSizeCalculator); a chosen size is turned to the screen's
     * orientation.
     */
    private void startRecording() throws Exception {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        projection = manager.getMediaProjection(options.getIntExtra("code", 0), options.getParcelableExtra("data"));
        boolean audio = options.getBooleanExtra("audio", true);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = options.getIntExtra("width", 0);
        int height = options.getIntExtra("height", 0);
        if (width == 0 || height == 0) {
            ScreenSizeCalculator calculator = new ScreenSizeCalculator();
            calculator.setContext(this);
            width = calculator.getWidth();
            height = calculator.getHeight();
        } else if (width > height != metrics.widthPixels > metrics.heightPixels) {
            int swap = width;
            width = height;
            height = swap;
        }
        int format = options.getIntExtra("format", MediaRecorder.OutputFormat.MPEG_4);

        recorder = new MediaRecorder();
        recorder.setOnErrorListener((mr, what, extra) -> {
            sendError(what, "MediaRecorder error " + what + "/" + extra);
            stopSelf();
        });
        if (audio) {
            recorder.setAudioSource(options.getIntExtra("audioSource", MediaRecorder.AudioSource.MIC));
        }
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(format);
        recorder.setOutputFile(options.getStringExtra("path"));
        recorder.setVideoSize(width, height);
        recorder.setVideoEncoder(options.getIntExtra("encoder", MediaRecorder.VideoEncoder.H264));
        if (audio) {
            // WebM holds Vorbis audio, the other formats AAC.
            recorder.setAudioEncoder(format == MediaRecorder.OutputFormat.WEBM ? MediaRecorder.AudioEncoder.VORBIS : MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioEncodingBitRate(128000);
            recorder.setAudioSamplingRate(44100);
        }
        recorder.setVideoEncodingBitRate(options.getIntExtra("bitrate", 8000000));
        recorder.setVideoFrameRate(options.getIntExtra("fps", 30));
        recorder.prepare();

        projection.registerCallback(projectionCallback, null);
        display = projection.createVirtualDisplay("ScreenRecordService", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        recorder.start();
        isRecording = true;
        listener.send(STARTED, null);
        updateState("Start");
        sendMainButton(true);
    }

    /**
     * Tells the floating button and the after-call screen the new state ("Start", "Pause",
     * "Resume" or "Stop") and shows the matching notification buttons.
     */
    void updateState(String state) {
        Intent intent = new Intent("UpdateOverlayIcon");
        intent.putExtra("RecordingStarted", state);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        if (isRecording) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, buildNotification());
        }
    }

    private void sendMainButton(boolean started) {
        Intent intent = new Intent("UpdateMainButton");
        intent.putExtra("RecordingStarted", started);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendError(int code, String error) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString("error", error);
        listener.send(ERROR, bundle);
    }

    private Notification buildNotification() {
        return new NotificationCompat.Builder(this, BaseApplication.channelId)
                .setSmallIcon(R.drawable.icon_record_on)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(paused ? R.string.notification_paused : R.string.notification_recording))
                .setOngoing(true)
                .addAction(0, getString(paused ? R.string.notification_resume : R.string.notification_pause), button(paused ? "Resume" : "Pause", 1))
                .addAction(0, getString(R.string.notification_stop), button("Stop", 2))
                .addAction(0, getString(R.string.notification_exit), button("Exit", 3))
                .build();
    }

    private PendingIntent button(String action, int requestCode) {
        Intent intent = new Intent(this, NotificationReceiver.class);
        intent.putExtra("button", action);
        return PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Stop, Exit, an error, the end of the capture and stopService all end here: the file is
     * finished (or deleted when it holds nothing) and the capture released.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        if (isRecording) {
            isRecording = false;
            try {
                recorder.stop();
                listener.send(COMPLETE, null);
            } catch (RuntimeException e) {
                new File(options.getStringExtra("path")).delete();
                sendError(MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, "Recording stopped with no data");
            }
            paused = false;
            updateState("Stop");
            sendMainButton(false);
        }
        if (recorder != null) {
            recorder.release();
        }
        if (display != null) {
            display.release();
        }
        if (projection != null) {
            projection.unregisterCallback(projectionCallback);
            projection.stop();
        }
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
