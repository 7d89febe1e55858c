/*
 * Periodic WorkManager task that logs the "from" value in its input data, which is
 * "stats_verifier" when it comes from enqueueStatsWorker. It then enqueues the stats_verifier work
 * again and reports success.
 */
package com.calneren.videocallrecorder.callerInfo.work_scheduler;

import android.content.Context;
import android.util.Log;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;
import androidx.work.ListenableWorker;

import kotlin.coroutines.Continuation;

public class CallStatsWorker extends CoroutineWorker {

    public CallStatsWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
    }

    private synchronized void startStatsWork() {
        Log.e("123", "doWork: start working on stats, from: " + getInputData().getString("from"));
        CallStatsReceiver.enqueueStatsWorker(getApplicationContext());
    }

    @Override
    public Object doWork(Continuation continuation) {
        startStatsWork();
        return ListenableWorker.Result.success();
    }
}
