package com.calneren.videocallrecorder.activities;

import static android.Manifest.permission.RECORD_AUDIO;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calneren.videocallrecorder.AppUtils;
import com.calneren.videocallrecorder.BaseActivity;
import com.calneren.videocallrecorder.BaseApplication;
import com.calneren.videocallrecorder.HBrecorder.NotificationReceiver;
import com.calneren.videocallrecorder.HBrecorder.ScreenRecordService;
import com.calneren.videocallrecorder.MiscIds;
import com.calneren.videocallrecorder.ColorIds;
import com.calneren.videocallrecorder.StringIds2;
import com.calneren.videocallrecorder.ViewIds;
import files.FileUtils;
import recorder.RecordListener;
import recorder.VideoRecorder;

import java.io.File;

/**
 * Short-lived activity that asks for screen-capture consent, starts recording if the user
 * approves, and finishes in every outcome. Launched with the extra "button"="audio_permission", it
 * only requests RECORD_AUDIO.
 */
public class TransparentActivity extends BaseActivity {
    boolean isRunning, isFromStart;
    public String[] permissions;
    final int audioRequestCode = 321;
    Dialog permissionDialog;
    /**
     * Receives the system consent result. The activity finishes whether or not consent was given.
     */
    ActivityResultLauncher<Intent> recordLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            // On approval, the projection data is stored in MainActivity.projectionIntent before
            // recording starts.
            BaseApplication.captureConsentResult = result;

            MainActivity.projectionIntent = result.getData();
            MainActivity.readyToRecord = false;
            // recorder was built in onCreate before the launcher ran, so it is non-null here.
            // Preferences are applied before startRecording so recording starts with the
            // user's settings.
            createOutputFile();
            refreshSettings(TransparentActivity.this);
            TransparentActivity.this.recorder.startRecording(MainActivity.projectionIntent, Activity.RESULT_OK, TransparentActivity.this);
            // After the recorder starts, NotificationReceiver gets a "Start" broadcast.
            TransparentActivity.notifyRecordingStarted(TransparentActivity.this);
        } else {
            Toast.makeText(TransparentActivity.this, StringIds2.screenCaptureDenied, Toast.LENGTH_SHORT).show();
        }
        finish();
    });
    File file;
    public VideoRecorder recorder;

    static void refreshSettings(TransparentActivity transparentActivity) {
        transparentActivity.applyPreferences();
    }

    static void notifyRecordingStarted(Context context) {
        sendStartBroadcast(context);
    }

    /**
     * shouldShowRequestPermissionRationale returns false both before the first request and after a
     * permanent denial. In both cases the settings dialog is shown instead of the system prompt.
     */
    private void requestAudioPermission() {
        permissions = new String[]{RECORD_AUDIO};
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, RECORD_AUDIO))
            ActivityCompat.requestPermissions(this, permissions, audioRequestCode);
        else {
            // Showing a Dialog on a finishing or destroyed activity throws, so the dialog is
            // skipped in that state.
            if (!isFinishing() && !isDestroyed())
                showPermissionDialog();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == audioRequestCode) {
            handlePermissionGrant(grantResults);
        }
    }

    /**
     * An empty grantResults means the request was interrupted and is handled as a denial. On
     * grant, this activity relaunches with "Start_Action", which is not "audio_permission", so
     * onCreate goes on to the recording path.
     */
    private void handlePermissionGrant(int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(TransparentActivity.this, TransparentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("button", "Start_Action");
            startActivity(intent);
            finish();
        } else {
            requestAudioPermission();
        }
    }

    private static void sendStartBroadcast(Context context) {
        Intent startIntent = new Intent(context, NotificationReceiver.class);
        startIntent.putExtra("button", "Start");
        context.sendBroadcast(startIntent);
    }

    /**
     * Maps stored list-preference indexes, kept as strings, to recorder settings. A missing key or
     * an unknown value leaves that recorder setting unchanged.
     */
    private void applyPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        final String key_record_audio = "key_record_audio";
        final String key_audio_source = "key_audio_source";
        final String key_video_encoder = "key_video_encoder";
        final String key_video_resolution = "key_video_resolution";
        final String key_video_fps = "key_video_fps";
        final String key_video_bitrate = "key_video_bitrate";
        final String key_output_format = "key_output_format";

        // Audio recording defaults to on when the key was never saved.
        boolean audioRequired = sharedPreferences.getBoolean(key_record_audio, true);
        recorder.setAudioEnabled(audioRequired);

        String audioSource = sharedPreferences.getString(key_audio_source, null);
        if (audioSource != null) {
            switch (audioSource) {
                case "0":
                    recorder.setAudioSource("DEFAULT");
                    break;
                case "1":
                    recorder.setAudioSource("CAMCODER");
                    break;
                case "2":
                    recorder.setAudioSource("MIC");
                    break;
            }
        }

        String encoder = sharedPreferences.getString(key_video_encoder, null);
        if (encoder != null) {
            switch (encoder) {
                case "0":
                    recorder.setVideoEncoder("DEFAULT");
                    break;
                case "1":
                    recorder.setVideoEncoder("H264");
                    break;
                case "2":
                    recorder.setVideoEncoder("H263");
                    break;
                case "3":
                    recorder.setVideoEncoder("HEVC");
                    break;
                case "4":
                    recorder.setVideoEncoder("MPEG_4_SP");
                    break;
                case "5":
                    recorder.setVideoEncoder("VP8");
                    break;
            }
        }

        String resolution = sharedPreferences.getString(key_video_resolution, null);
        if (resolution != null) {
            // Indexes "0".."4" run from 426x240 up to 1920x1080, all 16:9.
            switch (resolution) {
                case "0":
                    recorder.setVideoSize(426, 240);
                    break;
                case "1":
                    recorder.setVideoSize(640, 360);
                    break;
                case "2":
                    recorder.setVideoSize(854, 480);
                    break;
                case "3":
                    recorder.setVideoSize(1280, 720);
                    break;
                case "4":
                    recorder.setVideoSize(1920, 1080);
                    break;
            }
        }

        String fps = sharedPreferences.getString(key_video_fps, null);
        if (fps != null) {
            // Index "0" is the highest rate, 60 fps, falling to 24 fps at "5".
            switch (fps) {
                case "0":
                    recorder.setVideoFrameRate(60);
                    break;
                case "1":
                    recorder.setVideoFrameRate(50);
                    break;
                case "2":
                    recorder.setVideoFrameRate(48);
                    break;
                case "3":
                    recorder.setVideoFrameRate(30);
                    break;
                case "4":
                    recorder.setVideoFrameRate(25);
                    break;
                case "5":
                    recorder.setVideoFrameRate(24);
                    break;
            }
        }

        String bitrateStr = sharedPreferences.getString(key_video_bitrate, null);
        if (bitrateStr != null) {
            // stored values "1".."8" select a preset; anything else leaves the bitrate unchanged
            int preset = -1;
            switch (bitrateStr) {
                case "1":
                    preset = 0;
                    break;
                case "2":
                    preset = 1;
                    break;
                case "3":
                    preset = 2;
                    break;
                case "4":
                    preset = 3;
                    break;
                case "5":
                    preset = 4;
                    break;
                case "6":
                    preset = 5;
                    break;
                case "7":
                    preset = 6;
                    break;
                case "8":
                    preset = 7;
                    break;
            }

            // Bitrates are in bits per second: preset 0 is 12,000,000 (12 Mbps), falling to
            // 1,000,000 at 7. Preset -1 matches no case.
            switch (preset) {
                case 0:
                    recorder.setVideoBitrate(12000000);
                    break;
                case 1:
                    recorder.setVideoBitrate(8000000);
                    break;
                case 2:
                    recorder.setVideoBitrate(7500000);
                    break;
                case 3:
                    recorder.setVideoBitrate(5000000);
                    break;
                case 4:
                    recorder.setVideoBitrate(4000000);
                    break;
                case 5:
                    recorder.setVideoBitrate(2500000);
                    break;
                case 6:
                    recorder.setVideoBitrate(1500000);
                    break;
                case 7:
                    recorder.setVideoBitrate(1000000);
                    break;
            }
        }

        String outputFormat = sharedPreferences.getString(key_output_format, null);
        if (outputFormat != null) {
            switch (outputFormat) {
                case "0":
                    recorder.setOutputFormat("DEFAULT");
                    break;
                case "1":
                    recorder.setOutputFormat("MPEG_4");
                    break;
                case "2":
                    recorder.setOutputFormat("THREE_GPP");
                    break;
                case "3":
                    recorder.setOutputFormat("WEBM");
                    break;
            }
        }
    }

    public void createOutputFile() {
        // The path comes from FileUtils and is kept in the file field.
        file = new File(FileUtils.getOutputPath(this));
    }

    /**
     * The dialog is built once and reused. A call while it is already showing returns without
     * showing it again.
     */
    public void showPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = new Dialog(this);
            permissionDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            permissionDialog.setContentView(MiscIds.dialogAudioPermission);
            // The dialog is not cancelable, so the user must pick either settings or cancel.
            permissionDialog.setCancelable(false);

            TextView settings = permissionDialog.findViewById(ViewIds.settingsButton);
            TextView cancel = permissionDialog.findViewById(ViewIds.cancelButton);

            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens this app's details page in system settings, where the permission can
                    // be granted by hand.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 150);
                    permissionDialog.dismiss();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.dismiss();
                    // Cancel closes the whole activity, not just the dialog.
                    finish();
                }
            });
        } else if (permissionDialog.isShowing()) return;
        permissionDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MiscIds.activityTransparent);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.windowBackground)));

        AppUtils.setStatusBarStyle(this, getResources().getColor(ColorIds.windowBackground), true);

        Intent intent = getIntent();
        // hasExtra runs first so equals is not called on a missing extra.
        if (intent.hasExtra("button") && intent.getStringExtra("button").equals("audio_permission")) {
            permissions = new String[]{RECORD_AUDIO};
            int hasPermission = ContextCompat.checkSelfPermission(this, RECORD_AUDIO);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, audioRequestCode);
            } else {
                finish();
            }
            // Returns without building the recorder or launching the consent screen, whether or
            // not a request was made; with the permission already held there is nothing to ask.
            return;
        }
        // Prevents a second recording while ScreenRecordService reports one running.
        if (ScreenRecordService.isRecording) {
            startActivity(new Intent(TransparentActivity.this, MainActivity.class));
            finish();
            return;
        }

        isRunning = getIntent().getBooleanExtra("isRunning", false);
        isFromStart = getIntent().getBooleanExtra("isFromStart", false);

        Log.e("on create call", "called record");

        // The recorder must exist before recordLauncher.launch, because the result callback
        // configures and starts it.
        recorder = new VideoRecorder(this, new RecordListener() {
            @Override
            public void onRecordStarted() {
            }

            @Override
            public void onRecordComplete(boolean mediaScannerSuccess) {
                Log.d("FadeMove", "RecordComplete ----" + recorder.getFilePath());
                Log.d("FadeMove", "RecordComplete ----" + mediaScannerSuccess);
                // Scanning the finished file lets it appear in media apps.
                MediaScannerConnection.scanFile(TransparentActivity.this, new String[]{recorder.getFilePath()}, new String[]{"video/*"},
                        new MediaScannerConnection.MediaScannerConnectionClient() {
                            @Override
                            public void onMediaScannerConnected() {
                                Log.d("FadeMove", "onMediaScanner: Connected called...");
                            }

                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.d("FadeMove", "onMediaScanner: Complete called..." + uri + " = " + path);
                            }
                        });

            }

            @Override
            public void onRecordError(int errorCode, String errorReason) {
                Log.d("FadeMove", "error----" + errorReason);
                // On error, listeners are told recording stopped: the overlay icon gets "Stop" and
                // the main button gets false.
                Intent overlayIntent = new Intent("UpdateOverlayIcon");
                overlayIntent.putExtra("RecordingStarted", "Stop");
                LocalBroadcastManager.getInstance(TransparentActivity.this).sendBroadcast(overlayIntent);
                Log.d("ButtonOverlay", "TransparentActivity HBRecorderOnError : " + "Stop");
                Intent mainButtonIntent = new Intent("UpdateMainButton");
                mainButtonIntent.putExtra("RecordingStarted", false);
                LocalBroadcastManager.getInstance(TransparentActivity.this).sendBroadcast(mainButtonIntent);

            }
        });
        Intent captureIntent = null;
        // createScreenCaptureIntent gives the system consent screen, whose result arrives in
        // recordLauncher.
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (mediaProjectionManager != null) {
            captureIntent = mediaProjectionManager.createScreenCaptureIntent();
        }
        recordLauncher.launch(captureIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
