/*
 * Holds everything one ad load needs so the load can run later as a Runnable. run creates a y50
 * for the stored context and ad unit id, then passes it the request's data together with the
 * callback. An IllegalStateException thrown there is caught and handed to nd0 with the label
 * "InterstitialAd.load" rather than escaping run.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.nd0;
import com.google.android.gms.internal.ads.y50;

import adsdk.LoadRequest;

public final class AdLoadTask implements Runnable {
    public final Context context;
    public final String adUnitId;
    public final LoadRequest request;
    public final AdLoadCallback callback;

    public AdLoadTask(Context context, String adUnitId, LoadRequest request, AdLoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            y50 ad = new y50(context, adUnitId);
            ad.f(request.getData(), callback);
        } catch (IllegalStateException e) {
            nd0.c(context).a(e, "InterstitialAd.load");
        }
    }
}
