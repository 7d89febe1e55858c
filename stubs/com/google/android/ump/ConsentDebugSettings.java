// Stand-in for the Google UMP consent SDK, which no registry here serves: the update succeeds, no form is required.
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {

    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * Gives empty settings, unlike the real builder, which can carry debug options.
         */
        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
