package common;

import android.view.View;

import app.resources.ContactUtils;

public abstract class ViewUtils {

    public static void disableViewBriefly(View view) {
        ContactUtils.disableViewBriefly(view);
    }
}
