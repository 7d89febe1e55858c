package com.calneren.videocallrecorder;

import android.app.Activity;

import androidx.annotation.Nullable;

import oa.d_2;
import oa.e_2;
import oa.f_2;

public class ConsentManager {


    private final Activity activity;
    private final oa.c_2 consentInformation;

    public interface ConsentCallback {
        void onConsentResult(@Nullable e_2 formError);
    }


    public ConsentManager(Activity activity) {
        this.activity = activity;
        this.consentInformation = f_2.a(activity);
    }


    public boolean canRequestAds() {
        return consentInformation.a();
    }


    /**
     * Both the update failure and the form result end in onConsentResult, which may receive a null
     * error.
     */
    public void requestConsent(ConsentCallback callback) {


        oa.a_2 debugSettings = new oa.a_2.a_3(activity).a();

        d_2 params = new d_2.a_2().b(debugSettings).c(false).a();

        consentInformation.b(activity, params,
                () -> showConsentForm(callback),
                formError -> dispatchConsentResult(callback, formError));
    }


    private void showConsentForm(ConsentCallback callback) {
        // Reached only from the success path of b(); form errors go to the same callback.
        f_2.b(activity, formError -> dispatchFormResult(callback, formError));
    }

    private static void dispatchConsentResult(ConsentCallback callback, e_2 formError) {
        callback.onConsentResult(formError);
    }

    private static void dispatchFormResult(ConsentCallback callback, e_2 formError) {
        callback.onConsentResult(formError);
    }
}
