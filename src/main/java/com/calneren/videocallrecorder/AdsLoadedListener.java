/*
 * Callback that loadAppOpenAd invokes once an app open ad has finished loading.
 */
package com.calneren.videocallrecorder;

public interface AdsLoadedListener {
    void onAdsLoaded();
}
