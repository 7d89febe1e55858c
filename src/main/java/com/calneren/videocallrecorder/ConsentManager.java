/*
 * Runs the UMP consent flow for one activity. requestConsent refreshes the consent info and then
 * shows the form only if it is required. The ConsentCallback is told once: with null on success,
 * or with the FormError from either step. canRequestAds reads the stored consent state at any
 * time.
 */
package com.calneren.videocallrecorder;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentManager {


    private final Activity activity;
    private final ConsentInformation consentInformation;

    public interface ConsentCallback {
        void onConsentResult(@Nullable FormError formError);
    }


    public ConsentManager(Activity activity) {
        this.activity = activity;
        this.consentInformation = UserMessagingPlatform.getConsentInformation(activity);
    }


    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }


    public void requestConsent(ConsentCallback callback) {


        // The debug settings carry no test device ids or forced geography.
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity).build();

        // Marks requests as not for users under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setConsentDebugSettings(debugSettings).setTagForUnderAgeOfConsent(false).build();

        // Exactly one of the two lambdas runs. Success continues to the form, and failure reports
        // straight to the callback.
        consentInformation.requestConsentInfoUpdate(activity, params,
                () -> showConsentForm(callback),
                formError -> dispatchConsentResult(callback, formError));
    }


    private void showConsentForm(ConsentCallback callback) {
        // Reached only from the success path of requestConsentInfoUpdate; form errors go to the same callback.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> dispatchFormResult(callback, formError));
    }

    private static void dispatchConsentResult(ConsentCallback callback, FormError formError) {
        callback.onConsentResult(formError);
    }

    private static void dispatchFormResult(ConsentCallback callback, FormError formError) {
        callback.onConsentResult(formError);
    }
}
