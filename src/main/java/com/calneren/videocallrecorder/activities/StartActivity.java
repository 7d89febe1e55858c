/*
 * Runs the splash screen: it refreshes ad flags from Firebase Remote Config, preloads a native ad,
 * and tries to show an app-open ad, then opens the language picker when no language is saved or
 * the main screen otherwise. Three paths can navigate: the app-open ad failing to load, the ad
 * being dismissed or failing to show, and a four-second timeout. The shared navigated flag lets
 * only the first of them act. The static helpers keep one native ad in a static field that other
 * screens fill and display through loadExitAd and showExitAd.
 */
package com.calneren.videocallrecorder.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.calneren.videocallrecorder.AppOpenManager;
import com.calneren.videocallrecorder.R;

import config.AdConfig;

public class StartActivity extends AppCompatActivity {

    SharedPreferences prefs;
    FirebaseRemoteConfig remoteConfig;
    /**
     * Set by whichever path navigates first, and by onDestroy. Each path checks it first, so only
     * the first one starts the next screen and finishes this one.
     */
    boolean navigated = false;

    private void fetchRemoteConfig() {
        if (remoteConfig != null) {
            // Only acts when onCreate found an initialized FirebaseApp. The listener fires whether
            // or not the fetch succeeded, so the four flags are read from whatever values are
            // active, which can be the XML defaults.
            remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> it) {
                    Log.d("ASD", "Config params updated----");
                    AdConfig.mainBanner = remoteConfig.getBoolean("main_banner");
                    AdConfig.detailBanner = remoteConfig.getBoolean("detail_banner");
                    AdConfig.exitNative = remoteConfig.getBoolean("exit_native");
                    AdConfig.detailBack = remoteConfig.getBoolean("detail_back");
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        getSharedPreferences(getPackageName(), MODE_PRIVATE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        loadExitAd(this);

        // Remote Config is used only when Firebase is initialized; otherwise remoteConfig stays
        // null and fetchRemoteConfig does nothing. Fetches are limited to one per 3600 seconds,
        // that is one per hour.
        if (!FirebaseApp.getApps(this).isEmpty()) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        }
        fetchRemoteConfig();

        // One handler is shared by the ad callbacks and the timeout below, so
        // removeCallbacksAndMessages(null) on it cancels the pending timeout.
        Handler handler = new Handler();

        AdRequest adRequest = new AdRequest.Builder().build();
        AppOpenAd.load(this, getString(R.string.id_spash), adRequest, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // A load failure navigates at once instead of waiting out the four-second timeout,
                // and cancels that timeout.
                if (!navigated) {
                    navigated = true;
                    handler.removeCallbacksAndMessages(null);
                    // An empty or missing language preference means none has been chosen yet, so
                    // the user goes to LanguageActivity; any saved value sends them to
                    // MainActivity. The same choice is repeated in every navigation path.
                    if (prefs.getString("language", "").equals(""))
                        startActivity(new Intent(StartActivity.this, LanguageActivity.class));
                    else startActivity(new Intent(StartActivity.this, MainActivity.class));
                    finish();
                }

            }

            @Override
            public void onAdLoaded(AppOpenAd ad) {
                super.onAdLoaded(ad);
                Log.d("ASD", "Isstarted---" + navigated);

                // The ad is skipped if a path has already navigated or another full-screen ad is
                // marked as showing. In that case the timeout is left running and navigates
                // instead.
                if (!navigated && !AppOpenManager.isFullscreenShowing) {
                    ad.show(StartActivity.this);
                    // Once the ad is shown the timeout is cancelled, so only this override's
                    // callbacks can navigate: on dismissal, or when the ad fails to show.
                    handler.removeCallbacksAndMessages(null);
                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            if (!navigated) {
                                navigated = true;
                                // Clears the flag set in onAdShowedFullScreenContent, so later
                                // full-screen ads are not blocked by the check above.
                                AppOpenManager.isFullscreenShowing = false;
                                if (prefs.getString("language", "").equals(""))
                                    startActivity(new Intent(StartActivity.this, LanguageActivity.class));
                                else
                                    startActivity(new Intent(StartActivity.this, MainActivity.class));
                                finish();
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            // Reuses the dismissal path so that a show failure still leaves the
                            // splash, because the timeout was already cancelled when show was
                            // called.
                            onAdDismissedFullScreenContent();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            AppOpenManager.isFullscreenShowing = true;
                        }
                    });
                }
            }
        });

        // Delay the intent by 4000 milliseconds (four seconds) using a Runnable object
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fallback for when neither ad callback has navigated within 4000 ms, for example
                // when the ad loads slowly.
                if (!navigated) {
                    navigated = true;
                    if (prefs.getString("language", "").equals(""))
                        startActivity(new Intent(StartActivity.this, LanguageActivity.class));
                    else startActivity(new Intent(StartActivity.this, MainActivity.class));
                    finish();
                }
            }
        }, 4000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash (back) before any path navigated stops the timeout and the ad
        // callbacks from starting the next screen afterwards.
        navigated = true;
    }

    /**
     * Single cached native ad shared by every caller of these static helpers. The AdLoader
     * callbacks fill it, and showExitAd reads it.
     */
    public static NativeAd nativeAd;

    private static void cacheMainExitAd(NativeAd ad) {
        Log.d("ContentValues", "Main Exit Loaded");
        nativeAd = ad;
    }
    /**
     * Same body as cacheMainExitAd; it serves as the load callback of showExitAd.
     */
    private static void cacheExitAd(NativeAd ad) {
        Log.d("ContentValues", "Main Exit Loaded");
        nativeAd = ad;
    }


    public static void loadExitAd(Activity activity) {

        // A unit id set in AdConfig takes precedence; the string resource is used only when that
        // id is null.
        String ad = AdConfig.nativeAdUnitId;

        if (ad == null)
            ad = activity.getString(R.string.lanaguge_native);

        // The lambda parameter shadows the static field, and the callback stores the loaded ad
        // into the cache.
        AdLoader adLoader = new AdLoader.Builder(activity, ad)
                .forNativeAd(nativeAd -> cacheMainExitAd(nativeAd))
                .build();

        // A request is sent only when nothing is cached, so repeated calls never replace an ad
        // that has already loaded.
        if (nativeAd == null) {
            adLoader.loadAd(new AdRequest.Builder().build());
        }


    }


    /**
     * The ad view must contain every id looked up below, because each asset view is cast and used
     * without a null check. Headline and media are filled in every case.
     */
    public static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Set the media view and the other ad assets.
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // Optional assets are hidden when the ad does not provide them.
        if (nativeAd.getBody() == null) {
            // A missing body or call-to-action becomes INVISIBLE, which keeps its space in the
            // layout, while a missing icon is set to GONE and takes no space.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * adContainer must be a FrameLayout. With no cached ad this starts a load and returns
     * false; an ad arriving later is shown on the next call.
     */
    public static boolean showExitAd(Activity activity, View adContainer) {
        String ad = AdConfig.nativeAdUnitId;

        if (ad == null)
            ad = activity.getString(R.string.lanaguge_native);

        AdLoader adLoader = new AdLoader.Builder(activity, ad)
                .forNativeAd(nativeAd -> cacheExitAd(nativeAd))
                .build();

        if (nativeAd == null) {
            adLoader.loadAd(new AdRequest.Builder().build());
        }

        if (nativeAd != null) {
            FrameLayout frameLayout = (FrameLayout) adContainer;
            // Inflated without a parent and then added to the container below.
            NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unified, null);

            populateNativeAdView(nativeAd, adView);
            // Clearing the container first means a repeated call replaces the earlier ad view
            // instead of stacking another one.
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
            return true;
        }
        return false;
    }



}
