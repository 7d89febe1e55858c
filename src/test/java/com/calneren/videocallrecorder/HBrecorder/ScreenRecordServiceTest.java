/*
 * Tests the recording flow end to end. A start comes from the main screen, the notification or the
 * overlay bubble. Consent is answered on the activity that asked for it, and the
 * ScreenRecordService that VideoRecorder asked Android for is then built and started by hand. The
 * assertions read the shadowed MediaRecorder, the foreground notification and the
 * ShadowScreenCapture statics. The helpers must run in order: trigger, idle, consent, then
 * runStartedService, because each one reads what the step before it queued on the shadowed
 * application. Static state on the service and the capture shadows is reset around every test.
 */
package com.calneren.videocallrecorder.HBrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreference;

import com.calneren.videocallrecorder.R;
import com.calneren.videocallrecorder.Receiver.SwitchButtonListener;
import com.calneren.videocallrecorder.activities.MainActivity;
import com.calneren.videocallrecorder.activities.SettingsActivity;
import com.calneren.videocallrecorder.activities.TransparentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import files.FileUtils;
import overlay.FloatingButton;
import recorder.RecordListener;
import recorder.VideoRecorder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowScreenCapture.Manager.class, ShadowScreenCapture.Projection.class})
public class ScreenRecordServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    // Set only by runStartedService. tearDown and the tests destroy the service through it,
    // because a service that stops itself is not destroyed by Robolectric.
    private ServiceController<ScreenRecordService> service;

    @Before
    public void setUp() {
        // App statics outlive a test in Robolectric's class loader: start each one clean.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ShadowScreenCapture.stopped = false;
    }

    @After
    public void tearDown() {
        // A non-null instance means the last test left a service running. Destroying it releases
        // the recorder before the next test starts.
        if (ScreenRecordService.instance != null) {
            service.destroy();
        }
        // The Exit action sets this flag, so it is reset here for the next test.
        ScreenRecordService.hideFloatingButton = false;
    }

    private static void idle() {
        // Runs the tasks that are due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service VideoRecorder asked for, as Android would. */
    private ScreenRecordService runStartedService() {
        // getNextStartedService takes the oldest queued start. The assert fails fast if the next
        // queued start is not the recording service.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecordService.class.getName(), intent.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1, as for a first start.
        service = Robolectric.buildService(ScreenRecordService.class, intent).create().startCommand(0, 1);
        idle();
        return service.get();
    }

    /** TransparentActivity as started, answered with the user's capture consent. */
    private TransparentActivity consent(Intent started, int result) {
        assertEquals(TransparentActivity.class.getName(), started.getComponent().getClassName());
        TransparentActivity activity = Robolectric.buildActivity(TransparentActivity.class, started).setup().get();
        // The activity asked for a result, and answering that request is what delivers the consent
        // code to it.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, result, new Intent());
        idle();
        return activity;
    }

    private TransparentActivity startFromNotification(int result) {
        // An explicit broadcast to NotificationReceiver with the start button extra. The receiver
        // is expected to open TransparentActivity, which consent checks by class name.
        app.sendBroadcast(new Intent(app, NotificationReceiver.class).putExtra("button", "Start_Action"));
        idle();
        return consent(shadowOf(app).getNextStartedActivity(), result);
    }

    @Test
    public void recordFromTheMainScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_MEDIA_VIDEO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        main.findViewById(R.id.card_start).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Any other result requests the screen made first are skipped, so the consent answer goes
        // to the request with code 1.
        while (request.requestCode != 1) {
            request = shadowOf(main).getNextStartedActivityForResult();
        }
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        idle();

        ScreenRecordService recording = runStartedService();
        // The shadow keeps the settings the service gave its MediaRecorder, and those are asserted
        // below.
        ShadowMediaRecorder recorder = shadowOf(recording.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.VideoSource.SURFACE, recorder.getVideoSource());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(MediaRecorder.VideoEncoder.H264, recorder.getVideoEncoder());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat());
        assertEquals(30, recorder.getVideoFrameRate());
        assertEquals(new File(FileUtils.getOutputDir(app)), new File(recorder.getOutputPath()).getParentFile());
        assertTrue(recorder.getOutputPath().endsWith(".mp4"));
        // assertSame shows that the virtual display draws straight into the recorder's input
        // surface.
        assertSame(recording.recorder.getSurface(), ShadowScreenCapture.surface);
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION, recording.getForegroundServiceType());
        // The action order Pause, Stop, Exit is fixed: the tests below reach them as actions[0]
        // and actions[2].
        Notification notification = shadowOf(recording).getLastForegroundNotification();
        assertEquals("Pause", notification.actions[0].title.toString());
        assertEquals("Stop", notification.actions[1].title.toString());
        assertEquals("Exit", notification.actions[2].title.toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.card_stop).getVisibility());

        main.findViewById(R.id.card_stop).performClick();
        idle();
        // The Stop tap only makes the service stop itself. Destroying it by hand is what releases
        // the recorder and stops the projection.
        assertTrue(shadowOf(recording).isStoppedBySelf());
        service.destroy();
        idle();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(ShadowScreenCapture.stopped);
        assertFalse(ScreenRecordService.isRecording);
        assertEquals(View.VISIBLE, main.findViewById(R.id.card_start).getVisibility());
    }

    @Test
    public void notificationStartsThenPausesResumesAndExits() throws Exception {
        TransparentActivity activity = startFromNotification(Activity.RESULT_OK);
        assertTrue(activity.isFinishing());
        ScreenRecordService recording = runStartedService();
        String path = shadowOf(recording.recorder).getOutputPath();
        // The file path that VideoRecorder picked is the one the MediaRecorder writes, so the scan
        // at the end can be matched by this path.
        assertEquals(activity.recorder.getFilePath(), path);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recording.recorder).getState());
        Notification notification = shadowOf(recording).getLastForegroundNotification();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        notification.actions[0].actionIntent.send();
        idle();
        assertTrue(recording.paused);
        // The paused notification is posted again under the same id. It is read from
        // NotificationManager, because the foreground record still holds the first one.
        Notification paused = shadowOf(manager).getNotification(ScreenRecordService.NOTIFICATION_ID);
        assertEquals("Resume", paused.actions[0].title.toString());
        paused.actions[0].actionIntent.send();
        idle();
        assertFalse(recording.paused);
        // The old service's receiver speaks in lower case; it reaches this service too.
        app.sendBroadcast(new Intent(app, SwitchButtonListener.class).putExtra("DO", "pause"));
        idle();
        assertTrue(recording.paused);

        // This is the Exit action of the first notification. Its intent still works after the
        // notification was posted again twice.
        notification.actions[2].actionIntent.send();
        idle();
        assertTrue(shadowOf(recording).isStoppedBySelf());
        // Besides stopping, Exit asks for the floating button to be hidden.
        assertTrue(ScreenRecordService.hideFloatingButton);
        // Destroying the service completes the recording, which is what reaches
        // TransparentActivity's listener.
        service.destroy();
        idle();
        // TransparentActivity's listener hands the finished file to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
    }

    @Test
    public void refusedConsentStartsNothing() {
        TransparentActivity activity = startFromNotification(Activity.RESULT_CANCELED);
        // A refusal shows the denied toast, and the activity closes without starting the service.
        assertEquals(app.getString(R.string.screen_capture_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void audioPermissionAlreadyHeldClosesTheScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent ask = new Intent(app, TransparentActivity.class).putExtra("button", "audio_permission");
        // With the permission already held there is nothing to ask, so the activity finishes
        // during setup.
        assertTrue(Robolectric.buildActivity(TransparentActivity.class, ask).setup().get().isFinishing());
    }

    @Test
    public void overlayButtonStartsAndStops() {
        // Without overlay permission, show would add no view to the window manager.
        ShadowSettings.setCanDrawOverlays(true);
        new FloatingButton(app).show();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The bubble is the first, and only, view added to the window.
        ImageView bubble = (ImageView) windows.getViews().get(0);
        assertEquals(R.drawable.icon_record_on, shadowOf(bubble.getDrawable()).getCreatedFromResId());

        bubble.performClick();
        idle();
        consent(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK);
        ScreenRecordService recording = runStartedService();
        // While recording, the bubble shows the stop icon, and a second tap stops the service.
        assertEquals(R.drawable.stop_button, shadowOf(bubble.getDrawable()).getCreatedFromResId());

        bubble.performClick();
        idle();
        assertTrue(shadowOf(recording).isStoppedBySelf());
    }

    @Test
    public void settingsChoicesAreWhatTheRecorderApplies() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsActivity.SettingsFragment screen = (SettingsActivity.SettingsFragment)
                settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        SwitchPreference audio = screen.findPreference("key_record_audio");
        // The switch is toggled from its default, which records audio (see
        // recordFromTheMainScreen). An audio encoder of 0 then means that audio was never set up.
        audio.performClick();
        ListPreference resolution = screen.findPreference("key_video_resolution");
        // This mirrors a user's choice: the change listener may veto it, and only then is the
        // value stored and the summary updated.
        if (resolution.callChangeListener("2")) {
            resolution.setValue("2");
        }
        assertEquals("480p", resolution.getSummary().toString());

        startFromNotification(Activity.RESULT_OK);
        ShadowMediaRecorder recorder = shadowOf(runStartedService().recorder);
        assertEquals(0, recorder.getAudioEncoder());
        // 854x480 turned to the portrait screen.
        assertEquals(480, recorder.getVideoWidth());
        assertEquals(854, recorder.getVideoHeight());
        // The projection's display gets the same width as the recorder.
        assertEquals(480, ShadowScreenCapture.width);
    }

    @Test
    public void aCaptureThatCannotStartIsReportedAndEndsTheService() {
        // A one-element array lets the anonymous listener write a value that the test reads
        // afterwards.
        int[] error = {0};
        VideoRecorder recorder = new VideoRecorder(app, new RecordListener() {
            @Override
            public void onRecordStarted() {
            }

            @Override
            public void onRecordComplete(boolean success) {
            }

            @Override
            public void onRecordError(int code, String reason) {
                error[0] = code;
            }
        });
        // Consent data that no longer gives a projection.
        recorder.startRecording(null, Activity.RESULT_OK, Robolectric.buildActivity(Activity.class).get());
        // Without data, Manager returns no projection, so the service reports an unknown error and
        // stops itself.
        ScreenRecordService failed = runStartedService();
        assertEquals(MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, error[0]);
        assertTrue(shadowOf(failed).isStoppedBySelf());
        assertFalse(ScreenRecordService.isRecording);
        // A failed start leaves the recorder in status -1.
        assertEquals(-1, recorder.getStatus());
    }
}
