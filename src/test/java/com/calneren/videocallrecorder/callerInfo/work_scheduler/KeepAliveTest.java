/*
 * Tests what keeps the call listener alive. CallJobSchedulerService registers a PhoneStateReceiver
 * on the application and schedules a daily alarm to CallStatsReceiver. That alarm enqueues unique
 * periodic work named stats_verifier and registers the listener again, and CallStatsWorker
 * enqueues the work again when it runs. Each test swaps in a synchronous WorkManager, then counts
 * PHONE_STATE registrations and alarms through Robolectric shadows; a count of one means nothing
 * was registered twice.
 */
package com.calneren.videocallrecorder.callerInfo.work_scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.calneren.videocallrecorder.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    /**
     * Runs each task on the calling thread, so WorkManager's enqueues and lookups finish before
     * the call returns.
     */
    private final Executor synchronous = Runnable::run;

    /** WorkManager as the manifest's initializer would set it up, on a fresh in-memory database and a synchronous executor. */
    @Before
    public void setUp() {
        Configuration configuration = new Configuration.Builder().setExecutor(synchronous).setTaskExecutor(synchronous).build();
        // setDelegate makes WorkManager.getInstance return this instance, so the code under test
        // and the assertions share it.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(synchronous), true));
        // Cleared so a receiver kept in the static field by an earlier test is not carried into
        // this one.
        BaseApplication.phoneStateReceiver = null;
    }

    private int phoneStateRegistrations() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // Counts only PhoneStateReceiver instances registered for PHONE_STATE; a count of two
            // after a rerun means the old one was left registered.
            if (wrapper.broadcastReceiver instanceof PhoneStateReceiver && wrapper.intentFilter.hasAction("android.intent.action.PHONE_STATE")) count++;
        }
        return count;
    }

    private ShadowAlarmManager.ScheduledAlarm statsAlarm() {
        ShadowAlarmManager.ScheduledAlarm found = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Picks the alarm whose PendingIntent carries ACTION_DAILY_ALARM; a second such alarm
            // fails the test, and none returns null.
            if ("ACTION_DAILY_ALARM".equals(intent.getAction())) {
                assertEquals(null, found);
                found = alarm;
            }
        }
        return found;
    }

    /** Fires the stats alarm and waits for CallStatsReceiver's background task, which registers the listener last. */
    private List<WorkInfo> fire(int registrations) throws Exception {
        // Firing runs CallStatsReceiver, and idle lets its main-looper work finish. The loop then
        // polls every 50 ms, at most 100 times or 5 seconds, until the expected registration count
        // appears.
        shadowOf(alarmManager).fireAlarm(statsAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && phoneStateRegistrations() < registrations; i++) Thread.sleep(50);
        return statsWork();
    }

    private List<WorkInfo> statsWork() throws Exception {
        // Waits at most 5 seconds for the infos of the unique work named stats_verifier.
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork("stats_verifier").get(5, TimeUnit.SECONDS);
    }

    @Test
    public void theJobRegistersTheListenerAndSetsTheAlarm() {
        CallJobSchedulerService service = Robolectric.setupService(CallJobSchedulerService.class);
        // onStartJob gets null parameters, so the service must not need them; the job is expected
        // to finish itself once the listener is registered and the alarm set.
        service.onStartJob(null);

        assertEquals(1, phoneStateRegistrations());
        ShadowAlarmManager.ScheduledAlarm alarm = statsAlarm();
        // The stats alarm repeats once a day and targets CallStatsReceiver.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(CallStatsReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    @Test
    public void theListenerOutlivesTheFinishedJobAndALaterRunReplacesIt() {
        ServiceController<CallJobSchedulerService> job = Robolectric.buildService(CallJobSchedulerService.class).create();
        job.get().onStartJob(null);
        // Destroying the service must not unregister the listener.
        job.destroy();
        assertEquals(1, phoneStateRegistrations());

        // A second job run must leave exactly one registration, replacing the first listener
        // rather than adding another.
        Robolectric.setupService(CallJobSchedulerService.class).onStartJob(null);
        assertEquals(1, phoneStateRegistrations());
    }

    @Test
    public void theAlarmEnqueuesThePeriodicWorkOnceAndRegistersTheListenerOnce() throws Exception {
        // Sets the alarm without running the job, so the only listener registration comes from the
        // alarm's receiver.
        CallJobSchedulerService.scheduleStatsAlarm(app);

        List<WorkInfo> first = fire(1);
        assertEquals(1, phoneStateRegistrations());
        assertEquals(1, first.size());
        assertTrue(first.get(0).getTags().contains("stats_verifier"));

        // A second firing must keep the same single work item with the same id, so the existing
        // periodic work is kept rather than added to or replaced.
        List<WorkInfo> again = fire(1);
        assertEquals(1, phoneStateRegistrations());
        assertEquals(1, again.size());
        assertEquals(first.get(0).getId(), again.get(0).getId());
    }

    @Test
    public void theWorkerLogsReEnqueuesAndSucceeds() throws Exception {
        // Builds worker parameters by hand: input from set to stats_verifier, run attempt 0, the
        // synchronous executors, and null progress and foreground updaters.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(),
                new Data.Builder().putString("from", "stats_verifier").build(), Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, synchronous, new WorkManagerTaskExecutor(synchronous),
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        CallStatsWorker worker = new CallStatsWorker(app, parameters);

        // startWork must succeed, and afterwards one stats_verifier work item exists, enqueued by
        // the worker itself since setUp started from an empty database.
        assertEquals(ListenableWorker.Result.success(), worker.startWork().get(5, TimeUnit.SECONDS));
        assertEquals(1, statsWork().size());
    }
}
