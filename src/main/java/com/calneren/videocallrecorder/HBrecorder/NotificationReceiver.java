/*
 * Turns a notification button press into shared state. The "button" extra sets the static
 * MainActivity.readyToRecord flag before an activity start or a local broadcast, and
 * ScreenRecordService's static fields are only read for logging.
 */
package com.calneren.videocallrecorder.HBrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calneren.videocallrecorder.activities.MainActivity;
import com.calneren.videocallrecorder.activities.TransparentActivity;

/*
 * Gets triggered when the user clicks a button on the notification.
 * A missing action or "Start_Action" opens TransparentActivity;
 * any other action is forwarded as a local broadcast.
 * */

public class NotificationReceiver extends BroadcastReceiver {

    String TAG = NotificationReceiver.class.getSimpleName();

    public static String switchButtonAction = ".MainActivity$SwitchButtonListener";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra("button");

        // Built before the branch but sent only in the else branch, so the forwarded "action"
        // extra is never null.
        Intent send = new Intent(switchButtonAction);
        send.putExtra("action", action);

        if( action == null || action.equals("Start_Action") ) {
            MainActivity.readyToRecord = true;
            Intent record = new Intent(context, TransparentActivity.class);
            // NEW_TASK is needed because a receiver's context is not an activity. CLEAR_TOP with
            // SINGLE_TOP reuses a running TransparentActivity instead of stacking another.
            record.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(record);

        } else {
            MainActivity.readyToRecord = false;
            LocalBroadcastManager.getInstance(context).sendBroadcast(send);

        }

        Log.e("action", String.valueOf(action));
        Log.d(TAG, "ScreenRecorderService_instance:  "+ ScreenRecordService.instance);
        Log.d(TAG, "ScreenRecorderService_isRecording:  "+ ScreenRecordService.isRecording);

    }
}
