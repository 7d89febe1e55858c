/*
 * Receives the daily alarm set by CallJobSchedulerService and, off the main thread, keeps a unique
 * periodic WorkManager job for CallStatsWorker enqueued and the shared PHONE_STATE receiver
 * registered. onReceive hands the work to registerPhoneStateReceiver, which always calls
 * enqueueStatsWorker first and only then checks BaseApplication.phoneStateReceiver.
 * CallStatsWorker calls enqueueStatsWorker again on each of its runs.
 */
package com.calneren.videocallrecorder.callerInfo.work_scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.calneren.videocallrecorder.BaseApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Alarm target. On ACTION_DAILY_ALARM it enqueues the stats worker and registers the shared
 * PHONE_STATE receiver on the application context, unless it is registered already.
 */
public class CallStatsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an action, or with any action other than ACTION_DAILY_ALARM, are
        // ignored.
        if (intent != null && intent.getAction() != null) {
            if ("ACTION_DAILY_ALARM".equals(intent.getAction())) {
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.execute(() -> {
                    registerPhoneStateReceiver(context);

                });
                // Calling shutdown right after execute still lets the one submitted task run; it
                // only refuses new tasks, so the thread ends once that task is done.
                executorService.shutdown();
            }
        }
    }

    private static void registerPhoneStateReceiver(Context context) {
        try {
            // The worker is enqueued before the receiver check, so this happens even when the
            // method returns early below.
            enqueueStatsWorker(context.getApplicationContext());

            // One receiver instance is shared through BaseApplication and is created and registered
            // only on first use.
            if (BaseApplication.phoneStateReceiver == null) {
                BaseApplication.phoneStateReceiver = new PhoneStateReceiver();
            } else {
                return;
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PHONE_STATE");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(BaseApplication.phoneStateReceiver, filter, Context.RECEIVER_VISIBLE_TO_INSTANT_APPS);
            } else {
                context.getApplicationContext().registerReceiver(BaseApplication.phoneStateReceiver, filter);
            }

        } catch (Exception e) {
            // Any failure, from WorkManager or from registration, is only printed.
            e.printStackTrace();
        }
    }

    public static void enqueueStatsWorker(Context context) {
        Data workInput = new Data.Builder()
                .putString("from", "stats_verifier")
                .build();

        Constraints constraints = new Constraints.Builder()
                .setRequiresCharging(false)
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // The period is 1000 minutes, i.e. 16 h 40 min, and each run also waits for a connected
        // network.
        PeriodicWorkRequest periodicWork = new PeriodicWorkRequest.Builder(CallStatsWorker.class, 1000, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .setInputData(workInput)
                .addTag("stats_verifier")
                .build();


        // KEEP leaves any existing stats_verifier work in place, so repeated calls from the alarm
        // or the worker do not restart its period.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("stats_verifier", ExistingPeriodicWorkPolicy.KEEP, periodicWork);
    }


}
