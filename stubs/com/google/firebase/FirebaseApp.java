// Stand-in for Firebase, which no registry here serves: no FirebaseApp exists, nothing is recorded or fetched.
package com.google.firebase;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class FirebaseApp {

    /**
     * Always empty, unlike the real method, which lists initialised apps.
     */
    public static List<FirebaseApp> getApps(Context context) {
        return Collections.emptyList();
    }
}
