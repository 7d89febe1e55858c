// Stand-in for the OneSignal SDK, which no registry here serves: initialises to nothing.
package com.onesignal;

import android.content.Context;

import com.onesignal.debug.IDebugManager;

public final class OneSignal {

    public static IDebugManager getDebug() {
        return logLevel -> {
        };
    }

    /**
     * Does nothing; the real SDK starts with the app id.
     */
    public static void initWithContext(Context context, String appId) {
    }
}
