/*
 * Accepts broadcasts as a BroadcastReceiver, but onReceive has an empty body, so every delivered
 * intent is ignored.
 */
package com.calneren.videocallrecorder.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CustomCallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent callIntent) {
    }
}
