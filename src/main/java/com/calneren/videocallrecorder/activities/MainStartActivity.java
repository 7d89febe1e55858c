/*
 * Takes the user through the phone-state and overlay permissions before the main screen,
 * requesting ad consent along the way. The permission button asks for READ_PHONE_STATE, and the
 * answer arrives in onRequestPermissionsResult, which renews consent and starts
 * checkOverlayPermission. That method either shows a dialog leading to a vendor permission editor,
 * or opens the system overlay settings while an app-ops watcher held in overlayOpListener
 * relaunches this activity when the setting changes. Results 107 and 108, a cancelled dialog, the
 * back button and onResume with both permissions held all lead to MainActivity.
 */
package com.calneren.videocallrecorder.activities;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.AppOpsManager.OnOpChangedListener;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calneren.videocallrecorder.AppUtils;
import com.calneren.videocallrecorder.BaseActivity;
import com.calneren.videocallrecorder.ConsentManager;
import com.calneren.videocallrecorder.R;
import com.google.android.ump.FormError;

public class MainStartActivity extends BaseActivity {

    LinearLayout permissionContainer;
    TextView titleText;
    RelativeLayout permissionButton;
    ImageView firstIcon;
    ImageView secondIcon;
    LinearLayout contentLayout;
    /**
     * The current app-ops watcher, kept in a field so that onActivityResult and onDestroy can stop
     * the same instance that was registered.
     */
    OnOpChangedListener overlayOpListener;
    SharedPreferences appPrefs;
    SharedPreferences defaultPrefs;
    TextView policyLink;
    /**
     * Replaced on every requestConsent call; onConsentResult reads whichever instance is current.
     */
    private ConsentManager consentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main_start);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.screenBackground)));
        AppUtils.setStatusBarStyle(this, getResources().getColor(R.color.screenBackground), true);

        appPrefs = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        permissionContainer = findViewById(R.id.permissionContainer);
        titleText = findViewById(R.id.titleText);
        permissionButton = findViewById(R.id.permissionButton);
        firstIcon = findViewById(R.id.firstIcon);
        secondIcon = findViewById(R.id.secondIcon);
        contentLayout = findViewById(R.id.contentLayout);
        policyLink = findViewById(R.id.policyLink);

        // Consent is requested as soon as the screen opens, independent of the permissions.
        requestConsent();
        // The u tags make Html.fromHtml render the label underlined like a link; the leading space
        // stays part of the text.
        String linkText = " <u>" + getString(R.string.privacyPolicy) + "</u>";
        policyLink.setText(Html.fromHtml(linkText), TextView.BufferType.SPANNABLE);

        permissionButton.setOnClickListener(this::requestPhoneStatePermission);
        policyLink.setOnClickListener(this::openPolicyLink);

        // Back skips the remaining steps and opens MainActivity instead of leaving the app.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                openMainActivity();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    /**
     * True when the overlay permission is already held, or for one manufacturer string compared
     * ignoring case; either way the overlay step is not shown.
     */
    private boolean shouldSkipOverlayPrompt() {
        return Build.MANUFACTURER.equalsIgnoreCase("Jio") || hasOverlayPermission();
    }

    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Without READ_PHONE_STATE it asks for the permission with request code 111, and the flow
     * continues in onRequestPermissionsResult. With the permission already granted, consent is
     * requested again and the overlay step runs unless shouldSkipOverlayPrompt returns true.
     */
    private void requestPhoneStatePermission(View view) {
        AppUtils.enableAfterShortDelay(view);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 111);
        } else {
            requestConsent();

            if (this.shouldSkipOverlayPrompt()) {
                return;
            }
            checkOverlayPermission();
        }
    }

    /**
     * Opens the privacy policy URL from resources in a browser in its own task; a missing browser
     * and a SecurityException both end in the same toast, leaving the user on this screen.
     */
    private void openPolicyLink(View view) {
        AppUtils.enableAfterShortDelay(view);
        Uri policyUri = Uri.parse(getString(R.string.privacyPolicyUrl));
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, policyUri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(this, getResources().getString(R.string.noBrowserFound), Toast.LENGTH_LONG).show();
        } catch (SecurityException security) {
            Log.e("MainstartActivity", "Failed to open browser", security);
            Toast.makeText(this, getResources().getString(R.string.noBrowserFound), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Callback for the consent request: logs any form error, then logs whether ads may be
     * requested now.
     */
    private void onConsentResult(FormError consentError) {
        if (consentError != null) {
            Log.w("ASD", String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
        }

        Log.d("ASD", consentManager.canRequestAds() ? "Consent Given" : "Consent not Given");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 111 with a non-empty result is handled; an interrupted request can arrive with
        // empty arrays and is ignored.
        if (requestCode == 111 && permissions.length > 0 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestConsent();
            } else {
                shouldShowRequestPermissionRationale(permissions[0]);
            }
            // The overlay step follows both a grant and a denial, so denying phone state does not
            // stop the flow.
            checkOverlayPermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, including the return from a settings screen, so once both
        // permissions are held the user moves straight on.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
            && Settings.canDrawOverlays(this)) {
            openMainActivity();
        }
    }

    /**
     * Cancelling the overlay dialog, by back or by an outside tap, skips the step.
     */
    private void onOverlayDialogCancelled(DialogInterface dialog) {
        openMainActivity();
    }

    /**
     * Opens a vendor permission editor by explicit component, passing this package as
     * extra_pkgname; the result arrives with code 108. If that component is absent, the exception
     * is only printed. The dialog is dismissed either way, leaving this screen shown.
     */
    private void openMiuiPermissionEditor(Dialog dialog, View view) {
        Intent i = new Intent("miui.intent.action.APP_PERM_EDITOR");
        i.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        i.putExtra("extra_pkgname", this.getPackageName());
        try {
            startActivityForResult(i, 108);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    /**
     * Builds a fresh ConsentManager on each call and starts its request, logging when
     * canRequestAds already returns true at this point.
     */
    private void requestConsent() {
        consentManager = new ConsentManager(this);
        consentManager.requestConsent(this::onConsentResult);

        if (consentManager.canRequestAds()) {
            Log.d("ASD", "Already Consent Given");
        }
    }

    /**
     * Boxed wrapper around Settings.canDrawOverlays, used by shouldSkipOverlayPrompt.
     */
    public Boolean hasOverlayPermission() {
        return Settings.canDrawOverlays(this);
    }

    /**
     * Does anything only while the activity is not finishing. For three manufacturer names,
     * compared exactly, a custom dialog offers the vendor editor. Elsewhere, app ops and
     * Settings.canDrawOverlays decide whether to move on at once or to open the system overlay
     * settings for this package.
     */
    public void checkOverlayPermission() {

        final Dialog dialog = new Dialog(this);
        if (!isFinishing()) {
            final String manufacturer = Build.MANUFACTURER;
            // MIUI devices need their own permission editor for overlays
            if (manufacturer.equals("Xiaomi") | manufacturer.equals("Redmi") | manufacturer.equals("POCO")) {
                if (dialog.isShowing()) {
                    return;
                }
                // Window setup comes before setContentView because requestFeature throws once
                // content is set; the transparent background lets the layout's own shape show.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.overlay_permission_dialog);

                RelativeLayout okButton = dialog.findViewById(R.id.dialogOkButton);
                dialog.show();
                dialog.setOnCancelListener(this::onOverlayDialogCancelled);
                okButton.setOnClickListener(view -> openMiuiPermissionEditor(dialog, view));
            } else {
                final AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);

                // If the overlay is already allowed this goes straight to MainActivity, without the
                // watcher and settings launch below.
                if (appOpsManager.checkOpNoThrow("android:system_alert_window", android.os.Process.myUid(), getPackageName()) == AppOpsManager.MODE_ALLOWED) {
                    if (Settings.canDrawOverlays(this)) {
                        openMainActivity();
                        return;
                    }
                }
                // When the overlay setting changes, watching stops and this activity's own intent
                // is relaunched as a fresh task. On realme this instance is not finished first.
                // A watcher from an earlier check is stopped before the field is overwritten.
                appOpsManager.stopWatchingMode(overlayOpListener);
                overlayOpListener = new OnOpChangedListener() {
                    @Override
                    public void onOpChanged(String op, String packageName) {
                        appOpsManager.stopWatchingMode(this);
                        // Relaunches with this activity's own intent; clearing the task leaves the
                        // new instance alone, and its onResume moves on to MainActivity when both
                        // permissions are now held.
                        Intent intent = getIntent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        if (!Build.MANUFACTURER.equals("realme")) {
                            finish();
                        }
                        // Together with FLAG_ACTIVITY_NO_ANIMATION, this makes the restart appear
                        // without a transition.
                        overridePendingTransition(0, 0);
                        startActivity(intent);
                    }
                };
                appOpsManager.startWatchingMode("android:system_alert_window", this.getPackageName(), overlayOpListener);
                try {
                    // Opens the overlay settings page for this package; the result comes back with
                    // code 107.
                    startActivityForResult(
                            new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.fromParts("package", this.getPackageName(), null)
                            ), 107);
                    // After 500 ms PopUpActivity is started over the settings page; SINGLE_TOP
                    // stops a repeat start from stacking a second copy when one is already on top.
                    new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent newIntent = new Intent(getApplicationContext(), PopUpActivity.class);
                            newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(newIntent);
                        }
                    }, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Without an overlay settings screen the step is skipped, as when the dialog
                    // is cancelled.
                    openMainActivity();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes lead to MainActivity and then finish; 107 also stops the app-ops
        // watcher, so no relaunch happens after leaving. Any other code returns early and leaves
        // this screen open.
        switch (requestCode) {
            case 107:
                openMainActivity();
                final AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                appOpsManager.stopWatchingMode(overlayOpListener);
                break;
            case 108:
                openMainActivity();
                break;
            default:
                return;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A watcher still registered would keep this finished screen and relaunch it later.
        ((AppOpsManager) getSystemService(Context.APP_OPS_SERVICE)).stopWatchingMode(overlayOpListener);
    }
}
