/*
 * Runs the caller settings screen, whose two toggles store whether caller info and reminder
 * notifications are shown. The caller-info value may only stay true while the app can draw
 * overlays and, on devices whose maker is Xiaomi, Redmi or POCO, also passes two app-op checks
 * made through reflection. Turning it on may first request READ_PHONE_STATE (code 111), then opens
 * a permission screen under request code 107: the vendor permission editor on those makers,
 * otherwise the system overlay settings followed by PopUpActivity. onActivityResult,
 * onRequestPermissionsResult, onResume and the dialog's cancel path each re-check permissions,
 * rewrite the stored value and re-sync the toggle.
 */
package com.calneren.videocallrecorder.callerInfo;

import preferences.PreferenceStore;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calneren.videocallrecorder.AppUtils;
import com.calneren.videocallrecorder.BaseActivity;
import com.calneren.videocallrecorder.MiscIds;
import com.calneren.videocallrecorder.ColorIds;
import com.calneren.videocallrecorder.ViewIds;
import com.calneren.videocallrecorder.activities.PopUpActivity;

import app.resources.ContactUtils;

import java.lang.reflect.Method;

public class CallerSettingActivity extends BaseActivity {

    private ImageView closeButton;
    private ToggleButton callerInfoToggle;
    private ToggleButton reminderNotificationToggle;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Set only after the vendor permission editor launches; the next onResume consumes it to
     * recompute the caller-info value from current permissions instead of only clearing it.
     */
    private boolean awaitingPermissionResult = false;
    /**
     * Assigned in the overlay-settings branch of showPermissionDialog and passed to
     * stopWatchingMode when request 107 returns; when an op changes it stops watching and restarts
     * this activity's own intent with new-task and clear-task flags.
     */
    private AppOpsManager.OnOpChangedListener listener;

    /**
     * Calls AppOpsManager's checkOp(int, int, String) by reflection with this process's uid and
     * package. It returns true only for MODE_ALLOWED; any other mode, or any exception from the
     * lookup or invocation, gives false.
     */
    public static boolean isOpAllowed(Context context, int op) {
        final AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            final Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            final int mode = (int) method.invoke(manager, op,
                    android.os.Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true for maker Jio without asking the system; for every other maker the answer is
     * Settings.canDrawOverlays.
     */
    private boolean hasOverlayAccess() {
        if (Build.MANUFACTURER.equalsIgnoreCase("Jio")) {
            return true;
        } else if (canDrawOverlays()) {
            return true;
        } else {
            return false;
        }
    }

    //watch caller info + permission flow
    private void onCallerInfoToggled(CompoundButton buttonview, boolean isChecked) {
        // Turning on never writes true while permissions are missing; the value is written later
        // by the result callbacks once the permission screen returns.
        if (isChecked) {

            if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") || Build.MANUFACTURER.equalsIgnoreCase("Redmi") || Build.MANUFACTURER.equalsIgnoreCase("POCO")) {

                // With all permissions present the value is stored as true at once; a
                // READ_PHONE_STATE request is still made if that permission is missing, but its
                // outcome does not change what is stored here.
                if (hasOverlayAccess() && hasAllPopupPermissions(this)) {
                    if (ContextCompat.checkSelfPermission(CallerSettingActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(CallerSettingActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 111);
                    }
                    PreferenceStore.of(this).put(CallerInfoKeys.callerInfoShowKey, true);
                } else {
                    // When permissions are missing and READ_PHONE_STATE is not granted, only the
                    // phone permission is requested and onRequestPermissionsResult shows the
                    // permission dialog afterwards; otherwise the dialog is shown now.
                    if (ContextCompat.checkSelfPermission(CallerSettingActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(CallerSettingActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 111);
                    } else {
                        showPermissionDialog();
                    }
                }
            } else {
                // Other makers check overlay access alone, with the same phone-permission handling
                // as above.
                if (hasOverlayAccess()) {
                    if (ContextCompat.checkSelfPermission(CallerSettingActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(CallerSettingActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 111);
                    }
                    PreferenceStore.of(this).put(CallerInfoKeys.callerInfoShowKey, true);
                } else {
                    if (ContextCompat.checkSelfPermission(CallerSettingActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(CallerSettingActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 111);
                    } else {
                        showPermissionDialog();
                    }
                }
            }
        } else {
            // Turning off needs no permission and always stores false.
            PreferenceStore.of(this).put(CallerInfoKeys.callerInfoShowKey, false);
        }
    }

    /**
     * Stores the reminder switch as given; onCreate reads it back with a default of true.
     */
    private void onReminderNotificationToggled(CompoundButton buttonview, boolean isChecked) {
        if (isChecked) {
            PreferenceStore.of(this).put(ContactUtils.callerReminderShowKey, true);
        } else {
            PreferenceStore.of(this).put(ContactUtils.callerReminderShowKey, false);
        }
    }

    /**
     * Opens the vendor permission editor for this package with request code 107. The awaiting flag
     * is set only when the launch succeeds, so onResume then re-reads the ops; when it fails the
     * switch is synced as on a cancelled dialog. The dialog is dismissed in both cases.
     */
    private void openPermissionEditor(Dialog dialog, View view) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", getPackageName());
        try {
            startActivityForResult(intent,107);
            awaitingPermissionResult = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            onPermissionDialogCancelled(dialog);
        }
        dialog.dismiss();
    }

    //  Caller Info Setting
    private void onPermissionDialogCancelled(DialogInterface dialogInterface) {
        // Clearing the flag keeps the next onResume from re-enabling caller info from permissions
        // alone.
        awaitingPermissionResult = false;
        // when dismiss popup permission ui
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") || Build.MANUFACTURER.equalsIgnoreCase("Redmi") || Build.MANUFACTURER.equalsIgnoreCase("POCO")) {
            // The value stays true only when overlay and both app ops are allowed and it was
            // already true; otherwise it becomes false. For example, a Xiaomi user who switches it
            // on without the ops and then cancels had no true stored by the toggle handler, so the
            // switch goes back off.
            if (!(hasOverlayAccess() && hasAllPopupPermissions(this)) || !(hasOverlayAccess() && hasAllPopupPermissions(this)) || (PreferenceStore.of(this).getBoolean(CallerInfoKeys.callerInfoShowKey, false) == false)) {
                PreferenceStore.of(this).put(CallerInfoKeys.callerInfoShowKey, false);
            }
        } else {
            // Same rule for other makers, using overlay access alone.
            if (!(hasOverlayAccess()) || !hasOverlayAccess() || !(PreferenceStore.of(this).getBoolean(CallerInfoKeys.callerInfoShowKey, false) == true)) {
                PreferenceStore.of(this).put(CallerInfoKeys.callerInfoShowKey, false);
            }
        }
        // setChecked fires the change listener when the state changes, so switching off here also
        // runs onCallerInfoToggled with false.
        callerInfoToggle.setChecked(PreferenceStore.of(this).getBoolean(CallerInfoKeys.callerInfoShowKey, false));
    }

    public Boolean canDrawOverlays() {
        return Settings.canDrawOverlays(this);
    }

    /**
     * All three must hold. The first comes from hasOverlayAccess, so on Jio it is true, while the
     * two op checks still go through isOpAllowed with codes 24 and 10021; each value is logged
     * under tag MIUI.
     */
    public boolean hasAllPopupPermissions(Context context) {
        boolean mOverlayMode = hasOverlayAccess();
        boolean mOverlayOpMode = isOpAllowed(context,24);
        boolean mBackgroundPopupMode = isOpAllowed(context,10021);
        Log.d("MIUI", "Overlay: " + mOverlayMode + " | OverlayOp: " + mOverlayOpMode + " | BackgroundPopup: " + mBackgroundPopupMode);
        return mOverlayMode && mOverlayOpMode && mBackgroundPopupMode;
    }

    /**
     * Does nothing while the activity is finishing. The maker check here uses equals, so unlike
     * the other checks it is case-sensitive.
     */
    public void showPermissionDialog() {
        Dialog dialog = new Dialog(CallerSettingActivity.this);
        if (!isFinishing()) {
            if ((Build.MANUFACTURER.equals("Xiaomi")) | (Build.MANUFACTURER.equals("Redmi")) | (Build.MANUFACTURER.equals("POCO"))) {
                if (dialog.isShowing()) {
                    return;
                }
                // Window setup comes before setContentView and show, as requestFeature requires;
                // the OK button opens the vendor editor and cancelling the dialog runs
                // onPermissionDialogCancelled.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(MiscIds.dialogCallerOverlayPermission);
                RelativeLayout okButton = dialog.findViewById(ViewIds.dialogOkButton);
                dialog.show();
                okButton.setOnClickListener(v -> openPermissionEditor(dialog, v));
                dialog.setOnCancelListener(dialogInterface -> onPermissionDialogCancelled(dialogInterface));
            } else {
                // Define Listener for AppOps
                AppOpsManager systemService = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                this.listener = new AppOpsManager.OnOpChangedListener() {
                    @Override
                    public void onOpChanged(String op, String packageName) {
                        systemService.stopWatchingMode(this);
                        Intent intent = CallerSettingActivity.this.getIntent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        CallerSettingActivity.this.startActivity(intent);
                    }
                };
                try {
                    // This screen and the vendor editor share request code 107, so
                    // onActivityResult handles both in one branch.
                    startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.fromParts("package", getPackageName(), null)) , 107);

                    // Show popUP Activity after 500ms
                    new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getApplicationContext(), PopUpActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }
                    }, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by the one returned from AppUtils.applyDeviceLanguage
        // before the framework attaches it.
        super.attachBaseContext(AppUtils.applyDeviceLanguage(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes get only the superclass handling. For 107, permissions are re-read,
        // watching stops for the stored listener, and the result becomes the stored value shown by
        // the switch, so a grant turns caller info on and a refusal turns it off.
        if (requestCode == 107) {
            if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") || Build.MANUFACTURER.equalsIgnoreCase("Redmi") || Build.MANUFACTURER.equalsIgnoreCase("POCO")) {
                if (hasOverlayAccess() && hasAllPopupPermissions(this)) {
                    AppOpsManager systemService = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                    systemService.stopWatchingMode(this.listener);
                    PreferenceStore.of(this).put(CallerInfoKeys.callerInfoShowKey, true);
                    callerInfoToggle.setChecked(PreferenceStore.of(this).getBoolean(CallerInfoKeys.callerInfoShowKey, true));
                } else {
                    AppOpsManager systemService = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                    systemService.stopWatchingMode(this.listener);
                    PreferenceStore.of(this).put(CallerInfoKeys.callerInfoShowKey, false);
                    callerInfoToggle.setChecked(PreferenceStore.of(this).getBoolean(CallerInfoKeys.callerInfoShowKey, false));
                }
            } else {
                // Other makers decide on overlay access alone.
                if (hasOverlayAccess()) {
                AppOpsManager systemService = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                systemService.stopWatchingMode(this.listener);
                PreferenceStore.of(this).put(CallerInfoKeys.callerInfoShowKey, true);
                callerInfoToggle.setChecked(PreferenceStore.of(this).getBoolean(CallerInfoKeys.callerInfoShowKey, true));
                } else {
                    AppOpsManager systemService = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                    systemService.stopWatchingMode(this.listener);
                    PreferenceStore.of(this).put(CallerInfoKeys.callerInfoShowKey, false);
                    callerInfoToggle.setChecked(PreferenceStore.of(this).getBoolean(CallerInfoKeys.callerInfoShowKey, false));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MiscIds.activityCallerSetting);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.windowBackground)));
        AppUtils.setStatusBarStyle(this, getResources().getColor(ColorIds.windowBackground), true);

        if (getSupportActionBar() != null) getSupportActionBar().hide();
        // Logs a PageView event with Page set to "Caller Setting" each time the screen is created.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("Page", "Caller Setting");
        firebaseAnalytics.logEvent("PageView", bundle);

        // Initialize UI Components
        closeButton = findViewById(ViewIds.settingCloseButton);
        callerInfoToggle = findViewById(ViewIds.callerInfoToggle);
        reminderNotificationToggle = findViewById(ViewIds.optionToggle);

        // Condition for Caller Info access
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") || Build.MANUFACTURER.equalsIgnoreCase("Redmi") || Build.MANUFACTURER.equalsIgnoreCase("POCO")) {
            if (hasOverlayAccess() && hasAllPopupPermissions(this)) {
            }else {
                PreferenceStore.of(this).put(CallerInfoKeys.callerInfoShowKey, false);
            }
        }else {
            if (hasOverlayAccess()) {
            }else {
                PreferenceStore.of(this).put(CallerInfoKeys.callerInfoShowKey, false);
            }
        }
        // The switches are set before their listeners are attached, so this initial sync does not
        // run the toggle handlers. Caller info defaults to off and reminders to on when nothing is
        // stored.
        callerInfoToggle.setChecked(PreferenceStore.of(this).getBoolean(CallerInfoKeys.callerInfoShowKey, false));
        reminderNotificationToggle.setChecked(PreferenceStore.of(this).getBoolean(ContactUtils.callerReminderShowKey, true));



        // Handle Toggle Button State Change
        callerInfoToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> onCallerInfoToggled(compoundButton, isChecked));
        reminderNotificationToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> onReminderNotificationToggled(compoundButton, isChecked));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 111 with non-empty result arrays is handled, and the grant result itself is
        // not read: the permission dialog follows whenever overlay (and on those makers the op)
        // permissions are still missing, whether or not READ_PHONE_STATE was granted.
        if (requestCode == 111 && permissions.length > 0 && grantResults.length > 0) {
            if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") || Build.MANUFACTURER.equalsIgnoreCase("Redmi") || Build.MANUFACTURER.equalsIgnoreCase("POCO")) {
                if (hasOverlayAccess() && hasAllPopupPermissions(this)) {

                } else {
                    showPermissionDialog();
                }
            } else {
                if (hasOverlayAccess()) {

                }else
                    showPermissionDialog();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Read State For POPUP Permission
        if (awaitingPermissionResult) {
            awaitingPermissionResult = false;
            if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") || Build.MANUFACTURER.equalsIgnoreCase("Redmi") || Build.MANUFACTURER.equalsIgnoreCase("POCO")) {
                if (hasOverlayAccess() && hasAllPopupPermissions(this)) {
                    PreferenceStore.of(this).put(CallerInfoKeys.callerInfoShowKey, true);
                } else {
                    PreferenceStore.of(this).put(CallerInfoKeys.callerInfoShowKey, false);
                }
            } else {
                if (hasOverlayAccess()) {
                    PreferenceStore.of(this).put(CallerInfoKeys.callerInfoShowKey, true);
                }else
                    PreferenceStore.of(this).put(CallerInfoKeys.callerInfoShowKey, false);
            }
        }else {
            // Otherwise the value can only be cleared: if a permission was revoked elsewhere, or
            // it was already false, false is stored, and it is never raised to true here.
            if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") || Build.MANUFACTURER.equalsIgnoreCase("Redmi") || Build.MANUFACTURER.equalsIgnoreCase("POCO")) {
                if (!(hasOverlayAccess() && hasAllPopupPermissions(this)) || (PreferenceStore.of(this).getBoolean(CallerInfoKeys.callerInfoShowKey, false) == false)) {
                    PreferenceStore.of(this).put(CallerInfoKeys.callerInfoShowKey, false);
                }
            } else {
                if (!(hasOverlayAccess()) || !(PreferenceStore.of(this).getBoolean(CallerInfoKeys.callerInfoShowKey, false) == true)) {
                    PreferenceStore.of(this).put(CallerInfoKeys.callerInfoShowKey, false);
                }
            }
        }
        // When this changes the switch its listener runs, so switching it on calls
        // onCallerInfoToggled again.
        callerInfoToggle.setChecked(PreferenceStore.of(this).getBoolean(CallerInfoKeys.callerInfoShowKey, false));
    }
}
