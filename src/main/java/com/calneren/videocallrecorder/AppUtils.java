/*
 * Static helpers for the app locale, permission checks, network state, tap debouncing and
 * animation, status bar styling and toasts. The chosen language lives under the "language" key in
 * the default SharedPreferences. updateLocale saves that key and then returns a localized Context.
 * On API 24+ this is a new configuration context; on older versions the given context's resources
 * are updated in place. applySelectedLanguage reads the same key through PreferenceStore and
 * pushes the locale into an Activity.
 */
package com.calneren.videocallrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import preferences.PreferenceStore;

public abstract class AppUtils {

    /**
     * Reads the first configured locale and switches only when defaultLang is non-empty and
     * differs from it. For example, current "en" with "fr" gives a French context and also sets
     * the JVM default locale. An empty defaultLang returns the original context, wrapped.
     */
    public static ContextWrapper wrapWithLocale(Context context, String defaultLang) {
        Configuration config = context.getResources().getConfiguration();

        Locale current;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            current = config.getLocales().get(0);
        } else {
            current = config.locale;
        }

        if (!defaultLang.equals("") && !current.getLanguage().equals(defaultLang)) {
            Locale newLocale = new Locale(defaultLang);
            Locale.setDefault(newLocale);
            config.setLocale(newLocale);

            context = context.createConfigurationContext(config);
        }

        return new ContextWrapper(context);
    }

    /**
     * True only on Android 13+ when POST_NOTIFICATIONS is not granted; older versions always
     * return false.
     */
    public static boolean needsNotificationPermission(Context context) {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * On Android 13+ only READ_MEDIA_VIDEO counts. Below that, read and write external storage
     * must both be granted.
     */
    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
        }
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * The view is left disabled for 1500 ms, then re-enabled. new Handler() binds to the calling
     * thread's Looper, so call this from a thread that has one, such as the main thread.
     */
    public static void enableAfterLongDelay(View view) {
        view.setEnabled(true);
        view.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1500);
    }


    /**
     * Same as enableAfterLongDelay but re-enables after 1000 ms.
     */
    public static void enableAfterShortDelay(View view) {
        view.setEnabled(true);
        view.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000);
    }

    /**
     * Shrinks the view a little and springs it back, as feedback for a tap.
     */
    public static void animateClick(View view) {
        view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100)
                .withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(100));
    }

    /**
     * Falls back to the device language when nothing is saved. Because updateLocale saves, the
     * first call stores that device language.
     */
    public static Context applyDeviceLanguage(Context context) {
        String language = getSavedLanguage(context, Locale.getDefault().getLanguage());
        return updateLocale(context, language);
    }

    public static Context applyLanguage(Context context, String fallbackLanguage) {
        String language = getSavedLanguage(context, fallbackLanguage);
        return updateLocale(context, language);
    }

    private static String getSavedLanguage(Context context, String fallbackLanguage) {
        SharedPreferences sharedPrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getString("language", fallbackLanguage);
    }

    private static void saveLanguage(Context context, String language) {
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("language", language)
                .apply();
    }

    /**
     * True only when an active network exists and reports a Wi-Fi, cellular or Ethernet transport.
     * Any other transport on its own gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = connectivity.getActiveNetwork();

        if (activeNetwork == null) return false;

        NetworkCapabilities networkInfo = connectivity.getNetworkCapabilities(activeNetwork);
        if (networkInfo == null) {
            return false;
        }


        return networkInfo.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                networkInfo.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                networkInfo.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
    }

    /**
     * Saves before applying, so every call rewrites the stored language even when it has not
     * changed.
     */
    public static Context updateLocale(Context context, String language) {
        saveLanguage(context, language);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateContextApi24(context, language);
        } else {
            return updateContextLegacy(context, language);
        }
    }

    /**
     * Also sets the layout direction from the locale, so right-to-left languages flip the layout.
     * The returned context is new.
     */
    private static Context updateContextApi24(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        context = context.createConfigurationContext(config);
        return context;
    }

    /**
     * Updates the given context's resources in place and returns that same context.
     */
    private static Context updateContextLegacy(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        config.setLayoutDirection(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context;
    }

    public static void setStatusBarStyle(Activity activity, int statusBarColor, boolean isLightStatusBar) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();

        window.setStatusBarColor(statusBarColor);

        // Other UI flags are kept. OR sets only the light-status-bar bit, and AND with its
        // complement clears only that bit.
        int flags = decorView.getSystemUiVisibility();
        if (isLightStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }

        decorView.setSystemUiVisibility(flags);
    }


    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * The context is cast to Activity, so any other Context type fails with ClassCastException.
     * The code is lowercased before it builds the Locale.
     */
    public static void applySelectedLanguage(@NonNull Context context) {

        // The same "language" key, defaulting to "en".
        String languageCode = PreferenceStore.getInstance(context)
                .getString("language", "en");

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(new Locale(languageCode.toLowerCase()));
        resources.updateConfiguration(configuration, metrics);
        ((Activity) context).onConfigurationChanged(configuration);
    }

}
