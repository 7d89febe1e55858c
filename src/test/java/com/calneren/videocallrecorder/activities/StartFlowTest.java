/*
 * Robolectric tests for the launch path. It runs from the splash screen and its app-open ad,
 * through the language list and the onboarding screen (phone state first, then the overlay
 * permission), to the main screen. Shadows on AppOpenAd make the ad request either go unanswered
 * or hand back an ad whose show fails on the main looper. The looper is idled or advanced by set
 * amounts so that timeouts and posted callbacks run. Each test reads the next screen from the
 * shadow's queue of started intents, which it drains one entry at a time, so a null after a match
 * means exactly one screen was started.
 */
package com.calneren.videocallrecorder.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calneren.videocallrecorder.AppOpenManager;
import com.calneren.videocallrecorder.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.Locale;

import notification.util.AppConstants;
import preferences.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /** An app-open ad request that is never answered (no network). */
    @Implements(AppOpenAd.class)
    public static class UnansweredAppOpenAd {
        /**
         * The body is empty, so the load callback is never called. The splash can then leave only
         * through its own timeout.
         */
        @Implementation
        protected static void load(Context context, String adUnitId, AdRequest adRequest, AppOpenAd.AppOpenAdLoadCallback loadCallback) {
        }
    }

    /** An app-open ad that fails each time it is shown; the failure comes on the main looper. */
    static class AdThatFailsToShow extends AppOpenAd {
        /**
         * The code under test sets this before calling show, and show reads it when the posted
         * failure runs.
         */
        FullScreenContentCallback callback;
        /**
         * Counts show calls, so a test can prove the ad was shown once and not again.
         */
        int shown;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            shown++;
            // Posting makes the failure arrive after show has returned. A test must idle the main
            // looper to deliver it.
            new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToShowFullScreenContent(new AdError(0, "The ad failed to show.", "com.google.android.gms.ads")));
        }
    }

    /** An app-open ad that loads but then fails to show full screen. */
    @Implements(AppOpenAd.class)
    public static class UnshowableAppOpenAd {
        @Implementation
        protected static void load(Context context, String adUnitId, AdRequest adRequest, AppOpenAd.AppOpenAdLoadCallback loadCallback) {
            // The load succeeds on the next looper turn with a new ad each time, and that ad's
            // show then fails.
            new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new AdThatFailsToShow()));
        }
    }

    private Application app;
    private SharedPreferences prefs;
    /**
     * Saved so that tearDown can restore the JVM default locale, which the language screen
     * changes.
     */
    private Locale locale;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PreferenceStore.instance = null; // an earlier test's application is gone
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        locale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        // The held ad is static. Without this reset, an ad left by one test would still be held in
        // the next.
        AppOpenManager.appOpenAd = null;
        Locale.setDefault(locale);
    }

    private Intent launcherIntent() {
        // Asking the package manager for the launcher intent checks the manifest's launcher entry
        // rather than naming the class directly.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private static void runLooper(long millis) {
        // idleFor advances the main looper's clock and runs everything that falls due within that
        // span. This is how the tests reach delayed posts such as the splash timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String nextScreen(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Each call consumes one queued start. An implicit intent, such as a settings screen, has
        // no component, so it is named by its action instead. Null means nothing more was started.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    private void allowOverlay() {
        // Both the Settings flag and the app-op mode are set, so the overlay reads as allowed
        // through either check.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** Taps Allow on the onboarding screen; the system grants phone state. */
    private void grantPhoneState(MainStartActivity screen) {
        screen.findViewById(R.id.permissionButton).performClick();
        shadowOf(screen).getNextStartedActivity(); // the system's permission prompt
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The result handler is called directly in place of the system's reply. The code 111 must
        // match the request code the screen used, as the onboarding test asserts.
        screen.onRequestPermissionsResult(111, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    private static boolean marked(RecyclerView list, int row) {
        // The row must already be bound, because findViewHolderForAdapterPosition returns null for
        // a row that is not laid out. The tests idle first and look only at early rows.
        return ((RadioButton) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.languageSelected)).isChecked();
    }

    @Test
    public void firstLaunchGoesFromTheSplashToTheLanguageList() {
        Intent launch = launcherIntent();
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        StartActivity splash = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // Setup alone makes the splash the manager's current activity.
        assertSame(splash, AppOpenManager.currentActivity);
        shadowOf(Looper.getMainLooper()).idle(); // the app-open ad fails: no fill
        // With no saved language, the failed ad sends the splash to the language list, and the
        // splash finishes.
        assertEquals(LanguageActivity.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());
        runLooper(5000); // the 4 s timeout was cancelled
        assertNull(nextScreen(splash));
    }

    @Test
    @Config(instrumentedPackages = "com.google.android.gms.ads.appopen", shadows = UnansweredAppOpenAd.class)
    public void secondLaunchWaitsFourSecondsForTheAdThenOpensTheMainScreen() {
        // A saved language makes this a later launch, so the splash aims for the main screen
        // instead of the language list.
        prefs.edit().putString("language", "fr").commit();
        StartActivity splash = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();
        // The ad request is never answered. Nothing starts at 3.9 s, and the main screen starts
        // once the clock reaches 4.0 s, which pins the timeout at 4000 ms.
        runLooper(3900);
        assertNull(nextScreen(splash));
        runLooper(100);
        assertEquals(MainActivity.class.getName(), nextScreen(splash));
    }

    @Test
    public void aHeldAdThatFailsToShowIsDroppedNotRetriedAtTheNextForeground() {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();
        // The splash's own ad attempt is run to its end first, so only the ad placed by hand is in
        // play.
        shadowOf(Looper.getMainLooper()).idle();
        AdThatFailsToShow ad = new AdThatFailsToShow();
        AppOpenManager.appOpenAd = ad;
        // A new manager's onStart stands in for a foreground event without a real process
        // lifecycle.
        AppOpenManager manager = new AppOpenManager();
        manager.onStart(); // the app comes to the foreground
        shadowOf(Looper.getMainLooper()).idle();
        manager.onStart(); // and again
        shadowOf(Looper.getMainLooper()).idle();
        // Two foreground events but only one show. The failure callback clears the held ad, so the
        // second onStart finds nothing to show.
        assertEquals(1, ad.shown);
        assertFalse(AppOpenManager.isAdAvailable());

        boolean[] finished = {false}; // the main screen's path
        // Putting the same ad back and showing it from the splash tests the direct path. The
        // failure must still run the continuation and still clear the ad.
        AppOpenManager.appOpenAd = ad;
        // The one-element array lets the lambda record that the continuation ran.
        AppOpenManager.showAdIfAvailable(splash, () -> finished[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(finished[0]);
        assertFalse(AppOpenManager.isAdAvailable());
    }

    @Test
    @Config(instrumentedPackages = "com.google.android.gms.ads.appopen", shadows = UnshowableAppOpenAd.class)
    public void anAppOpenAdThatCannotShowStillLeavesTheSplash() {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();
        // The load answers on the next turn and the show fails. Within five seconds the splash
        // must still move on to the language list and finish.
        runLooper(5000);
        assertEquals(LanguageActivity.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void continueSavesAndAppliesThePickedLanguageAndOpensOnboardingOnce() {
        LanguageActivity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // One second of looper time lets the list bind its rows before they are inspected.
        runLooper(1000);
        RecyclerView list = screen.findViewById(R.id.languageList);
        // Eight languages are listed, and with nothing saved the first row is marked.
        assertEquals(8, list.getAdapter().getItemCount());
        assertTrue(marked(list, 0));
        View french = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("French", ((TextView) french.findViewById(R.id.languageName)).getText().toString());
        // Tapping the French row at position 2 moves the mark there after the looper runs.
        french.performClick();
        runLooper(100);
        assertTrue(marked(list, 2));

        // Continue saves the code fr, makes it the JVM default locale, starts onboarding and
        // finishes. The second nextScreen returns null, which proves only one screen was started.
        screen.continueButton.performClick();
        assertEquals("fr", prefs.getString("language", ""));
        assertEquals("fr", Locale.getDefault().getLanguage());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainStartActivity.class.getName(), next.getComponent().getClassName());
        assertNull(nextScreen(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fromTheMenuTheSavedRowIsMarkedAndBackKeepsItAndOpensTheMainScreen() {
        // Index 3 is saved with the first-entry flag set. The extra marks the screen as opened
        // from the main screen's menu, which shows the close button.
        PreferenceStore.getInstance(app).putInt("selected_language_index", 3);
        PreferenceStore.getInstance(app).putBoolean(AppConstants.isFirstTimeEnterKey, true);
        Intent intent = new Intent(app, LanguageActivity.class).putExtra("FromMainActivity", true);
        LanguageActivity screen = Robolectric.buildActivity(LanguageActivity.class, intent).setup().get();
        runLooper(1000);
        assertEquals(View.VISIBLE, screen.closeButton.getVisibility());
        assertTrue(marked(screen.findViewById(R.id.languageList), 3));

        // Back writes the code for the saved row, de for index 3, even though no row was tapped.
        // It then opens the main screen and nothing else.
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("de", prefs.getString("language", ""));
        assertEquals(MainActivity.class.getName(), nextScreen(screen));
        assertNull(nextScreen(screen));
    }

    @Test
    public void onboardingAsksPhoneStateThenOverlayWithTheHintThenOpensTheMainScreen() {
        MainStartActivity screen = Robolectric.buildActivity(MainStartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // consent: the update succeeds, no form
        screen.findViewById(R.id.permissionButton).performClick();
        // The shadow records the permission request instead of showing it, so the test reads its
        // code and permissions directly.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(111, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);

        // The permission is granted in the shadow application first, so a later permission check
        // agrees with the result passed to the handler.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        screen.onRequestPermissionsResult(111, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // With phone state granted and the overlay not allowed, the screen opens the overlay
        // settings for this package with request code 107.
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        assertEquals(107, settings.requestCode);
        // The settings start is also queued as a plain start. Draining it leaves the hint as the
        // next entry.
        shadowOf(screen).getNextStartedActivity();

        // The hint screen is started 500 ms later.
        runLooper(500);
        Intent hint = shadowOf(screen).getNextStartedActivity();
        assertEquals(PopUpActivity.class.getName(), hint.getComponent().getClassName());
        // The hint is built from the captured intent. It shows the enable-permissions text and
        // finishes itself within three seconds.
        PopUpActivity popUp = Robolectric.buildActivity(PopUpActivity.class, hint).setup().get();
        assertEquals(app.getString(R.string.enablePermissions), ((TextView) popUp.findViewById(R.id.tvEnableLable)).getText().toString());
        runLooper(3000);
        assertTrue(popUp.isFinishing());

        ShadowSettings.setCanDrawOverlays(true);
        // Once the overlay is allowed, delivering the settings result makes the screen open the
        // main screen and finish.
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), nextScreen(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void phoneStateGrantedWithTheOverlayAllowedOnlyOpensTheMainScreen() {
        // With the overlay already allowed before launch, granting phone state goes straight to
        // the main screen.
        allowOverlay();
        MainStartActivity screen = Robolectric.buildActivity(MainStartActivity.class).setup().get();
        grantPhoneState(screen);
        assertEquals(MainActivity.class.getName(), nextScreen(screen));
        runLooper(500);
        assertNull(nextScreen(screen)); // neither overlay settings nor the hint
        assertTrue(screen.isFinishing());
    }

    @Test
    public void onboardingLeftBeforeTheOverlayResultNoLongerWatchesTheOverlay() {
        // The controller is kept so the activity can be taken through pause, stop and destroy
        // after back is pressed.
        ActivityController<MainStartActivity> controller = Robolectric.buildActivity(MainStartActivity.class).setup();
        MainStartActivity screen = controller.get();
        grantPhoneState(screen);
        screen.getOnBackPressedDispatcher().onBackPressed();
        // Everything that leaving started is drained, so only starts made after the destroy are
        // counted.
        controller.pause().stop().destroy();
        while (nextScreen(screen) != null) ;

        // Allowing the overlay after the destroy must start nothing. This shows the overlay is no
        // longer watched once the screen is gone.
        allowOverlay();
        assertNull(nextScreen(screen));
    }
}
