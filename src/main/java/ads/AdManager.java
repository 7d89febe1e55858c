package ads;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;

/**
 * Starts the Mobile Ads SDK from the screen that shows the ads, before its banner and exit ad load.
 */
public class AdManager {

    public static void init(Activity activity) {
        MobileAds.initialize(activity, initializationStatus -> {
        });
    }
}
