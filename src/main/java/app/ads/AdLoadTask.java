package app.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.nd0;
import com.google.android.gms.internal.ads.y50;

import adsdk.LoadRequest;

/**
 * One ad load with fixed inputs, packaged as a Runnable so it can be posted to another thread.
 */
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
        Context context_ = context;
        String adUnitId_ = adUnitId;
        LoadRequest request_ = request;
        AdLoadCallback callback_ = callback;
        try {
            y50 ad_ = new y50(context_, adUnitId_);
            ad_.f(request_.getData(), callback_);
        } catch (IllegalStateException e) {
            nd0.c(context_).a(e, "InterstitialAd.load");
        }
    }
}
