// Stand-in for the Google UMP consent SDK, which no registry here serves: the update succeeds, no form is required.
package com.google.android.ump;

/**
 * Declares no show method, unlike the real ConsentForm.
 */
public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
