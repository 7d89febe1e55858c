/*
 * Loads and shows a single app open ad, kept in the static appOpenAd field that every caller
 * shares. loadAppOpenAd and loadBackupAd fill that field, and each load returns early while an ad
 * is still cached. showAdIfAvailable shows the ad when asked and reports back through a listener.
 * tryShowAd shows it each time the process comes to the foreground. The activity callbacks keep
 * currentActivity pointing at the last started or resumed activity, so tryShowAd has an activity
 * to show on. suppressAdShow is set while an ad is on screen; isFullscreenShowing is only read in
 * this file.
 */
package com.calneren.videocallrecorder;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.calneren.videocallrecorder.activities.MainActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import notification.util.AppConstants;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    // AppOpenAd
    public static AppOpenAd appOpenAd;
    /**
     * True from onAdShowedFullScreenContent until the ad is dismissed. Only tryShowAd checks it;
     * showAdIfAvailable ignores it.
     */
    private static boolean suppressAdShow;
    /**
     * Set on every start and resume, and cleared to null whenever any activity is destroyed.
     */
    public static Activity currentActivity;
    public static Application application;

    public static boolean isFullscreenShowing;

    static void setSuppressAdShow(boolean suppress) {
        AppOpenManager.suppressAdShow = suppress;
    }

    /**
     * Replaced by every load call, so it always holds the callback of the most recent load.
     */
    public static AppOpenAd.AppOpenAdLoadCallback loadCallback;

    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static boolean isAdAvailable() {
        return appOpenAd != null;
    }

    /**
     * Resolves the ad unit id first, then skips the load when an ad is already cached. On success
     * it stores the ad and calls listener.onAdsLoaded. On failure it only logs, so in that case
     * and in the early return the listener is never called.
     */
    public static void loadAppOpenAd(Context activity, AdsLoadedListener listener) {

        // The resolved id is cached in AppConstants; loadBackupAd reads it from there with no
        // fallback of its own.
        if (TextUtils.isEmpty(AppConstants.appOpenAdUnitId) || AppConstants.appOpenAdUnitId == null) {
            AppConstants.appOpenAdUnitId = activity.getString(R.string.appOpenAdUnitId);
        }

        if (isAdAvailable()) {
            return;
        }

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AppOpenAd ad) {
                appOpenAd = ad;
                listener.onAdsLoaded();

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.e("onAdFailedToLoad", loadAdError.getMessage());
            }
        };

        AdRequest request = createAdRequest();
        try {
            // An IllegalArgumentException from the load is printed and swallowed, so the listener
            // never fires.
            AppOpenAd.load(activity, AppConstants.appOpenAdUnitId, request, 1, loadCallback);
        } catch (IllegalArgumentException i) {
            i.printStackTrace();

        }
    }

    /**
     * Does nothing when isFullscreenShowing is set or no ad is cached, and the listener is not
     * called in either case. Otherwise the listener is called once, either after dismissal or
     * after a failure to show.
     */
    public static void showAdIfAvailable(Activity activity, AdFinishedListener listener) {
        Log.e("TAG", "showAppOpenAds");

        if (AppOpenManager.isFullscreenShowing) {

            return;
        }
        Log.e("TAG", "showAppOpenAds 1");


        if (appOpenAd != null) {

            FullScreenContentCallback callback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Clearing the cache is what lets the next loadAppOpenAd or loadBackupAd
                    // actually fetch, since both return early while an ad is held.
                    appOpenAd = null;
                    AppOpenManager.setSuppressAdShow(false);
                    listener.onAdFinished();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    // The failed ad is dropped too, so the next load fetches a new one.
                    appOpenAd = null;
                    listener.onAdFinished();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // tryShowAd shows nothing until onAdDismissedFullScreenContent clears this flag again.
                    AppOpenManager.setSuppressAdShow(true);
                }
            };

            appOpenAd.setFullScreenContentCallback(callback);
            appOpenAd.show(activity);
        }
    }

    // loadBackupAd
    public void loadBackupAd() {

        if (isAdAvailable()) {
            return;
        }

        AppOpenAd.AppOpenAdLoadCallback loadbackupCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

            }

            @Override
            public void onAdLoaded(@NonNull AppOpenAd ad) {
                appOpenAd = ad;

                Log.d("ASD", "backfiuill Load--");


            }

        };

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {

            @Override
            public void onAdLoaded(@NonNull AppOpenAd ad) {
                appOpenAd = ad;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            }
        };
        AdRequest request = createAdRequest();
        try {
            AppOpenAd.load(application, AppConstants.appOpenAdUnitId, request, 1, loadCallback);
        } catch (IllegalArgumentException i) {
            i.printStackTrace();

        }
    }

    /**
     * Shows the cached ad on currentActivity unless an ad is already full screen or suppressed. If
     * nothing can be shown, it starts a backup load so an ad may be ready at the next foreground.
     * A dismissal also triggers a backup load.
     */
    public void tryShowAd() {

        if (isFullscreenShowing) {
            return;
        }

        if (!suppressAdShow && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");
            FullScreenContentCallback callback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    appOpenAd = null;
                    AppOpenManager.setSuppressAdShow(false);
                    // preload backup ad
                    loadBackupAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    appOpenAd = null;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    AppOpenManager.setSuppressAdShow(true);
                }
            };

            appOpenAd.setFullScreenContentCallback(callback);
            appOpenAd.show(currentActivity);

        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            loadBackupAd();
        }
    }

    /**
     * Reached through the process lifecycle, so it runs when the app as a whole returns to the
     * foreground, not on every activity start.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        tryShowAd();
        Log.d("AppOpenManager", "onStart");

    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        currentActivity = null;

        // Destroying MainActivity detaches this instance from both the activity callbacks and the
        // process lifecycle. After that, no foreground ads are shown unless something registers it
        // again.
        if (activity != null && activity instanceof MainActivity) {
            if (application != null) {
                try {
                    application.unregisterActivityLifecycleCallbacks(this);
                    ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);

                } catch (Exception e1) {
                    e1.printStackTrace();

                }
            }
            Log.d("ASD", "Callback Removed--");
        }

    }
}
