// Stand-in for the Google UMP consent SDK, which no registry here serves: the update succeeds, no form is required.
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {
        /**
         * These setters ignore their arguments, so the built parameters carry nothing.
         */
        public Builder setConsentDebugSettings(ConsentDebugSettings consentDebugSettings) {
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
