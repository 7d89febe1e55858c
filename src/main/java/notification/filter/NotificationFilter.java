/*
 * Declares two callback-driven checks on a JSON payload, one also given an Activity, each
 * returning an untyped Object.
 */
package notification.filter;

import android.app.Activity;

import fi.FilterCallback;

import org.json.JSONObject;

public interface NotificationFilter {
    Object canOpenNotification(Activity activity, JSONObject jSONObject, FilterCallback filterCallback);

    Object canReceiveNotification(JSONObject jSONObject, FilterCallback filterCallback);
}
