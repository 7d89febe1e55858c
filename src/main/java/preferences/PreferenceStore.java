/*
 * Wraps the default SharedPreferences in a lazily created singleton that both instance and
 * remoteConfig point to. Every put applies asynchronously, but the value can be read from memory
 * at once. Getters return a default when the key is missing.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import notification.util.AppConstants;

/**
 * The app's key/value store: one SharedPreferences (the default one, which the screens also
 * read directly) behind the getters and putters the screens and receivers call.
 */
public class PreferenceStore {

    /**
     * Public, so tests can set it to null; the next getInstance then builds a fresh store and
     * repoints remoteConfig.
     */
    public static PreferenceStore instance;

    /** The same store; the caller-info pager reads its feature flags and number through it. */
    public static PreferenceStore remoteConfig;

    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Until a remote value is stored, the caller screen's feature flag is on, as AppConstants'
        // counters are: the screen shows all four tabs.
        if (!preferences.contains(AppConstants.isCallerFeatureScreenKey)) {
            // Stored as a long, so it must be read with getLong; calling getInt on this key throws
            // ClassCastException.
            putLong(AppConstants.isCallerFeatureScreenKey, 1);
        }
    }

    /**
     * Synchronized so that two threads cannot both see null and build two stores.
     */
    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
            remoteConfig = instance;
        }
        return instance;
    }

    public static PreferenceStore of(Context context) {
        return getInstance(context);
    }

    public void put(String key, Boolean value) {
        // Unboxing a null Boolean here throws NullPointerException.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false here and as 0 in getLong.
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
