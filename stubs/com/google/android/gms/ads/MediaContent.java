// Stand-in for the Google Mobile Ads SDK, which no registry here serves: loads never fill.
package com.google.android.gms.ads;

public interface MediaContent {
    float getAspectRatio();
}
