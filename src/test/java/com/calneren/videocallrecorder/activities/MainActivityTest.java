/*
 * Tests the recordings list screen. Each test writes small mp4 files into the app's output folder
 * and registers their duration and size with ShadowMediaMetadataRetriever. It then starts
 * MainActivity and waits, in real time and looper time, until the list is loaded. The tests drive
 * rows, selection, dialogs, the menu, back presses and the keep-alive job through the UI or its
 * listeners. State that outlives a test in static fields is reset in setUp and tearDown: the
 * preference store, the counter and FileProvider's roots. The media scanner shadow answers each
 * scan at once on the calling thread.
 */
package com.calneren.videocallrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calneren.videocallrecorder.FileModel;
import com.calneren.videocallrecorder.R;
import com.calneren.videocallrecorder.callerInfo.work_scheduler.CallJobSchedulerService;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import files.FileUtils;
import notification.util.AppConstants;
import preferences.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.DeviceMediaScanner.class)
public class MainActivityTest {

    /** The device's media scanner, which reports each scanned file back as Android does. */
    @Implements(MediaScannerConnection.class)
    public static class DeviceMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Each path is reported back right away, with a null Uri.
            for (String path : paths) callback.onScanCompleted(path, null);
        }
    }

    private Application app;
    /**
     * The app's output folder; recording writes every file here.
     */
    private File dir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Cleared so no preferences object made in an earlier test is reused.
        PreferenceStore.instance = null;
        // Granted up front, so the screen can list the folder without asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        dir = new File(FileUtils.getOutputDir(app));
    }

    @After
    public void tearDown() throws Exception {
        // keepAliveJobScheduledOrCancelledWithItsAlarm sets the counter to 0, so it is put back to
        // 1 for the other tests.
        AppConstants.quinaryCounter = 1;
        // shareSendsTheVideoAsContentUri moves external storage, so roots cached under the old
        // folder must not reach the next test.
        dropProviderRoots();
    }

    /** FileProvider keeps its roots in a static cache, which would outlive this test's folders. */
    private static void dropProviderRoots() throws Exception {
        // This reads a private field by name, so it depends on the FileProvider version in use
        // keeping that name.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** A recording of 2,500 bytes, 65 s long, last changed daysAgo days ago. */
    private File recording(String name, int daysAgo) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes 2500 zero bytes; 2500 / 1024 ≈ 2.44, which the row shows as "2 KB".
            out.write(new byte[2500]);
        }
        // The L makes the product a long. As an int it would overflow past 24 days, since 2^31 /
        // 86400000 ≈ 24.9.
        file.setLastModified(System.currentTimeMillis() - daysAgo * 86400000L);
        // 65000 ms is what the row shows as "00:01:05".
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        return file;
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds, each sleeping about 10 ms of real time so background threads can
        // run, then moving the clock 50 ms to deliver what they posted. That is about 5 s of real
        // time and 25 s of clock time.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checked once more, so a timeout fails here instead of later.
        assertTrue(done.getAsBoolean());
    }

    /** Waits until the list shows count rows, the first of them bound. */
    private static void waitForList(MainActivity activity, int count) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycler_videos);
        // The first row must also be bound (laid out), otherwise row would find no view holder
        // right after the wait.
        waitUntil(() -> !activity.isLoading && activity.fileAdapter.getItemCount() == count
                && activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE
                && (count == 0 || list.findViewHolderForAdapterPosition(0) != null));
    }

    private MainActivity start(int count) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForList(activity, count);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        return activity;
    }

    private static View row(MainActivity activity, int position, int id) {
        RecyclerView list = activity.findViewById(R.id.recycler_videos);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (FileModel f : activity.fileAdapter.items) names.add(f.getFile().getName());
        return names;
    }

    private static void pullToRefresh(MainActivity activity) throws Exception {
        // The refresh listener is called straight from SwipeRefreshLayout's private field, without
        // simulating a drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh))).onRefresh();
    }

    @Test
    public void listsRecordingsNewestFirstAndRefreshes() throws Exception {
        recording("old.mp4", 3);
        recording("new.mp4", 1);
        recording("middle.mp4", 2);
        MainActivity activity = start(3);

        // Newest first by last change: 1 day ago, then 2, then 3.
        assertEquals(List.of("new.mp4", "middle.mp4", "old.mp4"), names(activity));
        assertEquals("new.mp4", ((TextView) row(activity, 0, R.id.fileName)).getText().toString());
        assertEquals("00:01:05", ((TextView) row(activity, 0, R.id.duration)).getText().toString());
        assertEquals("2 KB", ((TextView) row(activity, 0, R.id.fileSize)).getText().toString());
        assertEquals("720 x 1280", ((TextView) row(activity, 0, R.id.resolution)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_empty).getVisibility());

        recording("newest.mp4", 0);
        pullToRefresh(activity);
        waitForList(activity, 4);
        assertEquals("newest.mp4", names(activity).get(0));
    }

    @Test
    public void aRowPlaysItsOwnRecordingWithItsDuration() throws Exception {
        recording("new.mp4", 1);
        File old = recording("old.mp4", 2);
        // Giving the second file another duration shows that the play intent carries its own row's
        // metadata: 65000, not 9000.
        ShadowMediaMetadataRetriever.addMetadata(old.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "9000");
        MainActivity activity = start(2);

        row(activity, 0, R.id.playLayout).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals("new.mp4", play.getStringExtra("title"));
        assertEquals("65000", play.getStringExtra("time"));
    }

    @Test
    public void aRowReusedForARecordingDeletedMeanwhileShowsAndPlaysNothingOfTheOldRow() throws Exception {
        for (int i = 1; i <= 8; i++) recording("call" + i + ".mp4", i);
        MainActivity activity = start(8);
        // The adapter still holds eight items; only the file behind the last row is gone.
        new File(dir, "call8.mp4").delete();

        RecyclerView list = activity.findViewById(R.id.recycler_videos);
        // A large scroll brings position 7 on screen, so it is bound only after its file was
        // deleted.
        list.scrollBy(0, 100000);
        assertEquals("", ((TextView) row(activity, 7, R.id.fileName)).getText().toString());
        row(activity, 7, R.id.playLayout).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyFolderShowsEmptyState() throws Exception {
        MainActivity activity = start(0);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void shareSendsTheVideoAsContentUri() throws Exception {
        recording("call.mp4", 1);
        MainActivity activity = start(1);

        // As on a device, Movies lies in the external storage that the provider's external-path
        // names (Robolectric puts them apart).
        ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().getParentFile().toPath());
        // Dropping the roots makes FileProvider read them again against the new external storage
        // folder.
        dropProviderRoots();
        row(activity, 0, R.id.shareButton).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.calneren.videocallrecorder.provider", uri.getAuthority());
        assertEquals("call.mp4", uri.getLastPathSegment());
        // Without the read grant, the receiving app could not open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void deleteFromRowRemovesTheFile() throws Exception {
        File gone = recording("gone.mp4", 1);
        recording("kept.mp4", 2);
        MainActivity activity = start(2);

        row(activity, 0, R.id.optionsButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();

        assertFalse(gone.exists());
        // The adapter drops the row at once. The refresh below shows the file is also gone from
        // disk.
        assertEquals(List.of("kept.mp4"), names(activity));
        pullToRefresh(activity);
        waitForList(activity, 1);
        assertEquals(List.of("kept.mp4"), names(activity));
    }

    @Test
    public void selectAllTogglesAndSelectedAreDeleted() throws Exception {
        File first = recording("first.mp4", 1);
        File second = recording("second.mp4", 2);
        File third = recording("third.mp4", 3);
        MainActivity activity = start(3);
        View selectAll = activity.findViewById(R.id.iv_select_all);
        TextView count = activity.findViewById(R.id.tv_count);

        // Checking a row starts selection mode, which shows select-all.
        row(activity, 0, R.id.selectCheckBox).performClick();
        assertEquals(View.VISIBLE, selectAll.getVisibility());
        selectAll.performClick();
        assertEquals(3, activity.fileAdapter.selectedItems.size());
        selectAll.performClick();
        // The looper runs 100 ms so posted updates reach the count text before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, activity.fileAdapter.selectedItems.size());
        assertEquals("", count.getText().toString());

        row(activity, 0, R.id.selectCheckBox).performClick();
        row(activity, 1, R.id.selectCheckBox).performClick();
        assertEquals("2", count.getText().toString());
        activity.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

        // Selected files are deleted off the main thread, so the test polls for the files and the
        // row count.
        waitUntil(() -> !first.exists() && !second.exists() && activity.fileAdapter.getItemCount() == 1);
        assertTrue(third.exists());
        waitForList(activity, 1);
        assertEquals(List.of("third.mp4"), names(activity));
    }

    @Test
    public void menuOpensItsScreens() throws Exception {
        MainActivity activity = start(0);
        activity.findViewById(R.id.iv_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();

        int[] items = {R.id.About, R.id.settings, R.id.menu_language, R.id.menu_trim};
        List<Intent> started = new ArrayList<>();
        for (int item : items) {
            // The menu listener is called for each item as a tap would call it, and the activity
            // each one starts is collected in order.
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
            started.add(shadowOf(activity).getNextStartedActivity());
        }

        assertEquals(SettingsActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(UseActivity.class.getName(), started.get(1).getComponent().getClassName());
        assertEquals(LanguageActivity.class.getName(), started.get(2).getComponent().getClassName());
        assertTrue(started.get(2).getBooleanExtra("FromMainActivity", false));
        assertEquals(Intent.ACTION_PICK, started.get(3).getAction());
        assertEquals("video/*", started.get(3).getType());
    }

    @Test
    public void backClearsSelectionThenShowsExitSheetAndLeaves() throws Exception {
        recording("call.mp4", 1);
        MainActivity activity = start(1);
        // The exit sheet reads the headline and call to action; the other parts return null.
        activity.exitAd = new NativeAd() {
            @Override public String getHeadline() { return "Ad"; }
            @Override public String getBody() { return null; }
            @Override public String getCallToAction() { return "install  now"; }
            @Override public Image getIcon() { return null; }
            @Override public MediaContent getMediaContent() { return null; }
        };

        row(activity, 0, R.id.selectCheckBox).performClick();
        // While rows are selected, back only clears the selection.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(0, activity.fileAdapter.selectedItems.size());
        assertFalse(activity.isFinishing());

        activity.getOnBackPressedDispatcher().onBackPressed();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The sheet shows the call to action with each word capitalised and the double space
        // collapsed.
        assertEquals("Install Now", ((TextView) sheet.findViewById(R.id.ad_call_to_action)).getText().toString());
        assertFalse(activity.isFinishing());
        sheet.findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());

        // A new screen has no exitAd, so a first back press finishes it at once.
        MainActivity noAd = start(1);
        noAd.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(noAd.isFinishing());
    }

    @Test
    public void aDestroyedScreenLeavesNoRecordingButtonReceiver() throws Exception {
        // A fresh singleton means mActions holds only what this screen registers.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        waitForList(screen.get(), 0);
        screen.pause().stop().destroy();

        // mActions is keyed by action string, so a missing key means no receiver for that action
        // is left.
        Map<String, ?> actions = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(app), "mActions");
        assertFalse(actions.containsKey("UpdateMainButton"));
    }

    @Test
    public void keepAliveJobScheduledOrCancelledWithItsAlarm() throws Exception {
        start(0);
        // On start, the screen schedules a job under id 666.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(666);
        assertNotNull(job);

        // Robolectric gives each context its own job and alarm service (a device has one of each),
        // so the job and the alarm are set where the next screen will look for them.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
        JobScheduler jobs = screen.get().getSystemService(JobScheduler.class);
        AlarmManager alarms = screen.get().getSystemService(AlarmManager.class);
        jobs.schedule(job);
        CallJobSchedulerService.scheduleStatsAlarm(screen.get());
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        // With the counter at 0, setup cancels both the job and the alarm, as the asserts below
        // show.
        AppConstants.quinaryCounter = 0;
        screen.setup();

        assertNull(jobs.getPendingJob(666));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
