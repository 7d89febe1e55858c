package common;

import android.view.View;

import app.resources.ContactUtils;

public abstract class ViewUtils {

    /** Blocks double taps: the view is disabled for a second. */
    public static void disableViewBriefly(View view) {
        ContactUtils.disableViewBriefly(view);
    }
}
