/*
 * Schedules the persisted job that re-registers the shared PHONE_STATE receiver and arms the
 * repeating alarm aimed at CallStatsReceiver. scheduleJob queues the job under a fixed ID. When
 * the job runs, onStartJob works on BaseApplication.phoneStateReceiver, a static field that
 * CallStatsReceiver also reads and writes, then calls scheduleStatsAlarm. onStopJob unregisters
 * that receiver and clears the field.
 */
package com.calneren.videocallrecorder.callerInfo.work_scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import com.calneren.videocallrecorder.BaseApplication;

import java.util.Calendar;

/**
 * Job that registers the shared PHONE_STATE receiver on the application context, so it outlives
 * this service, then arms the repeating stats alarm. It reports itself finished straight away.
 */
public class CallJobSchedulerService extends JobService {

    /**
     * Schedule alarm for next stats job
     */
    public static void scheduleStatsAlarm(Context context) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first trigger is one second after now, then one every INTERVAL_DAY (86,400,000 ms);
        // e.g. a now of 1,000,000 ms fires at 1,001,000 ms.
        long performTime = Calendar.getInstance().getTimeInMillis();
        Intent intent = new Intent(context, CallStatsReceiver.class);
        intent.setAction("ACTION_DAILY_ALARM");
        // Request code 1 plus the fixed component and action make this PendingIntent match the one
        // from any earlier call, so the cancel below removes the previously armed alarm before it
        // is set again.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (alarmManager != null) {
            // alarm will be updated
            alarmManager.cancel(pendingIntent);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, (performTime + 1000),
                    AlarmManager.INTERVAL_DAY, pendingIntent);
            Log.e("123", "Stat alarm set/updated");
        }else {
            Log.e("123", "AlarmManager was null - postponing stats");
        }
    }

    public static void scheduleJob(Context context, int source) {
        Log.e("123", "Starting JobScheduler");
        JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext()
                .getSystemService(JOB_SCHEDULER_SERVICE);

        // The caller's source value travels with the job in its extras under job_scheduler_source.
        PersistableBundle persistableBundle = new PersistableBundle();
        persistableBundle.putInt("job_scheduler_source", source);
        int JOB_ID = 666;
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID,
                new ComponentName(context, CallJobSchedulerService.class));

        // Persisted keeps the job across device reboots, and a minimum latency of zero lets it run
        // as soon as the scheduler allows.
        builder.setExtras(persistableBundle)
                .setPersisted(true)
                .setMinimumLatency(0);

        if (jobScheduler != null) {
            // Past 50 pending jobs, every pending job of this app is logged and cancelled, not
            // just this one; e.g. 51 pending jobs drop to 0 before the schedule below.
            if (jobScheduler.getAllPendingJobs().size() > 50) {
                for (JobInfo jobInfo :
                        jobScheduler.getAllPendingJobs()) {
                    Log.e("134", "job = " + jobInfo.toString());
                }

                jobScheduler.cancelAll();
            }
            // getPendingJob exists only from API 24 (N), so older devices skip this check and
            // schedule directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && jobScheduler.getPendingJob(JOB_ID) != null) {
                jobScheduler.cancel(JOB_ID);
            }

            jobScheduler.schedule(builder.build());
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("123", "onService Created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("123", "onService destroy" );
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.e("123", "start job");

        try {

            // An existing instance is unregistered first, so the register call below does not
            // register the same receiver a second time.
            if (BaseApplication.phoneStateReceiver == null) {
                BaseApplication.phoneStateReceiver = new PhoneStateReceiver();
            } else if (BaseApplication.phoneStateReceiver != null) {
                getApplicationContext().unregisterReceiver(BaseApplication.phoneStateReceiver);

            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PHONE_STATE");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getApplicationContext().registerReceiver(BaseApplication.phoneStateReceiver, filter, Context.RECEIVER_VISIBLE_TO_INSTANT_APPS);
            } else {
                getApplicationContext().registerReceiver(BaseApplication.phoneStateReceiver, filter);
            }
        } catch (Exception e) {
            // A registration failure is only logged, and the alarm below is still set. The
            // receiver is then not registered, so the next run starts with a new one.
            Log.e("123", "34567890");
            BaseApplication.phoneStateReceiver = null;
        }
        scheduleStatsAlarm(getApplicationContext());

        // Passing false asks the scheduler not to reschedule this run.
        jobFinished(params, false);

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.e("123", "stop job" );

        // Clearing the field after unregistering makes the next onStartJob or CallStatsReceiver
        // run build and register a new instance.
        if (BaseApplication.phoneStateReceiver != null) {
            getApplicationContext().unregisterReceiver(BaseApplication.phoneStateReceiver);
            BaseApplication.phoneStateReceiver = null;
        }

        return false;
    }
}
