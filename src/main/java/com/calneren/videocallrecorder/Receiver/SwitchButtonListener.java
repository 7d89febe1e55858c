package com.calneren.videocallrecorder.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

public class SwitchButtonListener extends BroadcastReceiver {

    public static String actionName = ".MainActivity$SwitchButtonListener";

    public SwitchButtonListener() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // forwards the notification button action to the service over a local broadcast
        String action =intent.getStringExtra("DO");
        Log.d("Data","Action"+action);
        // The button's DO extra is passed on under the key action to actionName, the action
        // ScreenRecordService listens on; it reads pause, resume and stop whatever their case.
        Intent localIntent = new Intent(actionName);
        localIntent.putExtra("action", action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
    }
}
