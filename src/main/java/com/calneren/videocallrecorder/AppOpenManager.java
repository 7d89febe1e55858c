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

import notification.util.AppConstants;

/**
 * All ad state is static, so every instance and both show paths share one held ad and one suppress
 * flag.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    // AppOpenAd
    public static l7.a_2 appOpenAd;
    private static boolean suppressAdShow;
    public static Activity currentActivity;
    public static Application application;

    public static boolean isFullscreenShowing;

    static void setSuppressAdShow(boolean suppress) {
        AppOpenManager.suppressAdShow = suppress;
    }

    public static l7.a_2.a_3 loadCallback;

    public static j7.g_2 createAdRequest() {
        return new j7.g_2.a_2().h();
    }

    public static boolean isAdAvailable() {
        return appOpenAd != null;
    }

    /**
     * Returns at once, without calling the listener, when an ad is already held. A failed load is
     * only logged, so the listener is called only after a fresh successful load.
     */
    public static void loadAppOpenAd(Context activity, AdsLoadedListener listener) {

        // Fills the ad unit id from resources the first time. loadBackupAd reads the same value
        // but never fills it.
        if (TextUtils.isEmpty(AppConstants.valueT) || AppConstants.valueT == null) {
            AppConstants.valueT = activity.getString(StringIds2.appOpenAdUnitId);
        }

        if (isAdAvailable()) {
            return;
        }

        loadCallback = new l7.a_2.a_3() {
            @Override
            public void b(@NonNull l7.a_2 ad) {
                appOpenAd = ad;
                listener.onAdsLoaded();

            }

            @Override
            public void a(@NonNull j7.m_2 loadAdError) {
                Log.e("onAdFailedToLoad", loadAdError.c());
            }
        };

        j7.g_2 request = createAdRequest();
        try {
            // Only IllegalArgumentException is caught; it is printed and no ad is held.
            l7.a_2.b(activity, AppConstants.valueT, request, 1, loadCallback);
        } catch (IllegalArgumentException i) {
            i.printStackTrace();

        }
    }

    /**
     * The listener is never called while isFullscreenShowing is set or when no ad is held.
     */
    public static void showAdIfAvailable(Activity activity, AdFinishedListener listener) {
        Log.e("TAG", "showAppOpenAds");

        if (AppOpenManager.isFullscreenShowing) {

            return;
        }
        Log.e("TAG", "showAppOpenAds 1");


        if (appOpenAd != null) {

            j7.l_2 callback = new j7.l_2() {
                @Override
                public void b() {
                    // Clearing the ad makes isAdAvailable() false, so the next load fetches a new
                    // one.
                    appOpenAd = null;
                    AppOpenManager.setSuppressAdShow(false);
                    listener.onAdFinished();
                }

                @Override
                public void c(@NonNull j7.b_2 adError) {
                    // The held ad is kept here, so isAdAvailable() stays true.
                    listener.onAdFinished();
                }

                @Override
                public void e() {
                    // tryShowAd shows nothing until b() clears this flag again.
                    AppOpenManager.setSuppressAdShow(true);
                }
            };

            appOpenAd.c(callback);
            appOpenAd.d(activity);
        }
    }

    // loadBackupAd
    public void loadBackupAd() {

        // Also returns when an ad is held but suppressed, so nothing is loaded in that case.
        if (isAdAvailable()) {
            return;
        }

        l7.a_2.a_3 loadbackupCallback = new l7.a_2.a_3() {
            @Override
            public void a(@NonNull j7.m_2 loadAdError) {

            }

            @Override
            public void b(@NonNull l7.a_2 ad) {
                appOpenAd = ad;

                Log.d("ASD", "backfiuill Load--");


            }

        };

        // Replaces the static loadCallback set by loadAppOpenAd; a success here notifies no
        // listener.
        loadCallback = new l7.a_2.a_3() {

            @Override
            public void b(@NonNull l7.a_2 ad) {
                appOpenAd = ad;
            }

            @Override
            public void a(@NonNull j7.m_2 loadAdError) {
            }
        };
        j7.g_2 request = createAdRequest();
        try {
            // Needs the static application to be set, and the unit id that loadAppOpenAd filled.
            l7.a_2.b(application, AppConstants.valueT, request, 1, loadCallback);
        } catch (IllegalArgumentException i) {
            i.printStackTrace();

        }
    }

    /**
     * Shows only when the flag is not suppressed and an ad is held; otherwise it starts a load.
     */
    public void tryShowAd() {

        if (isFullscreenShowing) {
            return;
        }

        if (!suppressAdShow && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");
            j7.l_2 callback = new j7.l_2() {
                @Override
                public void b() {
                    appOpenAd = null;
                    AppOpenManager.setSuppressAdShow(false);
                    // preload backup ad
                    loadBackupAd();
                }

                @Override
                public void c(@NonNull j7.b_2 adError) {

                }

                @Override
                public void e() {
                    AppOpenManager.setSuppressAdShow(true);
                }
            };

            appOpenAd.c(callback);
            // currentActivity is the last started or resumed activity, and it becomes null after
            // any activity is destroyed.
            appOpenAd.d(currentActivity);

        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            loadBackupAd();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Runs when the whole process comes to the foreground, not once per activity.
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
        // Cleared whenever any activity is destroyed, even while another activity is still
        // current.
        currentActivity = null;

        if (activity != null && activity.getLocalClassName().equals(MainActivity.class.getSimpleName())) {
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
