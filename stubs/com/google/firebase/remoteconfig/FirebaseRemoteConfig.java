// Stand-in for Firebase, which no registry here serves: no FirebaseApp exists, nothing is recorded or fetched.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {

    public static FirebaseRemoteConfig getInstance() {
        return new FirebaseRemoteConfig();
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    /**
     * Always false, ignoring defaults and fetched values; fetchAndActivate likewise fetches
     * nothing.
     */
    public boolean getBoolean(String key) {
        return false;
    }
}
