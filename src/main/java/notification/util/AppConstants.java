/*
 * Process-wide mutable settings: a flag, six counters, unset string slots, key strings and two
 * toast helpers. Every field is static, so all callers share one copy.
 */
package notification.util;

import android.content.Context;
import android.widget.Toast;

public abstract class AppConstants {
    public static boolean isActive = false;
    /**
     * The counters start at 1, not 0, and nothing in this class changes them.
     */
    public static long primaryCounter = 1;
    public static long secondaryCounter = 1;
    public static long tertiaryCounter = 1;
    public static long quaternaryCounter = 1;
    public static long quinaryCounter = 1;
    public static long senaryCounter = 1;
    /**
     * These strings and the ad unit ids below stay null until some caller assigns them, so readers
     * must handle null.
     */
    public static String valueB;
    public static String valueC;
    public static String valueD;
    public static String valueE;
    public static String valueF;
    public static String valueG;
    public static String valueH;
    public static String valueI;
    public static String appOpenAdUnitId;
    public static String nativeAdUnitId;
    public static String bannerAdUnitId;
    public static String interstitialAdId;
    /**
     * Starts as the empty string rather than null, unlike the slots above.
     */
    public static String feedbackEmail = "";
    /**
     * Defaults to 0 until assigned.
     */
    public static int appOpenAdFlag;
    /**
     * These key strings are non-final, so a reassignment changes the key seen by every later
     * reader.
     */
    public static String fromNotificationKey = "fromNotification";
    public static String showMakeSurePopupKey = "showMakeSurePopup";
    public static String isFirstTimeHowToShowKey = "isFirstTimeHowToShow";
    public static String isFirstTimeEnterKey = "isFirstTimeEnter";
    public static String isCallerFeatureScreenKey = "isCallerFeatureScreen";
    public static String callerAdTypeKey = "CallerAdType";
    public static String callerNetworkKey = "CallerNetwork";
    public static String videoListKey = "video_list";
    public static String isPopupShowedKey = "isPopupShowed";
    public static String isOverlayDialogShowingKey = "isOverlayDialogShowing";
    public static String isShowBatteryOptimizeKey = "isShowBatteryOptimize";
    public static String isFirstTimeAskReadPermissionKey = "isFirstTimeAskReadPermission";
    public static String emptyValue = "";

    /**
     * Uses the long duration. Like the short variant, it must run on a thread with a Looper, such
     * as the main thread, or creating the Toast fails.
     */
    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
