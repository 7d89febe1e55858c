// Stand-in for the Google UMP consent SDK, which no registry here serves: the update succeeds, no form is required.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation() {
            @Override
            public boolean canRequestAds() {
                // Always true, whatever consent was given; the real SDK answers from the stored
                // consent.
                return true;
            }

            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                    OnConsentInfoUpdateSuccessListener onConsentInfoUpdateSuccessListener,
                    OnConsentInfoUpdateFailureListener onConsentInfoUpdateFailureListener) {
                // Always reports success on the main thread, without any network request or
                // failure path.
                new Handler(Looper.getMainLooper()).post(onConsentInfoUpdateSuccessListener::onConsentInfoUpdateSuccess);
            }
        };
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener) {
        // Calls back at once with no error and shows no form, where the real SDK shows one when
        // consent requires it.
        onConsentFormDismissedListener.onConsentFormDismissed(null);
    }
}
