// Stand-in for the Google Mobile Ads SDK, which no registry here serves: loads never fill.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    public AdSize(int width, int height) {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Height fixed at 50; the real SDK computes it per device.
        return new AdSize(width, 50);
    }
}
