/*
 * Turns PHONE_STATE broadcasts into calls. Ringing starts an incoming call, off hook either
 * answers it or starts an outgoing one, and idle ends the call. Static fields carry the state,
 * number and times from one broadcast to the next, and each change of state is handled only once.
 * When the call ends, the receiver works out the call type and talk time and passes them to
 * onCallEnded.
 */
package com.calneren.videocallrecorder.callerInfo.work_scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.calneren.videocallrecorder.callerInfo.CallerInfoActivity;
import com.calneren.videocallrecorder.callerInfo.CallerInfoKeys;

import java.util.Locale;

import preferences.PreferenceStore;

/**
 * Follows PHONE_STATE (ringing, off hook, idle). When a call ends it stores the number under
 * "number" and, if the caller screen is switched on, opens CallerInfoActivity for that call.
 * Also holds the ads the caller screen keeps between its instances.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    public static NativeAd nativeAd;
    public static AdView adView;
    public static boolean isCallEnded;

    /**
     * Starts as idle, so the first ringing or off-hook broadcast counts as a change.
     */
    private static String lastState = TelephonyManager.EXTRA_STATE_IDLE;
    private static boolean isIncoming;
    private static long callStartTime;
    private static long answerTime;
    private static String number;

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // The number comes only to apps holding READ_CALL_LOG, in a second broadcast of the same state.
        String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (incomingNumber != null) {
            number = incomingNumber;
        }
        // A repeat of the last state stops here, though any number it carried has already been
        // kept above.
        if (state == null || state.equals(lastState)) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            isIncoming = true;
            number = incomingNumber;
            callStartTime = System.currentTimeMillis();
            answerTime = 0;
        } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            // Off hook straight from idle is an outgoing call; off hook after ringing is the
            // answer to the incoming one.
            if (!lastState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                isIncoming = false;
                number = incomingNumber;
                callStartTime = System.currentTimeMillis();
            }
            answerTime = now;
        } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            // Idle straight after ringing means the call was never answered.
            String callType = lastState.equals(TelephonyManager.EXTRA_STATE_RINGING) ? "Missed Call" : isIncoming ? "Incoming" : "Outgoing";
            // Talk time runs from the answer. For example, a call answered at 10000 ms and ended
            // at 135000 ms gives 125 s, shown as "02:05". An unanswered call gives "00:00".
            long seconds = answerTime == 0 ? 0 : (now - answerTime) / 1000;
            onCallEnded(context, callType, String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        }
        lastState = state;
    }

    private void onCallEnded(Context context, String callType, String duration) {
        isCallEnded = true;
        PreferenceStore store = PreferenceStore.getInstance(context);
        if (number != null) {
            store.putString("number", number);
        }
        // The caller screen opens only when its setting is on; the number is stored either way.
        if (store.getBoolean(CallerInfoKeys.callerInfoShowKey, false)) {
            context.startActivity(new Intent(context, CallerInfoActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("mobile_number", number)
                    .putExtra("duration", duration)
                    .putExtra("CallType", callType)
                    .putExtra("StartTime", callStartTime));
        }
    }
}
