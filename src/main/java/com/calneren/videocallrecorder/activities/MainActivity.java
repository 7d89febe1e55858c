/*
 * Runs the home screen of a screen-recording app: it gathers runtime and overlay permissions,
 * starts and stops recordings, and lists the videos found in the output folder. Start requests
 * come from the start card, from a local broadcast, or from a relaunch intent, and all of them
 * reach VideoRecorder.startRecording or an explicit "Start" broadcast to NotificationReceiver.
 * Permission and activity results come back through onRequestPermissionsResult and
 * onActivityResult, which pick a small handler method by request code. Many fields are static and
 * are read by the static helpers getRecordPermission and sendStartBroadcast; getRecordPermission
 * works through currentActivity, so onCreate must assign that field first. FileLoader scans the
 * folder on a single background thread, caches the result in allFiles on the UI thread, stores it
 * as JSON through FileModelTypeAdapter and then hands it to RecordingsAdapter.
 */
package com.calneren.videocallrecorder.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.RecoverableSecurityException;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.calneren.videocallrecorder.AppOpenManager;
import com.calneren.videocallrecorder.AppUtils;
import com.calneren.videocallrecorder.BaseActivity;
import com.calneren.videocallrecorder.BaseApplication;
import com.calneren.videocallrecorder.FileModel;
import com.calneren.videocallrecorder.HBrecorder.NotificationReceiver;
import com.calneren.videocallrecorder.HBrecorder.ScreenRecordService;
import com.calneren.videocallrecorder.R;
import com.calneren.videocallrecorder.callerInfo.CallerInfoKeys;
import com.calneren.videocallrecorder.callerInfo.work_scheduler.CallJobSchedulerService;
import com.calneren.videocallrecorder.callerInfo.work_scheduler.CallStatsReceiver;

import app.recordings.RecordingsAdapter;

import ads.AdManager;

import notification.util.AppConstants;

import files.FileUtils;

import overlay.FloatingButton;

import preferences.PreferenceStore;

import recorder.RecordListener;
import recorder.VideoRecorder;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MainActivity extends BaseActivity implements RecordingsAdapter.FileActionListener, Serializable {

    /**
     * Set to the live activity in onCreate and cleared in onDestroy; onActivityResult uses it as
     * the Toast context when a picked video has no file path.
     */
    public static MainActivity instance;
    public static Intent projectionIntent; // Holds the intent for the projection request result.
    /**
     * True only between onResume and onPause, so it reports whether this screen is in the
     * foreground.
     */
    public static boolean resumed;
    /**
     * Together with stopCard this is the start/stop toggle: hudReceiver, sendStartBroadcast,
     * onStopClick and onCreate each make one of the two visible and hide the other. Both fields
     * are static, so sendStartBroadcast can be called before onCreate has set them, which is why
     * it checks them for null.
     */
    public static CardView startCard;
    public static CardView stopCard;
    public static LinearLayout emptyLayout;
    /**
     * Static, so the floating button outlives a recreated activity. showFloatingButton,
     * showFloatingIfAllowed and onCreate build a new FloatingButton only when this is null, and
     * otherwise reuse the existing one.
     */
    public static FloatingButton overlayButton;
    /**
     * getRecordPermission is static and calls startActivityForResult and startActivity through
     * this field, so it must point at a live MainActivity. onCreate assigns it, and the
     * Start_Action branch of actionReceiver assigns it again.
     */
    public static MainActivity currentActivity;
    /**
     * Written by getRecordPermission from its audio argument each time that method is called.
     */
    public static boolean recordAudio;
    /**
     * Set true when screen-capture consent comes back RESULT_OK in onActivityResult, and false on
     * denial or on Exit_Action.
     */
    public static boolean projectionGranted;
    public static boolean idle = true;
    /**
     * Reset to true in onCreate and set to false whenever a start broadcast is sent. onResume
     * rescans the recordings only while it is true, so no rescan runs on resume once a start has
     * been sent.
     */
    public static boolean readyToRecord = true;
    /**
     * True only between onStart and onStop.
     */
    static boolean started;
    ProgressBar loadingBar;
    NativeAd exitAd;
    private Dialog batteryDialog;
    Context appContext;
    Dialog storageDialog;
    TextView countText;
    TextView secondaryText;
    public Dialog overlayDialog;
    SharedPreferences prefs;
    public Dialog permissionDialog;
    SharedPreferences.Editor prefsEditor;
    String[] allPermissions;
    public String[] audioPermissions;
    String[] storagePermissions;
    FirebaseAnalytics analytics;
    LinearLayout adContainer;
    ConstraintLayout permissionLayout;
    TextView permissionButton;
    private AdView adView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Read from the fromNotificationKey extra. When it is true, onCreate sends the start broadcast
     * and finishes at once instead of staying on screen.
     */
    private boolean finishAfterLaunch;
    /**
     * Debounce timestamp shared by the start card, the Start_Action broadcast and
     * onRecordPermissionResult. A start taken at 10 000 ms elapsed realtime blocks any of these
     * paths until 11 500 ms, so a second tap at 11 000 ms (gap 1 000 < 1 500) returns early.
     */
    private long mLastClickTime;
    View adPlaceholder;
    public FileLoader fileLoader;
    /**
     * Holds the last RecoverableSecurityException from deleteFileUri on API 29, so
     * deleteSelectedFiles can launch its user action once for the whole batch;
     * onDeleteRequestResult clears it.
     */
    public Exception deleteException;
    AppUpdateManager appUpdateManager;
    AppOpsManager.OnOpChangedListener opListener;
    public VideoRecorder screenRecorder;
    public ImageView menuButton;
    public ImageView deleteButton;
    public ImageView selectAllButton;
    /**
     * Ends up as the last selected item that deleteSelectedFiles tried to delete. If the user
     * declines the system delete prompt, onDeleteRequestResult removes this item from the adapter
     * selection.
     */
    public FileModel pendingFile;
    /**
     * Select-all state that onSelectAllClick decides and passes to setSelectionMode;
     * clearSelection and onRefresh reset it to false.
     */
    public boolean allSelected;
    RecyclerView fileList;
    File outputDir;
    RecordingsAdapter fileAdapter;
    ProgressDialog progressDialog;
    ProgressDialog loadingDialog;
    /**
     * Guards loadFiles against overlapping scans. It is set in loadFiles and cleared on the
     * executor thread in saveAndDisplay.
     */
    public boolean isLoading = false;
    /**
     * Tag for this activity's log lines; the empty-string prefix just turns the expression into a
     * String concatenation.
     */
    final String logTag = "" + getClass().getSimpleName();
    // Permission request codes
    final int requestCodeFeatures = 20;
    /**
     * Routed to onOverlayPermissionResult. The same value 1 serves as the screen-capture request
     * code in onActivityResult; permission results and activity results arrive through different
     * callbacks, so the two uses do not meet.
     */
    final int requestCodeRecord = 1;
    /**
     * Its value 10 also appears as a literal: the start paths pass it to requestPermissions, and
     * onActivityResult treats request code 10 as the return from overlay settings. The switch in
     * onRequestPermissionsResult has no case for 10, so such permission results go to the default
     * branch and super.
     */
    final int requestCodeMicrophone = 10;
    /**
     * Results come back to onRecordPermissionResult, which goes on with the recording start when
     * RECORD_AUDIO is granted.
     */
    final int requestCodeAudio = 121;
    /**
     * Results come back to onStoragePermissionResult; every storage request in this class, whether
     * from a dialog, a button or a result handler, uses this code.
     */
    final int requestCodeStorage = 122;
    /**
     * Results come back to onStorageAudioResult, which chains a RECORD_AUDIO request when the
     * first result was granted.
     */
    final int requestCodeStorageAudio = 125;
    /**
     * Used both for POST_NOTIFICATIONS on its own and for the combined READ_MEDIA_VIDEO plus
     * POST_NOTIFICATIONS request built in checkAndRequestPermissions and onActivityResult.
     */
    private final int requestCodeNotification = 14;
    /**
     * Registered in onCreate for the local "UpdateMainButton" action. The Exit_Action branch and
     * onRecordError send that action with false, and this receiver flips the start/stop cards to
     * match.
     */
    private final BroadcastReceiver hudReceiver =
            new BroadcastReceiver() {
                // A missing "RecordingStarted" extra reads as false, so any "UpdateMainButton"
                // intent without it shows the start card.
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getBooleanExtra("RecordingStarted", false)) {
                        startCard.setVisibility(View.GONE);
                        stopCard.setVisibility(View.VISIBLE);
                    } else {
                        stopCard.setVisibility(View.GONE);
                        startCard.setVisibility(View.VISIBLE);
                    }
                }
            };
    /**
     * Launches LanguageActivity from the language menu item; onLanguageResult recreates the
     * activity only when that screen returns RESULT_OK.
     */
    private final ActivityResultLauncher<Intent> startActivityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onLanguageResult
    );
    private final String code342 = "342";
    /**
     * In-memory copy of the last scan result. cacheFiles refills it on the UI thread;
     * clearSelection and onRefresh clear its check flags, and onSelectAllClick compares its size
     * with the adapter selection.
     */
    ArrayList<FileModel> allFiles = new ArrayList<>();
    /**
     * URIs whose MediaStore delete was refused on API 30+. deleteSelectedFiles turns the whole
     * list into one createDeleteRequest prompt, and onDeleteRequestResult clears it afterwards.
     */
    ArrayList<Uri> pendingDeletes = new ArrayList<>();
    /**
     * Shows the system delete or recoverable-security prompt built in deleteSelectedFiles; its
     * result goes to onDeleteRequestResult.
     */
    private final ActivityResultLauncher<IntentSenderRequest> deleteRequestLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(),
            this::onDeleteRequestResult
    );
    boolean showMenuOnStart = true;
    /**
     * loadAds runs on every global layout pass of the ad container, and this flag makes the banner
     * and exit ads load only on the first pass.
     */
    private boolean isAdLayoutLoaded = false;
    /**
     * Set by every start path before consent is asked. onActivityResult checks it after consent:
     * when it is still false, the start broadcast is sent and the remaining result handling is
     * skipped.
     */
    private boolean startRequested = false;
    /**
     * Counts deleteFileUri calls for logging only; deleteSelectedFiles resets it to 1 after each
     * batch.
     */
    private int deleteCount = 1;
    /**
     * Reloaded from showMakeSurePopupKey both in onCreate and right before the consent result is
     * handled, so the one-time "make sure" dialog follows the stored preference.
     */
    private boolean showFirstDialog = true;
    /**
     * Read from isFirstTimeHowToShowKey, defaulting to true. On the first run
     * checkAndRequestPermissions shows the how-to dialog instead of asking for permissions, and it
     * stores false so later launches skip the dialog.
     */
    private boolean firstRun = true;
    /**
     * Registered in onCreate for NotificationReceiver.switchButtonAction. The "action" string
     * extra picks one of three branches: start a recording, show a stop hint, or tear the
     * recording setup down.
     */
    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                currentActivity = MainActivity.this;
                String action = intent.getStringExtra("action");
                Log.d("Data", "Action receiver in r1 : " + action);
                if (action.equals("Start_Action")) {
                    // The start only goes ahead while the shared recorder reports status -1; any
                    // other status shows the recording_permission_denied toast instead.
                    if (BaseApplication.videoRecorder.getStatus() != -1) {
                        Toast.makeText(MainActivity.this, R.string.recording_permission_denied, Toast.LENGTH_SHORT).show();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("Button", "Start Recording");
                        analytics.logEvent("Home", bundle);
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1500L) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        idle = false;
                        clearSelection();
                        // The notification request is fired without waiting for its answer; the
                        // start carries on in the same call.
                        if (AppUtils.needsNotificationPermission(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, requestCodeNotification);
                        }
                        startRequested = true;
                        // If audio or storage is missing, both are requested with the literal code
                        // 10 and the start stops here, so the user has to trigger the start again
                        // after granting.
                        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                                || !AppUtils.hasStoragePermission(context)) {
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.RECORD_AUDIO,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                            return;
                        }
                        // Output folder, recorder settings, then start: applyRecorderSettings must
                        // run before startRecording for the chosen size, bitrate and encoder to
                        // take effect.
                        initOutputDir();
                        applyRecorderSettings();
                        // Reuses the static projectionIntent with RESULT_OK instead of asking for
                        // new screen-capture consent.
                        screenRecorder.startRecording(projectionIntent, RESULT_OK, MainActivity.this);
                        readyToRecord = false;
                        sendStartBroadcast(MainActivity.this);
                    }
                } else if (action.equals("Stop_Action")) {
                    // Stop_Action only shows a hint; this receiver does not stop anything itself.
                    AppConstants.showShortToast(context, context.getString(R.string.stop_recording_hint));
                } else if (action.equals("Exit_Action")) {
                    // Tears down in this order: clear projectionGranted, hide the floating button,
                    // tell the overlay and the start/stop cards that recording stopped, then stop
                    // ScreenRecordService.
                    System.gc();
                    projectionGranted = false;
                    idle = false;
                    Intent hideIntent = new Intent("HideFloatingButton");
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(hideIntent);
                    Intent overlayIntent = new Intent("UpdateOverlayIcon");
                    // The overlay receiver gets "RecordingStarted" as the String "Stop", while the
                    // main-button intent below carries a boolean false; the two receivers read
                    // different extra types under the same key.
                    overlayIntent.putExtra("RecordingStarted", "Stop");
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(overlayIntent);
                    Log.d("ButtonOverlay", "MainActivity r1 EXIT_ACTION : Stop");
                    Intent mainButtonIntent = new Intent("UpdateMainButton");
                    mainButtonIntent.putExtra("RecordingStarted", false);
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(mainButtonIntent);
                    Intent service = new Intent(context, ScreenRecordService.class);
                    stopService(service);
                }
            }
        }
    };
    /**
     * Registered in checkAppUpdate and unregistered in onDestroy. Once a flexible update finishes
     * downloading, it brings up the install prompt dialog.
     */
    InstallStateUpdatedListener installListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState state) {
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                showUpdateCompleteDialog();
            }
        }
    };
    /**
     * Returns from the overlay settings screen launched by watchOverlayPermission. Whatever the
     * result, it stops watching with opListener, so later op changes no longer restart the
     * activity.
     */
    ActivityResultLauncher<Intent> overlayLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> ((AppOpsManager) getSystemService(Context.APP_OPS_SERVICE)).stopWatchingMode(opListener)
    );

    /**
     * Creates the update manager and registers installListener before the info task resolves. A
     * flexible update flow with request code 437 starts only when an update is available and the
     * flexible type is allowed; a failure to send the intent is only printed.
     */
    private void checkAppUpdate() {

        appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateManager.registerListener(installListener);

        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo result) {
                Log.d("ASD", "Update--is");
                if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && result.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    Log.d("ASD", "Update--is available");
                    try {
                        appUpdateManager.startUpdateFlowForResult(result, AppUpdateType.FLEXIBLE, MainActivity.this, 437);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Full-screen dialog built on appContext, so it must not be shown before onCreate assigns that
     * field. Only the proceed button starts watchOverlayPermission; close and skip just dismiss
     * the dialog.
     */
    private void showOverlayPermissionDialog() {
        Dialog dialog = new Dialog(appContext, R.style.FullScreenDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        View decorView = window.getDecorView();
        window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        // ORs the light-status-bar flag into the existing flags so the other system UI flags stay
        // as they are.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        dialog.setContentView(R.layout.dialog_overlay_permission);
        RelativeLayout proceedButton = dialog.findViewById(R.id.btn_overlay_proceed);
        ImageView cancelButton = dialog.findViewById(R.id.iv_overlay_close);
        TextView skipButton = dialog.findViewById(R.id.tv_overlay_skip);
        proceedButton.setOnClickListener(view -> confirmOverlayPermission(dialog, view));
        cancelButton.setOnClickListener(view -> dismissOverlayPermissionDialog(dialog, view));
        skipButton.setOnClickListener(view -> skipOverlayPermissionDialog(dialog, view));
        dialog.show();
    }

    /**
     * Recreating runs attachBaseContext again, so the language picked in LanguageActivity is
     * applied through AppUtils.applyDeviceLanguage.
     */
    private void onLanguageResult(ActivityResult result) {
        if (result == null || result.getResultCode() != RESULT_OK) return;
        recreate();
    }

    /**
     * Posted with zero delay from onMenuItemSelected, so it runs after clearSelection has finished
     * in the same click, and it also hides the count text, which clearSelection does not.
     */
    private void hideSelectionViews() {
        deleteButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
        countText.setVisibility(View.GONE);
    }

    /**
     * Dismissing triggers the dismiss listener set in showHowToUseDialog, and that listener is
     * where the first permission request of the first run happens.
     */
    private static void dismissHowToDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Starts the op watcher before dismissing, so the listener is registered by the time the
     * settings screen opens.
     */
    private void confirmOverlayPermission(Dialog dialog, View view) {
        watchOverlayPermission();
        dialog.dismiss();
    }

    private static void dismissMakeSureDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private static void cancelDeleteDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private static void skipOverlayPermissionDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Outside taps do not close the dialog. Confirm sends
     * ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS for this package and closes the dialog without
     * waiting for the answer.
     */
    private void showBatteryDialog() {
        batteryDialog = new Dialog(this);
        batteryDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        batteryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        batteryDialog.setContentView(R.layout.dialog_battery_optimization);
        batteryDialog.setCanceledOnTouchOutside(false);
        TextView cancel = batteryDialog.findViewById(R.id.btn_cancel);
        TextView submit = batteryDialog.findViewById(R.id.btn_confirm);
        cancel.setOnClickListener(v -> dismissBatteryDialog(v));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                batteryDialog.dismiss();

            }
        });
        batteryDialog.show();
    }

    /**
     * The dialog is shown before its buttons are wired, which still works because clicks only
     * arrive later. Complete asks the update manager to install the downloaded flexible update;
     * close only dismisses.
     */
    private void showUpdateCompleteDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_update_complete);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        TextView completeButton = dialog.findViewById(R.id.btn_complete_update);
        ImageView cancelIcon = dialog.findViewById(R.id.iv_update_close);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appUpdateManager.completeUpdate();
                dialog.dismiss();
            }
        });
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void dismissBatteryDialog(View view) {
        batteryDialog.dismiss();
    }

    /**
     * READ_PHONE_STATE comes first, with request code 201; that result comes back at the end of
     * onRequestPermissionsResult, which repeats the overlay check below. When the permission is
     * already held, the check runs here at once.
     */
    private void onAllowOverlayClick(View view) {
        AppUtils.animateClick(view);
        overlayDialog.dismiss();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 201);
        } else {
            String manufacturer = Build.MANUFACTURER;
            boolean isMiui = manufacturer.equalsIgnoreCase("Xiaomi") || manufacturer.equalsIgnoreCase("Redmi") || manufacturer.equalsIgnoreCase("POCO");
            // For the three manufacturer names matched just above, both checkSpecialPermissions
            // and isMiuiPermissionGranted must pass; for every other device only
            // checkSpecialPermissions must. Failing opens showOverlayPermissionDialogOnly.
            if (isMiui ? !checkSpecialPermissions() || !isMiuiPermissionGranted(this) : !checkSpecialPermissions()) {
                showOverlayPermissionDialogOnly();
            }
        }
    }

    private void dismissOverlayDialog(View view) {
        overlayDialog.dismiss();
    }

    /**
     * Builds the overlay dialog without showing it; showOverlayDialogIfNeeded decides when to show
     * it. The width is 90 % of the screen, so a 1 080 px wide display gives 972 px. Each call
     * replaces overlayDialog with a new instance.
     */
    public void showOverlayDialog() {
        overlayDialog = new Dialog(this);
        overlayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        overlayDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        overlayDialog.setContentView(R.layout.dialog_overlay);

        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        if (overlayDialog.getWindow() != null)
            overlayDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView allow = overlayDialog.findViewById(R.id.btn_allow_overlay);
        ImageView cancel = overlayDialog.findViewById(R.id.iv_overlay_dialog_close);
        allow.setOnClickListener(view -> onAllowOverlayClick(view));
        cancel.setOnClickListener(view -> dismissOverlayDialog(view));
        // Closing the dialog by any route, such as back, performs a click on the close icon, which
        // calls dismissOverlayDialog again on the already-closing dialog.
        overlayDialog.setOnDismissListener(dialog -> clickOnDismiss(cancel, dialog));
        overlayDialog.setCancelable(true);
        overlayDialog.setCanceledOnTouchOutside(false);
    }

    private static void clickOnDismiss(ImageView cancel, DialogInterface di) {
        cancel.performClick();
    }

    /**
     * The isFinishing check comes after the Dialog is constructed, so a finishing activity returns
     * before anything is shown. For the three matched manufacturer names a dialog offers the
     * device permission editor; every other device goes straight to the system overlay settings.
     */
    public void showOverlayPermissionDialogOnly() {

        Dialog miuiDialog = new Dialog(this);

        if (isFinishing()) return;

        String manufacturer = android.os.Build.MANUFACTURER;

        if (manufacturer.equalsIgnoreCase("Xiaomi") || manufacturer.equalsIgnoreCase("Redmi") || manufacturer.equalsIgnoreCase("POCO")) {
            if (miuiDialog.isShowing()) return;
            miuiDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            miuiDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            miuiDialog.setContentView(R.layout.dialog_miui_permission);
            RelativeLayout allowButton = miuiDialog.findViewById(R.id.btn_miui_allow);
            miuiDialog.show();
            allowButton.setOnClickListener(view -> openMiuiPermissionEditor(miuiDialog, view));
        } else {
            final AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);

            appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), getPackageName());

            // Unlike watchOverlayPermission, this listener restarts on the first op change without
            // checking Settings.canDrawOverlays and without adding the isFromPermission extra. It
            // stops watching first, so it fires only once.
            opListener =
                    new AppOpsManager.OnOpChangedListener() {
                        @Override
                        public void onOpChanged(String op, String packageName) {
                            appOps.stopWatchingMode(this);
                            Intent intent = getIntent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NO_ANIMATION
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            // The name compare here is exact and case-sensitive, unlike the
                            // equalsIgnoreCase checks elsewhere; on the one matched name the
                            // current instance is not finished before the restart.
                            if (!Build.MANUFACTURER.equals("realme")) {
                                finish();
                            }
                            overridePendingTransition(0, 0);
                            startActivity(intent);
                            // Stores callerInfoShowKey true after the restart intent is sent;
                            // onCreate sets it back to false when overlays are still not allowed.
                            PreferenceStore.getInstance(MainActivity.this).put(CallerInfoKeys.callerInfoShowKey, Boolean.TRUE);
                        }
                    };

            appOps.startWatchingMode(
                    AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, getPackageName(), opListener);
            try {
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.fromParts("package", getPackageName(), null)));
                // PopUpActivity opens 500 ms after the settings launch, so it comes up over the
                // settings screen; the delay runs on the calling thread's looper.
                new Handler(Looper.myLooper()).postDelayed(() -> openPopUpActivity(), 500);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP delivers the intent to an existing PopUpActivity on top instead of
     * stacking a second one.
     */
    private void openPopUpActivity() {
        Intent i = new Intent(getApplicationContext(), PopUpActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }

    /**
     * True only when the overlay setting and both numeric app-op checks pass. Because checkAppOp
     * returns false on any reflection failure, a device where the lookup fails always ends here
     * with false and gets the permission dialog again.
     */
    public boolean isMiuiPermissionGranted(Context context) {
        boolean overlayPermission = checkSpecialPermissions();
        boolean overlayOpPermission = checkAppOp(context, 24);
        boolean backgroundPopupPermission = checkAppOp(context, 10021);

        Log.d("MIUI", "Overlay: " + overlayPermission + " | OverlayOp: " + overlayOpPermission + " | BackgroundPopup: " + backgroundPopupPermission);

        return overlayPermission && overlayOpPermission && backgroundPopupPermission;
    }

    /**
     * The int-code checkOp overload is looked up with getDeclaredMethod and invoked by reflection.
     * Only MODE_ALLOWED counts as granted; a missing method, an access failure or an exception
     * thrown by the check is caught and yields false.
     */
    public static boolean checkAppOp(Context context, int opCode) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            Method method = AppOpsManager.class.getDeclaredMethod(
                    "checkOp",
                    int.class, int.class, String.class
            );
            int result = (int) method.invoke(
                    appOps,
                    opCode,
                    android.os.Process.myUid(),
                    context.getPackageName()
            );
            return result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Built once in onCreate, before prefs and appContext are assigned; it is shown later by
     * onNotificationPermissionResult. The layout width is 90 % of the screen width, and outside
     * taps do not close it.
     */
    private void setupPermissionDialog() {
        permissionDialog = new Dialog(this);
        permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        permissionDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        permissionDialog.setContentView(R.layout.dialog_notification_permission);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        if (permissionDialog.getWindow() != null)
            permissionDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView goToSettings = permissionDialog.findViewById(R.id.btn_go_to_settings);
        goToSettings.setOnClickListener(view -> {
            openNotificationSettings(view);
        });
        permissionDialog.setCancelable(true);
        permissionDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Opens the app notification settings only on API 33+ when AppUtils reports the permission is
     * needed; the dialog is dismissed in every case.
     */
    private void openNotificationSettings(View view) {
        if (AppUtils.needsNotificationPermission(appContext) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            startActivity(intent);
        }
        permissionDialog.dismiss();
    }

    /**
     * Callback from RecordingsAdapter. A long press deletes that file right away on the calling
     * thread, which may first insert a MediaStore row through getVideoContentUri. The buttons are
     * then synced with the selection: they appear when an item is added to a non-empty selection
     * and hide when the selection becomes empty.
     */
    @Override
    public void onFileAction(File file, boolean add, boolean longPressed) {
        if (longPressed) deleteFileUri(getVideoContentUri(appContext, file), file);
        if (fileAdapter.selectedItems.size() > 0) {
            if (add) {
                deleteButton.setVisibility(View.VISIBLE);
                selectAllButton.setVisibility(View.VISIBLE);
            }
        } else if (!(deleteButton.getVisibility() == View.GONE ||
                selectAllButton.getVisibility() == View.GONE)) {
            deleteButton.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.GONE);
        }
    }

    /**
     * Falls back to the string resource when no ad unit id was set; TextUtils.isEmpty already
     * covers null. A new load starts only while no exit ad is cached, and onExitAdLoaded stores
     * the result for the back-press sheet.
     */
    private void loadExitAd(){

        if(TextUtils.isEmpty(AppConstants.nativeAdUnitId)||AppConstants.nativeAdUnitId==null){
            AppConstants.nativeAdUnitId=getString(R.string.native_ad_unit_id);
        }

        AdLoader adLoader = new AdLoader.Builder(this, AppConstants.nativeAdUnitId)
                .forNativeAd(this::onExitAdLoaded)

                .build();
        if (exitAd == null)
            adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void onExitAdLoaded(NativeAd nativeAd) {
        Log.d(logTag, "Main Exit Loaded");
        exitAd = nativeAd;
    }

    /**
     * Probes the microphone by really preparing and starting a MediaRecorder into a cache file. If
     * prepare or start throws, for example because another app holds the mic, the result is false.
     * The recorder is released in every case, and getRecordPermission refuses to ask for consent
     * when this returns false.
     */
    public static boolean canRecordMic(Context context) {
        MediaRecorder recorderTest = new MediaRecorder();
        recorderTest.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorderTest.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorderTest.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorderTest.setOutputFile(new File(context.getCacheDir(), "MediaUtil#micAvailTestFile").getAbsolutePath());
        boolean available = true;
        try {
            recorderTest.prepare();
            recorderTest.start();
        } catch (Exception exception) {
            available = false;
        }
        recorderTest.release();
        return available;
    }

    /**
     * The extension comes from the absolute path; "video/mp4" is returned only when that extracted
     * extension is null, and an extension MimeTypeMap does not know returns null from the second
     * lookup.
     */
    private static String getMimeType(File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return "video/mp4";
    }

    /**
     * When a rationale should be shown, RECORD_AUDIO is asked again under requestCodeAudio.
     * Otherwise the settings dialog from showStoragePermissionDialog is shown, and only while the
     * activity is neither finishing nor destroyed.
     */
    private void requestAudioPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            ActivityCompat.requestPermissions(this, audioPermissions, requestCodeAudio);
            return;
        }
        if (!isFinishing() && !isDestroyed()) {
            showStoragePermissionDialog();
        }
    }

    /**
     * Returns 0 when the package lookup fails, which makes isTargetOreo report false.
     */
    public static int getTargetSdk(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), 0)
                    .targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Requests storage under requestCodeStorage only when the notification permission should show
     * a rationale and storage is still missing; both inner branches make the same request. If no
     * rationale is due, no request is made.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
            if (!AppUtils.hasStoragePermission(appContext)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(
                            this,
                            storagePermissions,
                            requestCodeStorage
                    );
                } else {
                    ActivityCompat.requestPermissions(this, storagePermissions, requestCodeStorage);
                }
            }
        } else {
            if (isFinishing()) return;
            if (isDestroyed()) return;
        }
    }

    /**
     * On a grant, it repeats the start card's setup (debounce, selection reset, output folder,
     * recorder settings) and then asks for screen-capture consent through getRecordPermission. A
     * denial or an empty result goes to requestAudioPermission.
     */
    private void onRecordPermissionResult(int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            idle = false;
            clearSelection();
            startRequested = true;
            initOutputDir();
            applyRecorderSettings();
            getRecordPermission(this.appContext, false, true);
        } else requestAudioPermission();
    }

    /**
     * Watches the overlay app-op and restarts this activity once the overlay permission is granted.
     */
    private void watchOverlayPermission() {

        // opListener is a field so that overlayLauncher and onDestroy can stop this watcher; each
        // call replaces the listener stored there.
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        opListener =
                new AppOpsManager.OnOpChangedListener() {
                    @Override
                    public void onOpChanged(String op, String packageName) {
                        // Op changes that still leave overlays disallowed are ignored and watching
                        // continues.
                        if (Settings.canDrawOverlays(MainActivity.this)) {
                            appOps.stopWatchingMode(this);
                            Intent intent = getIntent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NO_ANIMATION
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            // onCreate reads isFromPermission and shows the floating button for
                            // the new instance without prompting again.
                            intent.putExtra("isFromPermission", true);
                            MainActivity.this.finish();
                            overridePendingTransition(0, 0);
                            startActivity(intent);
                        }


                    }
                };

        appOps.startWatchingMode(
                AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, getPackageName(), opListener);

        try {

            Intent intent = new Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())
            );
            // Launching through overlayLauncher means that returning from settings stops the
            // watcher, even if the permission was not granted.
            overlayLauncher.launch(intent);
            // PopUpActivity is started 500 ms after the settings launch so it lands over the
            // settings screen.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(MainActivity.this, PopUpActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                }
            }, 500);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles the notification permission result, then asks for storage or shows the settings dialog.
     */
    private void onNotificationPermissionResult(int[] grantResults, String[] permissions) {
        if (grantResults.length == 0) return;
        // When the combined request was made, index 0 here is READ_MEDIA_VIDEO, not the
        // notification permission.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (!AppUtils.hasStoragePermission(appContext)) {
                ActivityCompat.requestPermissions(this, storagePermissions, requestCodeStorage);
            }
        } else if (shouldShowRequestPermissionRationale(permissions[0])) {
            if (!AppUtils.hasStoragePermission(appContext)) {
                requestStoragePermission();
            } else if (!permissionDialog.isShowing() && canShowNotificationDialog()) {
                permissionDialog.show();
            }
        } else {
            if (!permissionDialog.isShowing() && canShowNotificationDialog()) {
                permissionDialog.show();
            }
        }
        // Runs on every path through this method, so the overlay prompt can follow any
        // notification answer.
        showOverlayDialogIfNeeded();
    }

    /**
     * Allows at most three prompts across all launches: stored counts 0, 1 and 2 return true and
     * are written back as 1, 2 and 3; from 3 on it returns false without writing.
     * checkAndRequestPermissions and onNotificationPermissionResult share this one count.
     */
    private boolean canShowNotificationDialog() {
        int tries = prefs.getInt("notification_dialog_count", 0);
        if (tries < 3) {
            prefs.edit().putInt("notification_dialog_count", tries + 1).apply();
            return true;
        }
        return false;
    }

    /**
     * Reached through requestCodeRecord. Nothing happens unless every result is granted.
     */
    private void onOverlayPermissionResult(int[] grantResults) {
        // Continues only when none of the results was denied.
        boolean allGranted = true;
        for (int x : grantResults) {
            if (x == PackageManager.PERMISSION_DENIED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            // For the one brand name matched, on API 24+, the flow goes straight to the op watcher
            // and overlay settings instead of the explanatory dialog.
            if (Build.BRAND.equalsIgnoreCase("vivo") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                watchOverlayPermission();
                return;
            }
            if (!Settings.canDrawOverlays(appContext)) showOverlayPermissionDialog();
        }
    }

    /**
     * Logs granted vs. denied permissions and finishes the activity if any is denied.
     */
    private void onSomeFeaturesPermissionResult(int[] grantResults, String[] permissions) {
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Permissions", "Permission Granted: " + permissions[i]);
            } else {
                Log.d("Permissions", "Permission Denied: " + permissions[i]);
                // Finishes the activity on each denied entry but keeps looping, so every result is
                // still logged.
                finish();
            }
        }
    }

    /**
     * Requests RECORD_AUDIO next when the first permission was granted and audio is still missing.
     */
    private void onStorageAudioResult(int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Runs only when the first result was granted, and only if RECORD_AUDIO is still
            // missing.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, audioPermissions, requestCodeAudio);
            }
        }
    }

    /**
     * If storage was granted, hides the permission layout; else, if a rationale should be shown,
     * remembers that the read permission has been asked.
     */
    private void onStoragePermissionResult(int[] grantResults, String[] permissions) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionLayout.setVisibility(View.GONE);
        } else {
            boolean askAgain = shouldShowRequestPermissionRationale(permissions[0]);
            if (askAgain) {
                // Once this key is true, onPermissionCheckClick switches from a plain request to
                // the rationale-or-settings route.
                PreferenceStore.getInstance(this)
                        .put(AppConstants.isFirstTimeAskReadPermissionKey, Boolean.TRUE);
            }
        }
    }

    /**
     * Every branch runs inside one try that logs any exception, so a failing handler cannot crash
     * the activity. Empty result arrays, which come back when a request is interrupted, are only
     * logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            switch (requestCode) {
                case requestCodeRecord:
                    if (grantResults.length > 0) {
                        onOverlayPermissionResult(grantResults);
                    } else {
                        Log.w("Permissions", "Empty result for OVERLAY");
                    }
                    break;

                case requestCodeNotification:
                    if (grantResults.length > 0 && permissions.length > 0) {
                        onNotificationPermissionResult(grantResults, permissions);
                    } else {
                        Log.w("Permissions", "Empty result for NOTIFICATION");
                    }
                    break;

                case requestCodeFeatures:
                    if (grantResults.length > 0 && permissions.length > 0) {
                        onSomeFeaturesPermissionResult(grantResults, permissions);
                    } else {
                        Log.w("Permissions", "Empty result for SOME_FEATURES_PERMISSIONS");
                    }
                    break;

                case requestCodeStorageAudio:
                    if (grantResults.length > 0 && permissions.length > 0) {
                        onStorageAudioResult(grantResults);
                    } else {
                        Log.w("Permissions", "Empty result for STORAGE_AUDIO");
                    }
                    break;

                case requestCodeAudio:
                    if (grantResults.length > 0) {
                        onRecordPermissionResult(grantResults);
                    } else {
                        Log.w("Permissions", "Empty result for AUDIO");
                    }
                    break;

                case requestCodeStorage:
                    if (grantResults.length > 0 && permissions.length > 0) {
                        onStoragePermissionResult(grantResults, permissions);
                    } else {
                        Log.w("Permissions", "Empty result for STORAGE");
                    }
                    break;

                // Unlisted codes, including 201 and the literal 10, go to super here before the
                // 201 check below.
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }

            // Code 201 is the READ_PHONE_STATE request from onAllowOverlayClick. The overlay check
            // runs whether or not it was granted, with the same manufacturer rule as in that
            // method.
            if (requestCode == 201) {
                if (permissions.length > 0 && grantResults.length > 0) {
                    String manufacturer = android.os.Build.MANUFACTURER;
                    if (manufacturer.equalsIgnoreCase("Xiaomi") || manufacturer.equalsIgnoreCase("Redmi") || manufacturer.equalsIgnoreCase("POCO")) {
                        if (!checkSpecialPermissions() || !isMiuiPermissionGranted(this)) {
                            showOverlayPermissionDialogOnly();
                        }
                    } else {
                        if (!checkSpecialPermissions()) {
                            showOverlayPermissionDialogOnly();
                        }
                    }
                } else {
                    Log.w("Permissions", "Empty result for requestCode 201");
                }
            }
        } catch (Exception e) {
            Log.e("Permissions", "Error in onRequestPermissionsResult: " + e.getMessage(), e);
        }
    }

    /**
     * Splits on runs of whitespace and upper-cases the first letter of each word while
     * lower-casing the rest. "INSTALL  now" becomes "Install Now". The empty token that a leading
     * space produces is skipped, and trim removes the trailing space.
     */
    public static String capitalizeWords(String input) {
        String[] words = input.split("\\s+");
        StringBuilder result = new StringBuilder();

        for (String word : words) {
            if (word.length() > 0) {
                result.append(Character.toUpperCase(word.charAt(0)))
                        .append(word.substring(1).toLowerCase())
                        .append(" ");
            }
        }
        Log.d("TAG", "capitalizeString: " + result.toString().trim());

        return result.toString().trim();
    }

    /**
     * Built on first use and reused afterwards; a call while it is already showing returns early.
     * It cannot be cancelled, so the user must choose one of its two buttons.
     */
    public void showStoragePermissionDialog() {
        if (storageDialog == null) {
            storageDialog = new Dialog(MainActivity.this);
            storageDialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            storageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            storageDialog.setContentView(R.layout.dialog_storage_permission);
            storageDialog.setCancelable(false);
            TextView proceed = storageDialog.findViewById(R.id.btn_storage_settings);
            TextView cancel = storageDialog.findViewById(R.id.btn_not_now);
            proceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    );
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    // Request code 1000 makes onActivityResult ask for the missing permissions
                    // again when the user returns from app settings.
                    startActivityForResult(intent, 1000);
                    storageDialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    storageDialog.dismiss();
                    // Not now still asks for storage when it is missing; every branch below makes
                    // the same request under requestCodeStorage.
                    if (!AppUtils.hasStoragePermission(appContext)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_MEDIA_VIDEO)) {
                                ActivityCompat.requestPermissions(
                                        MainActivity.this,
                                        storagePermissions,
                                        requestCodeStorage
                                );
                            } else {
                                ActivityCompat.requestPermissions(MainActivity.this, storagePermissions, requestCodeStorage);
                            }
                        } else {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                ActivityCompat.requestPermissions(MainActivity.this, storagePermissions, requestCodeStorage);
                            } else {
                                ActivityCompat.requestPermissions(MainActivity.this, storagePermissions, requestCodeStorage);
                            }
                        }
                    }
                }
            });
        } else if (storageDialog.isShowing()) {
            return;
        }
        storageDialog.show();
    }

    /**
     * Builds a new dialog on every call at 95 % of the screen width, so 1 080 px gives 1 026 px.
     * It cannot be cancelled; only its two buttons close it.
     */
    private void showStorageSettingsDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_storage_settings);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.setCancelable(false);
        TextView openSettings = dialog.findViewById(R.id.btn_open_settings);
        TextView cancel = dialog.findViewById(R.id.btn_not_now);
        openSettings.setOnClickListener(view -> openAppSettings(dialog, view));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Every context this activity creates goes through AppUtils.applyDeviceLanguage, which is why
     * recreating the activity changes its language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppUtils.applyDeviceLanguage(newBase));
    }

    /**
     * Uses request code 1000, so permissions are asked again on return from the app details
     * screen.
     */
    private void openAppSettings(Dialog dialog, View view) {
        AppUtils.animateClick(view);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, 1000);
        dialog.dismiss();
    }

    /**
     * Starts an explicit settings component with this package name as an extra. If no such
     * component is installed, the ActivityNotFoundException is printed and the dialog still
     * closes. Request code 107 makes onActivityResult set callerInfoShowKey when overlays are
     * allowed afterwards.
     */
    private void openMiuiPermissionEditor(Dialog dialog, View view) {
        AppUtils.animateClick(view);
        Intent i = new Intent("miui.intent.action.APP_PERM_EDITOR");
        ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        i.setComponent(componentName);
        i.putExtra("extra_pkgname", getPackageName());
        try {
            startActivityForResult(i, 107);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        dialog.dismiss();

    }

    private static void dismissOverlayPermissionDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * One manufacturer name, matched case-insensitively, always counts as granted; every other
     * device depends on Settings.canDrawOverlays.
     */
    private boolean checkSpecialPermissions() {
        Log.d(logTag, "checkSpecialPermissions: " + Build.MANUFACTURER);
        if (Build.MANUFACTURER.equalsIgnoreCase("Jio")) {
            return true;
        }
        return hasOverlayPermission();
    }

    public Boolean hasOverlayPermission() {
        return Settings.canDrawOverlays(MainActivity.this);
    }

    /**
     * Touches views, so it must run on the UI thread; onTaskComplete, the click handlers and the
     * back callback all call it there. The count is reset and the adapter redrawn only when the
     * adapter exists.
     */
    private void clearSelection() {
        Log.e("432", "called");
        allSelected = false;
        deleteButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
        for (FileModel f : allFiles) {
            f.setChecked(false);
        }
        if (fileAdapter != null) {
            fileAdapter.selectedItems.clear();
            setCountText(0);
            fileAdapter.refreshList();
        }
    }

    /**
     * Reads the folder path again on every call, so a path changed elsewhere applies to the next
     * scan or recording start.
     */
    public void initOutputDir() {
        outputDir = new File(FileUtils.getOutputDir(appContext));
    }

    /**
     * Called on the delete executor thread. On API 30+ a SecurityException only queues the URI for
     * one batched system request. On API 29 the last RecoverableSecurityException is kept for a
     * single prompt. Other SecurityExceptions are swallowed. Otherwise the file itself is deleted
     * too, which is what removes a recording that MediaStore does not index.
     */
    public void deleteFileUri(Uri uri, File fileOrDirectory) {
        Log.d(logTag, "deleteCount: " + deleteCount);
        // The value logged above is the count before this call's increment.
        deleteCount++;
        ContentResolver contentResolver = appContext.getContentResolver();
        Log.d(logTag, "delete: path: " + fileOrDirectory.getAbsolutePath());
        try {
            Log.d(logTag, "deleteUri: " + uri);
            if (uri != null) {
                contentResolver.delete(uri, null, null);
            }
            // File.delete reports failure through its return value, which is ignored, so a missing
            // file does not throw.
            fileOrDirectory.delete();
        } catch (SecurityException e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pendingDeletes.add(uri);
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && e instanceof RecoverableSecurityException)
                deleteException = e;
        }
    }

    /**
     * Builds a new AdView on every call with an adaptive width from getAdSize. A failed load hides
     * both the container and the placeholder; a successful one puts the ad alone into the
     * container.
     */
    public void initBannerAd() {
        if (TextUtils.isEmpty(AppConstants.bannerAdUnitId)||AppConstants.bannerAdUnitId==null){
            AppConstants.bannerAdUnitId=getString(R.string.banner_ad_unit_id);
        }
        adView = new AdView(this);
        adView.setAdUnitId(AppConstants.bannerAdUnitId);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                adContainer.setVisibility(View.GONE);
                adPlaceholder.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                adContainer.setVisibility(View.VISIBLE);
                adPlaceholder.setVisibility(View.GONE);
                adContainer.removeAllViews();
                adContainer.invalidate();
                adContainer.addView(adView);
            }
        });
    }

    /**
     * Runs only when quinaryCounter is 1 or 2 and isOverlayDialogShowingKey is true; onDestroy
     * sets that key, so this never shows on the very first run. firstLaunchTime has three states:
     * 0 means never stored, a positive value is the first launch time, and -1 means the reminder
     * was already given and the dialog is not shown again.
     */
    public void showOverlayDialogIfNeeded() {
        if (AppConstants.quinaryCounter == 1 || AppConstants.quinaryCounter == 2) {
            if (PreferenceStore.getInstance(this).getBoolean(AppConstants.isOverlayDialogShowingKey, false)) {
                showOverlayDialog();
                // The timed showing applies only while overlays or READ_PHONE_STATE are still
                // missing; with both granted nothing is shown.
                if (!checkSpecialPermissions() || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    long firstLaunchTime = PreferenceStore.getInstance(this).getLong("firstLaunchTime");
                    long now = System.currentTimeMillis();
                    if (firstLaunchTime == 0) {
                        // First time the app is launched
                        PreferenceStore.getInstance(this).putLong("firstLaunchTime", now);
                        if (!overlayDialog.isShowing()) overlayDialog.show();

                    } else if (firstLaunchTime != -1) {
                        // Shown again once, four days after the first launch
                        if ((now - firstLaunchTime) >= 345600000L && !overlayDialog.isShowing()) {
                            overlayDialog.show();
                            PreferenceStore.getInstance(this).putLong("firstLaunchTime", -1L);
                        }
                    }
                }
            }
        }
    }

    /**
     * Serializes through FileModelTypeAdapter under videoListKey. apply writes asynchronously,
     * which is why FileLoader can call this from its executor thread without blocking on disk.
     */
    public void saveFileList(ArrayList<FileModel> files) {
        Type fileModelType = new TypeToken<ArrayList<FileModel>>() {
        }.getType();
        Gson gson = new GsonBuilder().registerTypeAdapter(FileModel.class, new FileModelTypeAdapter()).create();
        String json = gson.toJson(files, fileModelType);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(AppConstants.videoListKey, json);
        editor.apply();
    }

    /**
     * The second setLayout replaces the first: the final size is 90 % by 60 % of the screen, so 1
     * 080 × 2 400 px gives 972 × 1 440 px. Back may close it, outside taps may not.
     */
    public void showHowToUseDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_how_to_use);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false); // disable outside touch dismiss
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        int width = (int) (this.getResources().getDisplayMetrics().widthPixels * .9);
        int height = (int) (this.getResources().getDisplayMetrics().heightPixels * .6);
        dialog.getWindow().setLayout(width, height);
        dialog.show();
        TextView doneButton = dialog.findViewById(R.id.btn_done);
        doneButton.setOnClickListener(v -> dismissHowToDialog(dialog, v));
        // The permission request of the first run happens here: notification on API 33+ when
        // needed, otherwise storage when missing, and both storage branches make the same request.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                doneButton.performClick();
                if (AppUtils.needsNotificationPermission(appContext)) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, requestCodeNotification);
                    }
                } else {
                    if (!AppUtils.hasStoragePermission(appContext)) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            ActivityCompat.requestPermissions(MainActivity.this, storagePermissions, requestCodeStorage);
                        } else {
                            ActivityCompat.requestPermissions(MainActivity.this, storagePermissions, requestCodeStorage);
                        }
                    }
                }
            }
        });
    }

    /**
     * The adaptive banner needs its width in dp, so the pixel width is divided by density. For
     * example 1 080 px at density 2.75 gives 392 dp after truncation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Looks up the MediaStore row whose DATA column equals the file's absolute path and builds the
     * URI from its _ID. With no match it inserts a new row and returns the insert result, which
     * can be null. Both delete paths call it, on the delete executor thread and, for a long press,
     * on the UI thread.
     */
    public static Uri getVideoContentUri(Context context, File file) {
        int api = Build.VERSION.SDK_INT;
        Log.d("TAG", "getImageContentUri: " + api);
        String filePath = file.getAbsolutePath();
        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?",
                new String[]{filePath},
                null
        );

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                    int id = cursor.getInt(idIndex);
                    return Uri.withAppendedPath(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            String.valueOf(id)
                    );
                }
            } finally {
                cursor.close();
            }
        }

        // Insert into content provider
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000L);
        values.put(MediaStore.Video.Media.MIME_TYPE, getMimeType(file));

        // On API 29+ the new row is placed by display name under a fixed folder string in Movies
        // and published at once with IS_PENDING 0, without the DATA path; below that it points at
        // the file path directly.
        if (api >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/Video Call Recorder");
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
        } else {
            values.put(MediaStore.Video.Media.DATA, filePath);
        }

        return contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The asset views are registered with the NativeAdView before they are filled. Missing
     * optional assets are made INVISIBLE rather than GONE, so the layout keeps its space. The
     * call-to-action text passes through capitalizeWords.
     */
    private void populateNativeAd(NativeAd nativeAd, NativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // Optional fields may be missing, so always check them first.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            String text = capitalizeWords(nativeAd.getCallToAction());
            ((TextView) adView.getCallToActionView()).setText(text);
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


    }

    /**
     * Static entry point for a recording start. When the microphone is free and
     * ScreenRecordService is not running, it asks for screen-capture consent through
     * currentActivity with request code 1, handled in onActivityResult. When the service is
     * already running it only sends the start broadcast. Any other exception relaunches
     * MainActivity in a cleared task.
     */
    public static void getRecordPermission(Context context, boolean audio, boolean isReceiverCall) {
        recordAudio = audio;
        try {
            if (canRecordMic(context)) {
                if (!isScreenRecordRunning(context)) {

                    try {

                        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager)
                                context.getApplicationContext().getSystemService(
                                        Context.MEDIA_PROJECTION_SERVICE);
                        Intent intent = null;
                        if (mediaProjectionManager != null)
                            intent = mediaProjectionManager.createScreenCaptureIntent();
                        currentActivity.startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        // A failure to create or launch the capture intent only shows a toast; no
                        // state is changed.
                        Toast.makeText(
                                context,
                                context.getString(R.string.screen_capture_failed),
                                Toast.LENGTH_SHORT
                        ).show();
                        Log.d("TAG", "getRecordPermission: " + e.getMessage());
                    }
                } else {
                    Log.d("HB_Recorder", "getRecordPermission: " + currentActivity.screenRecorder);
                    sendStartBroadcast(context);

                }

            } else {

                AppConstants.showShortToast(
                        context,
                        context.getString(R.string.microphone_in_use)
                );
            }
        } catch (Exception e) {
            Log.d("TAG", "getRecordPermission: " + e.getMessage());
            currentActivity.startActivity(new Intent(currentActivity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        }

    }

    /**
     * Explicit broadcast to NotificationReceiver with button "Start"; the card flip is skipped
     * when the static views are not set yet.
     */
    private static void sendStartBroadcast(Context context) {
        MainActivity.readyToRecord = false;
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("button", "Start");
        context.sendBroadcast(intent);
        if (startCard != null && stopCard != null) {
            startCard.setVisibility(View.GONE);
            stopCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Matches ScreenRecordService by class name among the running services that getRunningServices
     * reports; that call lists at most this app's own services on API 26+.
     */
    public static boolean isScreenRecordRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo serviceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {

            if (ScreenRecordService.class.getName().equals(serviceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing while a recording is in progress. Without overlay permission it shows the
     * permission dialog only when showSettings is true. Otherwise it stores ShowFloatingButton,
     * then refreshes the existing button or creates and shows a new one, unless
     * ScreenRecordService has asked to keep it hidden.
     */
    private void showFloatingButton(boolean showSettings) {
        Log.e("TAG", "overlayPermission 6");
        if (isScreenRecordRunning(appContext)) {
            if (ScreenRecordService.isRecording) {
                return;
            }
        }
        if (!Settings.canDrawOverlays(this)) {
            if (showSettings) {
                showOverlayPermissionDialog();
            }
            return;
        }
        prefsEditor.putBoolean("ShowFloatingButton", true);
        prefsEditor.apply();
        if (overlayButton != null) {
            overlayButton.refresh();
        } else {
            MainActivity.overlayButton = new FloatingButton(MainActivity.this);
            if (!ScreenRecordService.hideFloatingButton)
                overlayButton.show();
            PreferenceStore.getInstance(MainActivity.this).put(AppConstants.isPopupShowedKey, Boolean.TRUE);
        }
    }

    /**
     * Silent variant used from onCreate: it never prompts, and it leaves an existing button
     * untouched instead of refreshing it.
     */
    private void showFloatingIfAllowed() {
        if (Settings.canDrawOverlays(this)) {
            prefsEditor.putBoolean("ShowFloatingButton", true);
            prefsEditor.apply();
            if (MainActivity.overlayButton == null) {
                MainActivity.overlayButton = new FloatingButton(MainActivity.this);
                if (!ScreenRecordService.hideFloatingButton)
                    overlayButton.show();
                PreferenceStore.getInstance(MainActivity.this).put(AppConstants.isPopupShowedKey, Boolean.TRUE);
            }
        }
    }

    /**
     * The second info query checks installStatus directly, so a flexible update already downloaded
     * at launch still brings up the complete dialog.
     */
    private void initAppUpdate() {
        checkAppUpdate();
        if (appUpdateManager != null) {
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(AppUpdateInfo appUpdateInfo) {
                    onInstallStateChanged(appUpdateInfo);
                }
            });
        }
    }

    private void onInstallStateChanged(AppUpdateInfo result) {
        if (result.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateCompleteDialog();
        }
    }

    /**
     * Every menu click first resets the selection. Unknown item ids return false so the menu
     * treats the click as unhandled.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        idle = true;
        clearSelection();
        new Handler().postDelayed(this::hideSelectionViews, 0);

        if (itemId == R.id.settings) {
            Bundle bundle1 = new Bundle();
            bundle1.putString("Button", "How To Use");
            analytics.logEvent("Home", bundle1);

            Intent startSettings = new Intent(appContext, UseActivity.class);
            startActivity(startSettings);

            return true;

        } else if (itemId == R.id.About) {
            Bundle bundle2 = new Bundle();
            bundle2.putString("Button", "Setting");
            analytics.logEvent("Home", bundle2);

            Intent settingsIntent = new Intent(appContext, SettingsActivity.class);
            startActivity(settingsIntent);
            return true;

        } else if (itemId == R.id.guide) {
            try {
                // Opens a web page in a browser; with no browser installed, a toast is shown
                // instead.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.co.in/"));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No application can handle this request. Please install a webbrowser", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            return true;

        } else if (itemId == R.id.menu_trim) {
            Bundle bundle = new Bundle();
            bundle.putString("Button", "Trim");
            analytics.logEvent("Home", bundle);

            // Without storage permission the trim item does nothing. With it, the picker result
            // comes back under request code 5.
            if (AppUtils.hasStoragePermission(appContext)) {
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_PICK);
                startActivityForResult(intent, 5);
            }
            return true;

        } else if (itemId == R.id.menu_floating_button) {
            showMenuOnStart = false;
            showFloatingButton(true);
            return true;

        } else if (itemId == R.id.menu_language) {
            Bundle bundle = new Bundle();
            bundle.putString("Button", "Language");
            analytics.logEvent("Home", bundle);

            Intent languageIntent = new Intent(appContext, LanguageActivity.class);
            languageIntent.putExtra("FromMainActivity", true);
            startActivityLauncher.launch(languageIntent);
            return true;
        }

        return false;
    }

    /**
     * Anchored to menuButton rather than the clicked view. Forced icons need API 29, and the click
     * listener set after show still receives every click.
     */
    private void showPopupMenu(View view) {
        AppUtils.animateClick(view);
        PopupMenu popupMenu = new PopupMenu(appContext, menuButton);
        popupMenu.inflate(R.menu.main_menu);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            popupMenu.setForceShowIcon(true);
        }
        popupMenu.show();

        popupMenu.setOnMenuItemClickListener(this::onMenuItemSelected);

    }

    /**
     * Declining the prompt removes pendingFile from the adapter selection. Queued URIs and the
     * saved exception are cleared whatever the result, so the next batch starts empty.
     */
    private void onDeleteRequestResult(ActivityResult result) {
        if (result.getResultCode() != RESULT_OK) {
            fileAdapter.selectedItems.remove(pendingFile);
        }
        if (pendingDeletes != null) {
            pendingDeletes.clear();
        }
        deleteException = null;
    }

    private void openUseActivity(View view) {
        AppUtils.animateClick(view);

        Intent intent = new Intent(MainActivity.this, UseActivity.class);
        startActivity(intent);
    }

    /**
     * RECORD_AUDIO is checked first; its request goes to onRecordPermissionResult, which continues
     * the start once it is granted. Storage is asked only when a rationale is due, and the start
     * continues without waiting, whether or not storage is granted.
     */
    private void onStartClick(View view) {
        AppUtils.animateClick(view);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    audioPermissions,
                    requestCodeAudio);
            return;
        }
        Bundle bundle1 = new Bundle();
        bundle1.putString("Button", "Start Recording");
        analytics.logEvent("Home", bundle1);

        if (SystemClock.elapsedRealtime() - mLastClickTime < 1500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        idle = false;
        clearSelection();
        if (AppUtils.needsNotificationPermission(appContext)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, requestCodeNotification
                );
            }
        }

        startRequested = true;
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    MainActivity.this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    10
            );
            return;
        }
        if (!AppUtils.hasStoragePermission(appContext)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        MainActivity.this,
                        Manifest.permission.READ_MEDIA_VIDEO)) {
                    ActivityCompat.requestPermissions(
                            MainActivity.this,
                            storagePermissions,
                            requestCodeStorage
                    );
                }
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(MainActivity.this, storagePermissions, requestCodeStorage);
                }
            }


        }
        initOutputDir();
        applyRecorderSettings();

        getRecordPermission(appContext, false, true);

    }

    /**
     * Stopping is handed to NotificationReceiver with button "Stop"; the cards flip at once
     * without waiting for the recorder.
     */
    private void onStopClick(View view) {
        AppUtils.animateClick(view);
        Bundle bundle1 = new Bundle();
        bundle1.putString("Button", "Stop Recording");
        analytics.logEvent("Home", bundle1);

        Intent intent = new Intent(MainActivity.this, NotificationReceiver.class);
        intent.putExtra("button", "Stop");
        sendBroadcast(intent);
        idle = false;
        Log.e("777", "called 3");
        startCard.setVisibility(View.VISIBLE);
        stopCard.setVisibility(View.GONE);
    }

    /**
     * Reads the default shared preferences, which is a different file from the "SharedPreference"
     * file in prefs. Each setting is stored as a string index; a null or unknown index leaves the
     * recorder's own value untouched. Audio defaults to enabled.
     */
    private void applyRecorderSettings() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean recordAudioEnabled = preferences.getBoolean("key_record_audio", true);
        screenRecorder.setAudioEnabled(recordAudioEnabled);

        String audioSource = preferences.getString("key_audio_source", null);
        if (audioSource != null) {
            switch (audioSource) {
                // Index "0" to "2" maps to the names DEFAULT, CAMCODER and MIC, passed as strings
                // to the recorder.
                case "0":
                    screenRecorder.setAudioSource("DEFAULT");
                    break;
                case "1":
                    screenRecorder.setAudioSource("CAMCODER");
                    break;
                case "2":
                    screenRecorder.setAudioSource("MIC");
                    break;
                default:
                    break;
            }
        }

        String videoEncoder = preferences.getString("key_video_encoder", null);
        if (videoEncoder != null) {
            switch (videoEncoder) {
                case "0":
                    screenRecorder.setVideoEncoder("DEFAULT");
                    break;
                case "1":
                    screenRecorder.setVideoEncoder("H264");
                    break;
                case "2":
                    screenRecorder.setVideoEncoder("H263");
                    break;
                case "3":
                    screenRecorder.setVideoEncoder("HEVC");
                    break;
                case "4":
                    screenRecorder.setVideoEncoder("MPEG_4_SP");
                    break;
                case "5":
                    screenRecorder.setVideoEncoder("VP8");
                    break;
                default:
                    break;
            }
        }

        String videoResolution = preferences.getString("key_video_resolution", null);
        if (videoResolution != null) {
            switch (videoResolution) {
                // For example "3" gives 1 280 × 720 and "4" gives 1 920 × 1 080.
                case "0":
                    screenRecorder.setVideoSize(426, 240);
                    break;
                case "1":
                    screenRecorder.setVideoSize(640, 360);
                    break;
                case "2":
                    screenRecorder.setVideoSize(854, 480);
                    break;
                case "3":
                    screenRecorder.setVideoSize(1280, 720);
                    break;
                case "4":
                    screenRecorder.setVideoSize(1920, 1080);
                    break;
                default:
                    break;
            }
        }

        String videoFps = preferences.getString("key_video_fps", null);
        if (videoFps != null) {
            switch (videoFps) {
                // The index runs from highest to lowest rate: "0" is 60 fps and "5" is 24 fps.
                case "0":
                    screenRecorder.setVideoFrameRate(60);
                    break;
                case "1":
                    screenRecorder.setVideoFrameRate(50);
                    break;
                case "2":
                    screenRecorder.setVideoFrameRate(48);
                    break;
                case "3":
                    screenRecorder.setVideoFrameRate(30);
                    break;
                case "4":
                    screenRecorder.setVideoFrameRate(25);
                    break;
                case "5":
                    screenRecorder.setVideoFrameRate(24);
                    break;
                default:
                    break;
            }
        }

        String videoBitrate = preferences.getString("key_video_bitrate", null);
        if (videoBitrate != null) {
            switch (videoBitrate) {
                // There is no case "0", so that index keeps the recorder's default bitrate; "4",
                // for example, sets 5 000 000 bits per second.
                case "1":
                    screenRecorder.setVideoBitrate(12000000);
                    break;
                case "2":
                    screenRecorder.setVideoBitrate(8000000);
                    break;
                case "3":
                    screenRecorder.setVideoBitrate(7500000);
                    break;
                case "4":
                    screenRecorder.setVideoBitrate(5000000);
                    break;
                case "5":
                    screenRecorder.setVideoBitrate(4000000);
                    break;
                case "6":
                    screenRecorder.setVideoBitrate(2500000);
                    break;
                case "7":
                    screenRecorder.setVideoBitrate(1500000);
                    break;
                case "8":
                    screenRecorder.setVideoBitrate(1000000);
                    break;
                default:
                    break;
            }
        }

        String outputFormat = preferences.getString("key_output_format", null);
        if (outputFormat != null) {
            switch (outputFormat) {
                case "0":
                    screenRecorder.setOutputFormat("DEFAULT");
                    break;
                case "1":
                    screenRecorder.setOutputFormat("MPEG_4");
                    break;
                case "2":
                    screenRecorder.setOutputFormat("THREE_GPP");
                    break;
                case "3":
                    screenRecorder.setOutputFormat("WEBM");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * progressDialog exists only when onCreate saw the "progress" extra, and only then is
     * refreshAfterLaunch scheduled to call this.
     */
    private void dismissProgress() {
        progressDialog.cancel();
    }

    /**
     * Scheduled from onCreate one second after a launch with the "progress" extra; it closes the
     * wait dialog and rescans the folder.
     */
    private void refreshAfterLaunch() {
        runOnUiThread(this::dismissProgress);
        Log.e("777", "called 4");
        if (fileLoader == null)
            fileLoader = new FileLoader();
        Log.e("432", "783");
        fileLoader.loadFiles();

    }

    /**
     * Runs on every global layout of the ad container, so the flag restricts loading to the first
     * pass.
     */
    private void loadAds() {
        if (!isAdLayoutLoaded) {
            isAdLayoutLoaded = true;
            initBannerAd();
            loadExitAd();
        }
    }

    /**
     * Pull-to-refresh. It clears only the check flags on the cached models; the adapter selection
     * is cleared later by onTaskComplete. If a load is already running, loadFiles returns and that
     * load's onTaskComplete stops the spinner.
     */
    private void onRefresh() {
        allSelected = false;
        for(FileModel f: allFiles){
            f.setChecked(false);
        }
        Log.e("777", "called 1");
        if (fileLoader == null)
            fileLoader = new FileLoader();
        Log.e("432", "863");
        fileLoader.loadFiles();
    }

    /**
     * Continuation after the app-open ad, or called directly when there is no ad to show.
     */
    private void refreshOnAdShown() {

        checkAndRequestPermissions();
    }


    /**
     * Before the first denial has been recorded it makes a plain storage request. After that, a
     * due rationale re-requests; otherwise, with the activity still alive, it shows the settings
     * dialog, because the system would not show the prompt again.
     */
    private void onPermissionCheckClick(View view) {
        AppUtils.animateClick(view);
        if (PreferenceStore.getInstance(this).getBoolean(AppConstants.isFirstTimeAskReadPermissionKey, false)) {
            if (!AppUtils.hasStoragePermission(appContext)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_MEDIA_VIDEO)) {
                        ActivityCompat.requestPermissions(
                                MainActivity.this,
                                storagePermissions,
                                requestCodeStorage
                        );
                        return;
                    } else {
                        if (isFinishing()) {
                            return;
                        } else if (isDestroyed()) {
                            return;
                        }

                    }
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(MainActivity.this, storagePermissions, requestCodeStorage);
                        return;
                    } else {
                        if (isFinishing()) {
                            return;
                        } else if (isDestroyed()) {
                            return;
                        }
                    }
                }
                showStorageSettingsDialog();
            }

        } else {
            ActivityCompat.requestPermissions(
                    MainActivity.this,
                    storagePermissions,
                    requestCodeStorage
            );
        }
    }


    /**
     * Three cases: when every item is selected it clears all; when some are selected it selects
     * all; when none are selected it toggles the flag. The chosen value is written into each item
     * and passed to setSelectionMode.
     */
    private void onSelectAllClick(View view) {
        AppUtils.animateClick(view);
        Bundle bundle = new Bundle();
        bundle.putString("Button", "Select All");
        analytics.logEvent("Home", bundle);

        if (fileAdapter != null && fileAdapter.selectedItems.size() == allFiles.size()) {
            allSelected = false;
        } else {
            if (fileAdapter != null && fileAdapter.selectedItems.size() > 0) {
                allSelected = true;
            } else {
                allSelected = !allSelected;

            }
        }
        if (fileAdapter != null) {
            for (FileModel f : fileAdapter.items) {
                f.setChecked(allSelected);
            }
            fileAdapter.setSelectionMode(allSelected);
        }
    }

    private void hideSelectionButtons() {
        deleteButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
    }

    /**
     * Runs on the executor from onDeleteConfirmed. Only selected files that still exist are tried.
     * The reload at the end starts without waiting for the system prompt, so files removed by that
     * prompt remain listed until a later load.
     */
    private void deleteSelectedFiles() {


        ContentResolver contentResolver = appContext.getContentResolver();
        for (int i = 0; i < fileAdapter.selectedItems.size(); i++) {
            if (fileAdapter.selectedItems.get(i).getFile().exists()) {
                pendingFile = fileAdapter.selectedItems.get(i);
                deleteFileUri(getVideoContentUri(appContext, fileAdapter.selectedItems.get(i).getFile()), fileAdapter.selectedItems.get(i).getFile());

            }
        }


        // API 30+ uses one batched request for every refused URI; API 29 falls back to the user
        // action of the last recoverable exception. When neither applies, no prompt is shown.
        PendingIntent req = null;
        if (pendingDeletes.size() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                req = MediaStore.createDeleteRequest(contentResolver, pendingDeletes);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && deleteException instanceof RecoverableSecurityException) {
            req = (((RecoverableSecurityException) deleteException).getUserAction().getActionIntent());
        }

        if (req != null) {
            IntentSender sender = req.getIntentSender();
            IntentSenderRequest request =
                    new IntentSenderRequest.Builder(sender).build();
            deleteRequestLauncher.launch(request);
        }
        // View changes are posted to the UI thread because this method runs on the executor
        // thread.
        runOnUiThread(this::hideSelectionButtons);
        deleteCount = 1;
        fileAdapter.selectedItems.clear();
        if (fileLoader == null)
            fileLoader = new FileLoader();
        Log.e("432", "619");
        fileLoader.loadFiles();
        Log.e("777", "called 2");
    }

    /**
     * Each confirmation gets its own single-thread executor, so deletes never run on the UI
     * thread.
     */
    private void onDeleteConfirmed(View view, Dialog dialog, View it) {
        AppUtils.animateClick(view);
        dialog.dismiss();
        ExecutorService deleteExecutor = Executors.newSingleThreadExecutor();
        deleteExecutor.execute(this::deleteSelectedFiles);
        // Its thread ends once the delete has run.
        deleteExecutor.shutdown();

    }

    /**
     * An empty selection only shows a toast; otherwise a confirmation dialog opens and deletion
     * starts from its confirm button.
     */
    private void onDeleteClick(View view) {
        AppUtils.animateClick(view);
        Bundle bundle = new Bundle();
        bundle.putString("Button", "Delete");
        analytics.logEvent("Home", bundle);
        idle = false;
        if (fileAdapter.selectedItems.size() == 0) {
            AppConstants.showShortToast(appContext, getString(R.string.no_video_selected));
            return;
        }
        final Dialog dialog = new Dialog(view.getContext());
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_delete);

        AppCompatTextView cancelBtn = dialog.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(v -> cancelDeleteDialog(dialog, v));

        AppCompatTextView deleteBtn = dialog.findViewById(R.id.btn_confirm);
        deleteBtn.setOnClickListener(v -> onDeleteConfirmed(view, dialog, v));
        dialog.show();
    }

    /**
     * True only when both the device and the app's target SDK are API 26 or newer; a failed target
     * lookup gives 0 and therefore false.
     */
    public static boolean isTargetOreo(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getTargetSdk(context) >= Build.VERSION_CODES.O;
    }

    /**
     * On the first run it only shows the how-to dialog, whose dismiss listener asks for
     * permissions, and commit writes the flag synchronously. Later runs ask here, limited by
     * canShowNotificationDialog, even when only storage is missing. It then checks for updates and
     * shows the overlay prompt only if storage and notifications are already granted.
     */
    public void checkAndRequestPermissions() {
        if (firstRun) {
            showHowToUseDialog();
            Log.e("5555", "preference edit 513");
            prefsEditor.putBoolean(AppConstants.isFirstTimeHowToShowKey, false);
            prefsEditor.commit();
        } else {
            String[] perms = new String[0];
            boolean needsNotification = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (AppUtils.needsNotificationPermission(appContext) && !AppUtils.hasStoragePermission(appContext)) {
                    // Storage and notification are asked together but routed with
                    // requestCodeNotification. Index 0 of the results is READ_MEDIA_VIDEO, and
                    // that is what onNotificationPermissionResult reads as grantResults[0].
                    perms = new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.POST_NOTIFICATIONS};
                    needsNotification = true;
                } else if (!AppUtils.needsNotificationPermission(appContext)) {
                    if (!AppUtils.hasStoragePermission(appContext)) {
                        perms = new String[]{Manifest.permission.READ_MEDIA_VIDEO};
                    }
                } else {
                    perms = new String[]{Manifest.permission.POST_NOTIFICATIONS};
                    needsNotification = true;
                }

                if (perms.length > 0) {
                    if (canShowNotificationDialog()) {
                        // The request code is chosen by whether notification is part of the
                        // request, so a storage-only request goes to onStoragePermissionResult.
                        ActivityCompat.requestPermissions(this, perms, needsNotification ? requestCodeNotification : requestCodeStorage);
                    } else {
                        Log.d("Permission", "Max tries reached. Not asking again.");
                    }
                }

            } else {
                if (!AppUtils.hasStoragePermission(appContext)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, requestCodeStorage);
                }
            }
        }

        initAppUpdate();


        boolean hasStorage = false;
        boolean hasNotification = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hasStorage = ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
            hasNotification = ContextCompat.checkSelfPermission(appContext, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;

        } else {
            hasStorage = ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            hasNotification = true; // notifications not required below Android 13
        }

        if (hasStorage && hasNotification) {
            showOverlayDialogIfNeeded();
        }

    }

    /**
     * Each request code is checked by its own if, in turn. Only the capture-consent branch can
     * return early, and it does so before the picked-video and settings checks.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(logTag, "onActivityResult:resultCode=" + resultCode + ",data=" + data);
        // Return from the device permission editor; callerInfoShowKey is set only if overlays are
        // allowed now.
        if (requestCode == 107) {
            if (checkSpecialPermissions()) {
                PreferenceStore.getInstance(this).put(CallerInfoKeys.callerInfoShowKey, Boolean.TRUE);
            }
        }
        if (requestCode == 1) { // screen capture permission
            // A denial shows a toast, clears projectionGranted and stops this method.
            if (resultCode != RESULT_OK) {
                AppConstants.showLongToast(this, getString(R.string.recording_permission_denied));
                projectionGranted = false;
                return;
            } else {
                showFirstDialog = prefs.getBoolean(AppConstants.showMakeSurePopupKey, true);
                projectionGranted = true;
                // Recording starts with the consent data before the "make sure" dialog appears;
                // the dialog only delays the start broadcast until it is dismissed.
                screenRecorder.startRecording(data, resultCode, this);
                if (showFirstDialog) {
                    Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                    dialog.setContentView(R.layout.dialog_make_sure);

                    int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90); // 90% of screen width
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }

                    dialog.setCancelable(true);

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            readyToRecord = false;
                            sendStartBroadcast(appContext);
                        }

                    });

                    AppCompatTextView doneButton = dialog.findViewById(R.id.btn_ok);
                    doneButton.setOnClickListener(view -> dismissMakeSureDialog(dialog, view));

                    dialog.show();

                    Log.e("5555", "preference edit");
                    // The dialog is shown at most once, because the preference is committed as
                    // false right after it is shown.
                    prefsEditor.putBoolean(AppConstants.showMakeSurePopupKey, false);
                    prefsEditor.commit();

                } else {
                    readyToRecord = false;
                    sendStartBroadcast(appContext);
                }
                // If no start path set startRequested, the start broadcast is sent here as well
                // and the rest of this method is skipped.
                if (!startRequested) {
                    readyToRecord = false;
                    sendStartBroadcast(appContext);
                    return;
                }
            }
        }

        // A picked video is measured first. A duration of 4 000 ms or less, for example 3 500,
        // only shows a toast; longer, for example 12 000, opens TrimVideoActivity. Zero or
        // unreadable duration counts as invalid.
        if (resultCode == RESULT_OK && requestCode == 5) {
            Uri videoUri = data.getData();
            if (videoUri != null) {
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    long duration;
                    try {
                        retriever.setDataSource(this, videoUri);
                        String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        duration = durationStr != null ? Long.parseLong(durationStr) : 0;
                    } finally {
                        retriever.release();
                    }

                    if (duration > 0) {
                        String path = FileUtils.getPathFromUri(this, videoUri);
                        if (path == null) {
                            Toast.makeText(instance, getString(R.string.video_path_not_found), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Takes the text after the last slash, so "/a/b/c.mp4" gives "c.mp4".
                        String nameWithExt = path.substring(path.lastIndexOf("/") + 1);
                        if (duration > 4000) {
                            Intent intent = new Intent(this, TrimVideoActivity.class);
                            intent.putExtra("path", path);
                            intent.putExtra("duration", String.valueOf(duration));
                            intent.putExtra("name", nameWithExt);
                            startActivity(intent);
                        } else {
                            AppConstants.showLongToast(getApplicationContext(), getString(R.string.video_too_short));
                        }
                    } else {
                        AppConstants.showLongToast(appContext, getString(R.string.invalid_video));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppConstants.showLongToast(appContext, getString(R.string.invalid_video));

                }
            }
        }


        // Request code 10 here is the return from overlay settings; the outcome is stored as
        // ShowFloatingButton.
        if (requestCode == 10) {
            Log.e("TAG", "overlayPermission 3");
            if (Settings.canDrawOverlays(this)) {
                prefsEditor.putBoolean("ShowFloatingButton", true);
                prefsEditor.apply();
                overlayButton.show();
            } else {

                prefsEditor.putBoolean("ShowFloatingButton", false);
                prefsEditor.apply();
                AppConstants.showLongToast(this, getResources().getString(R.string.overlay_permission_required));
            }
        }

        // Return from the app details screen. It asks again for the same set as
        // checkAndRequestPermissions, but without the three-prompt limit.
        if (requestCode == 1000) {
            String[] perms = new String[0];
            boolean needsNotification = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (AppUtils.needsNotificationPermission(appContext) && !AppUtils.hasStoragePermission(appContext)) {
                    perms = new String[]{
                            Manifest.permission.READ_MEDIA_VIDEO,
                            Manifest.permission.POST_NOTIFICATIONS
                    };
                    needsNotification = true;
                } else if (!AppUtils.needsNotificationPermission(appContext)) {
                    if (!AppUtils.hasStoragePermission(appContext)) {
                        perms = new String[]{Manifest.permission.READ_MEDIA_VIDEO};
                    }
                } else {
                    perms = new String[]{Manifest.permission.POST_NOTIFICATIONS};
                    needsNotification = true;
                }

                Log.e("5555", String.valueOf(needsNotification));

                if (perms.length > 0) {
                    ActivityCompat.requestPermissions(
                            this,
                            perms,
                            needsNotification
                                    ? requestCodeNotification
                                    : requestCodeStorage);
                }

            } else {

                if (!AppUtils.hasStoragePermission(appContext)) {
                    ActivityCompat.requestPermissions(
                            this, new String[]{
                                    Manifest
                                            .permission
                                            .WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            },
                            requestCodeStorage
                    );
                }
            }
        }

    }

    /**
     * The order matters: permission dialogs and job setup come first, then statics and prefs, then
     * the views, the recorder and the receivers. refreshOnAdShown runs last, so every field it
     * uses is ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.e("6666", "onCreate");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.status_bar_color)));
        AppUtils.setStatusBarStyle(this, getResources().getColor(R.color.status_bar_color), true);
        PreferenceStore.getInstance(this).put(AppConstants.isFirstTimeEnterKey, Boolean.TRUE);
        // A fresh instance always allows onResume to rescan, whatever the previous instance left
        // in this static.
        readyToRecord = true;
        setupPermissionDialog();
        // Clears callerInfoShowKey while overlays are not allowed; the permission flows set it
        // back to true.
        if (!Settings.canDrawOverlays(this)) {
            PreferenceStore.getInstance(this).put(CallerInfoKeys.callerInfoShowKey, Boolean.FALSE);

        }
        // With quinaryCounter at 1 or 2, the call job is scheduled once, guarded by
        // isWorkManagerStart. With any other value the flag is cleared and job 666 and the daily
        // alarm are cancelled.
        if (AppConstants.quinaryCounter == 1 || AppConstants.quinaryCounter == 2) {

            boolean isTargetOreo = isTargetOreo(this);
            boolean jobScheduled = PreferenceStore.getInstance(this).getBoolean("isWorkManagerStart");
            boolean canDrawOverlays = Settings.canDrawOverlays(MainActivity.this);

            if (isTargetOreo && !jobScheduled) {
                CallJobSchedulerService.scheduleJob(this, 100);
                PreferenceStore.getInstance(this).put("isWorkManagerStart", Boolean.TRUE);
            }


        } else {
            PreferenceStore.getInstance(this).put("isWorkManagerStart", Boolean.FALSE);
            JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                try {
                    jobScheduler.cancel(666);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // The alarm is cancelled only if its PendingIntent matches this one: the same
            // CallStatsReceiver component, action and request code 1.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, new Intent(this, CallStatsReceiver.class).setAction("ACTION_DAILY_ALARM"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (alarmManager != null) {
                try {
                    alarmManager.cancel(pendingIntent);
                    Log.e("123a", "cancelAlarm");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(logTag, "onCreate: " + AppConstants.quinaryCounter + " " + AppConstants.quinaryCounter);
        fileLoader = new FileLoader();
        IntentFilter actionFilter = new IntentFilter(
                NotificationReceiver.switchButtonAction);
        // actionReceiver is registered before prefs and analytics are set, so a broadcast arriving
        // during onCreate would find them unset.
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(actionReceiver,
                actionFilter);
        instance = this;
        // prefs must be set before checkAndRequestPermissions, which reads it through
        // canShowNotificationDialog at the end of onCreate.
        prefs = getSharedPreferences("SharedPreference", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        appContext = this;
        currentActivity = this;
        showFloatingIfAllowed();
        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle1 = new Bundle();
        bundle1.putString("Page", "Home");
        analytics.logEvent("PageView", bundle1);

        finishAfterLaunch = getIntent().getBooleanExtra(AppConstants.fromNotificationKey, false);
        audioPermissions = new String[]{Manifest.permission.RECORD_AUDIO};
        // API 33+ uses READ_MEDIA_VIDEO as the only storage permission; older versions ask for
        // both external-storage permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            allPermissions = new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_MEDIA_VIDEO
            };
            storagePermissions = new String[]{Manifest.permission.READ_MEDIA_VIDEO};
        } else {
            allPermissions = new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            storagePermissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }

        showFirstDialog = prefs.getBoolean(AppConstants.showMakeSurePopupKey, true);
        firstRun = prefs.getBoolean(AppConstants.isFirstTimeHowToShowKey, true);

        loadingDialog = new ProgressDialog(appContext);
        loadingDialog.setMessage("Loading Videos...");
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        AdManager.init(this);

        Log.v(logTag, "entered");
        // Until isPopupShowedKey is set, a launch with overlay permission creates and shows the
        // floating button once.
        if (!PreferenceStore
                .getInstance(this)
                .getBoolean(AppConstants.isPopupShowedKey, false)) {
            if (Settings.canDrawOverlays(this)) {
                if (MainActivity.overlayButton == null) {
                    Log.e("1111111", "isNull");

                    MainActivity.overlayButton = new FloatingButton(appContext);
                    overlayButton.show();
                    PreferenceStore.getInstance(this).put(AppConstants.isPopupShowedKey, Boolean.TRUE);

                }

            }
        }

        // When the launch intent asks for it, the battery dialog is shown only while the app is
        // still subject to battery optimization.
        if (getIntent().hasExtra(AppConstants.isShowBatteryOptimizeKey)) {
            Log.e("654", "called");

            if (getIntent().getBooleanExtra(AppConstants.isShowBatteryOptimizeKey, false)) {
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                    showBatteryDialog();
                }
            }
        }


        loadingBar = findViewById(R.id.progress_bar);
        startCard = findViewById(R.id.card_start);
        stopCard = findViewById(R.id.card_stop);
        fileList = findViewById(R.id.recycler_videos);
        emptyLayout = findViewById(R.id.layout_empty);
        menuButton = findViewById(R.id.iv_menu);
        deleteButton = findViewById(R.id.iv_delete);
        selectAllButton = findViewById(R.id.iv_select_all);
        countText = findViewById(R.id.tv_count);
        secondaryText = findViewById(R.id.tv_subtitle);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        permissionLayout = findViewById(R.id.layout_permission);
        permissionButton = findViewById(R.id.btn_allow_storage);
        permissionButton.setOnClickListener(view -> onPermissionCheckClick(view));

        selectAllButton.setOnClickListener(view ->
                                                   onSelectAllClick(view));

        deleteButton.setOnClickListener(view -> onDeleteClick(view));

        menuButton.setOnClickListener(view -> showPopupMenu(view));
        fileList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Starts empty; FileLoader fills it through replaceItems after each scan.
        fileAdapter = new RecordingsAdapter(this, new ArrayList<>(), this);
        fileList.setAdapter(fileAdapter);

        // The cards follow the service: the stop card shows only when ScreenRecordService is
        // running and reports a recording in progress.
        if (isScreenRecordRunning(appContext)) {
            if (ScreenRecordService.isRecording) {
                stopCard.setVisibility(View.VISIBLE);
                startCard.setVisibility(View.GONE);
            } else {
                stopCard.setVisibility(View.GONE);
                startCard.setVisibility(View.VISIBLE);
            }
        } else {
            stopCard.setVisibility(View.GONE);
            startCard.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.btn_how_to_use).setOnClickListener(view -> openUseActivity(view));

        startCard.setOnClickListener(view -> onStartClick(view));

        // outputDir must be set before the first loadFiles, since FileScanTask returns an empty
        // list when it is null.
        initOutputDir();

        stopCard.setOnClickListener(view -> onStopClick(view));

        // The "progress" extra shows a blocking wait dialog and schedules a rescan one second
        // later.
        if (getIntent() != null && getIntent().getBooleanExtra("progress", false)) {
            Log.v(logTag, "" + getIntent().getBooleanExtra("progress", false));
            progressDialog = new ProgressDialog(appContext);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
            new Handler().postDelayed(this::refreshAfterLaunch, 1000);
        }
        // A completed recording triggers a rescan one second later. An error stops the service and
        // broadcasts the stopped state to the overlay and to hudReceiver.
        screenRecorder = new VideoRecorder(this, new RecordListener() {
            @Override
            public void onRecordComplete(boolean success) {
                Log.d(logTag, "RecordComplete ----" + screenRecorder.getStatus());
                Log.d(logTag, "RecordComplete ----" + success);
                if (fileLoader == null)
                    fileLoader = new FileLoader();
                Log.e("432", "803");
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                fileLoader.loadFiles();
                            }
                        },
                        1000);
            }

            @Override
            public void onRecordStarted() {
            }

            @Override
            public void onRecordError(int code, String error) {
                Log.d(logTag, "error----" + error);

                try {
                    Intent service = new Intent(appContext, ScreenRecordService.class);
                    appContext.stopService(service);
                } catch (Exception ex) {
                    Log.d("TAG", "onReceiveResult :" + ex.getMessage());
                }


                Intent overlayIntent = new Intent("UpdateOverlayIcon");
                overlayIntent.putExtra("RecordingStarted", "Stop");
                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(overlayIntent);
                Log.d("ButtonOverlay", "MainActivity HBRecorderOnError : Stop");
                Intent mainButtonIntent = new Intent("UpdateMainButton");
                mainButtonIntent.putExtra("RecordingStarted", false);
                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(mainButtonIntent);
            }
        });
        String startedFrom = getIntent().getStringExtra("started_from");
        Log.d(logTag, "Create---" + startedFrom);

        adContainer = findViewById(R.id.layout_banner_ad);
        adPlaceholder = findViewById(R.id.view_ad_placeholder);
        // Banner and exit ads load from the first global layout of the container.
        adContainer.getViewTreeObserver().addOnGlobalLayoutListener(this::loadAds);

        LocalBroadcastManager.getInstance(this).registerReceiver(hudReceiver, new IntentFilter("UpdateMainButton"));
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);

        // Pull-to-refresh is enabled only while the first visible row sits at the top edge. A
        // first row at top −40 px, scrolled down, disables it so an upward scroll cannot trigger a
        // refresh.
        fileList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int topRowVerticalPosition = recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });

        // A launch from the notification sends the start broadcast and finishes, but the rest of
        // onCreate still runs on this instance.
        if (finishAfterLaunch) {
            sendStartBroadcast(appContext);
            finish();
        }
        Intent intent = getIntent();
        if (intent.hasExtra("isFromPermission")) {
            if (intent.getBooleanExtra("isFromPermission", false)) {
                showMenuOnStart = false;
                Log.e("4444", "attempt");

                showFloatingButton(false);
            }
        }

        // Back first clears an active selection. Otherwise it shows the exit sheet with the cached
        // native ad, or closes the whole task at once when no ad is loaded.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (fileAdapter != null && fileAdapter.selectedItems.size() > 0) {
                    clearSelection();
                } else {
                    if (fileList != null) {
                        fileList.stopScroll();
                    }
                    Log.e("6666", "on Back");
                    idle = true;
                    BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(appContext);
                    View view = getLayoutInflater().inflate(R.layout.bottom_sheet_exit, null);
                    Log.d(logTag, "onBackPress--" + exitAd);
                    if (exitAd != null) {
                        FrameLayout frameLayout = view.findViewById(R.id.frame_native_ad);
                        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.native_ad_exit, null);
                        populateNativeAd(exitAd, adView);
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                        view.findViewById(R.id.btn_exit).setOnClickListener(this::finishApp);
                        bottomSheetDialog.setContentView(view);
                        bottomSheetDialog.setOnShowListener(dialog -> styleBottomSheet(dialog));
                        if (!isFinishing()) {
                            bottomSheetDialog.show();
                        }
                    } else {

                        finishAffinity();
                    }

                }
            }

            private void finishApp(View it) {
                finishAffinity();
            }

            private static void styleBottomSheet(DialogInterface dialog) {

                View bottomSheet = ((BottomSheetDialog) dialog).findViewById(com.google.android.material.R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    bottomSheet.setBackgroundResource(android.R.color.transparent);
                }
            }
        });


        // Without an app-open ad the permission flow starts immediately; otherwise the ad is shown
        // first and the flow starts in its callback.
        if (AppConstants.appOpenAdFlag == 0 || AppOpenManager.appOpenAd == null) {

            refreshOnAdShown();
        } else

            AppOpenManager.showAdIfAvailable(this, this::refreshOnAdShown);


    }

    /**
     * Setting isOverlayDialogShowingKey here is what later lets showOverlayDialogIfNeeded show the
     * overlay prompt. All unregister steps share one try, so a failure in one skips those after
     * it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        PreferenceStore.getInstance(this).put(AppConstants.isOverlayDialogShowingKey, Boolean.TRUE);
        try {
            LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(actionReceiver);
            LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(hudReceiver);
            ((AppOpsManager) getSystemService(Context.APP_OPS_SERVICE)).stopWatchingMode(opListener);
            if (appUpdateManager != null) appUpdateManager.unregisterListener(installListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Restores the selection buttons from the adapter, then rescans only while readyToRecord is
     * true and storage is granted.
     */
    @Override
    protected void onResume() {

        super.onResume();
        String startedFrom = getIntent().getStringExtra("started_from");
        if (startedFrom != null) {
            Log.d(logTag, "Resume---" + startedFrom);
        }
        int vis = fileAdapter != null && fileAdapter.selectedItems.size() > 0 ? View.VISIBLE : View.GONE;
        selectAllButton.setVisibility(vis);
        deleteButton.setVisibility(vis);


        resumed = true;
        if (readyToRecord && AppUtils.hasStoragePermission(appContext)) {
            if (fileLoader == null)
                fileLoader = new FileLoader();
            Log.e("432", "1048");
            fileLoader.loadFiles();
        } else {
            idle = true;
        }
        Log.e("TAG", "OverlayPermission : " + Settings.canDrawOverlays(this));

    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    /**
     * A count of 0 shows an empty string rather than "0".
     */
    public void setCountText(int count) {
        countText.setText(count == 0 ? "" : String.valueOf(count));
    }

    /**
     * Owns one single-thread executor. The scan and its follow-up are queued on that same thread
     * and run in order.
     */
    class FileLoader {
        public ExecutorService executor = Executors.newSingleThreadExecutor();

        public FileLoader() {
        }

        /**
         * Runs on the UI thread. Only the newest file is passed to the media scanner, and the list
         * is shown from the scan callback. An empty result shows the empty layout while fileList
         * stays hidden from showLoading.
         */
        private void onTaskComplete(ArrayList<FileModel> list) {
            Log.e("432", "task complete");
            Log.d(logTag, "Size ad--" + list.size());
            if (swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
            if (list.size() != 0) {
                String[] mimeTypes = new String[]{"video/*"};
                if (list.get(0) != null)
                    MediaScannerConnection.scanFile(
                            getApplicationContext(),
                            new String[]{list.get(0)
                                    .getFile()
                                    .getAbsolutePath()},
                            mimeTypes,
                            (path, uri) -> scanAndPublish(list, path, uri));
            } else emptyLayout.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            clearSelection();
        }

        /**
         * runOnUiThread posts when the scan callback comes off the UI thread and runs at once when
         * already on it.
         */
        private void scanAndPublish(ArrayList<FileModel> list, String path, Uri uri) {

            runOnUiThread(() -> updateRecyclerView(list));
        }

        /**
         * RecyclerView does not allow its adapter to change while it is computing layout, so in
         * that state the update is posted to run afterwards. Any exception is only logged.
         */
        private void updateRecyclerView(ArrayList<FileModel> list) {
            try {

                fileList.setVisibility(View.VISIBLE);
                if (!fileList.isComputingLayout()) {
                    fileAdapter.replaceItems(list);
                } else {
                    fileList.post(() -> updateList(list));
                }

                emptyLayout.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
            } catch (Exception e) {

                Log.e("error", "Error updating RecyclerView");
            }
        }

        /**
         * Hides the list and the permission layout while the scan runs; onTaskComplete or
         * updateRecyclerView make them visible again.
         */
        private void showLoading() {
            loadingBar.setVisibility(View.VISIBLE);
            fileList.setVisibility(View.GONE);
            permissionLayout.setVisibility(View.GONE);
            setCountText(0);
            Log.e("432", "start Loading");
        }

        private void updateList(ArrayList<FileModel> list) {
            fileAdapter.replaceItems(list);
        }

        /**
         * Returns at once without storage permission or while another load is running; otherwise
         * it queues the scan and then the save-and-display step.
         */
        public void loadFiles() {
            // Without storage permission, only stop the refresh indicator.
            if (!AppUtils.hasStoragePermission(appContext)) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                return;
            }

            // If already loading, do nothing.
            if (isLoading) {
                return;
            }

            // Set here rather than in showLoading: from another thread showLoading is only posted,
            // and could run after the scan has already cleared the flag.
            isLoading = true;
            runOnUiThread(this::showLoading);

            // Scan the output folder in the background, then cache, save and display the result.
            Future<ArrayList<FileModel>> scanFuture = executor.submit(new FileScanTask());

            // This task waits on scanFuture, but since both tasks share the one executor thread
            // and the scan was queued first, the result is already there when it starts.
            executor.submit(() -> {
                try {
                    ArrayList<FileModel> collectedVideos = scanFuture.get();
                    // allFiles is refilled on the UI thread, where it is read and iterated.
                    runOnUiThread(() -> cacheFiles(collectedVideos));
                    saveAndDisplay(collectedVideos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        /**
         * Synchronized on the FileLoader instance; the loader posts it to the UI thread.
         */
        public synchronized void cacheFiles(ArrayList<FileModel> list) {
            if (allFiles != null) {
                if (allFiles.size() > 0) {
                    allFiles.clear();
                }
                allFiles.addAll(list);
            }
        }

        /**
         * Runs on the executor thread. isLoading is cleared before onTaskComplete reaches the UI,
         * so a new loadFiles can start while this result is still waiting to be shown.
         */
        public void saveAndDisplay(ArrayList<FileModel> files) {
            // Save into SharedPreferences as JSON
            saveFileList(files);
            isLoading = false;
            runOnUiThread(() -> onTaskComplete(files));
        }

        public class FileScanTask implements Callable<ArrayList<FileModel>> {
            /**
             * Sorts descending by time. With a at 1 000 and b at 2 000 the comparison gives 1, so
             * b sorts first.
             */
            private static int compareByModified(File a, File b) {
                // Newest first: compare b.lastModified() to a.lastModified()
                return Long.compare(b.lastModified(), a.lastModified());
            }

            /**
             * Returns an empty list when the folder is missing, is not a directory, reports a
             * length of zero or less, or has no entries.
             */
            @Override
            public ArrayList<FileModel> call() {
                ArrayList<FileModel> list = new ArrayList<>();

                if (outputDir == null || !outputDir.isDirectory() || outputDir.length() <= 0) {
                    return list;
                }

                File[] files = outputDir.listFiles();
                if (files == null || files.length == 0) {
                    return list;
                }

                // Newest first
                Arrays.sort(files, (a, b) -> compareByModified(a, b));

                for (File file : files) {
                    // Skip directories or zero-byte entries
                    if (file.isDirectory() || file.length() == 0) {
                        continue;
                    }

                    // The empty strings stay when the retriever throws; extractMetadata returns
                    // null for a missing key, and that null is what the next check skips.
                    String width = "";
                    String height = "";
                    String duration = "";

                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(file.getPath());

                            duration = retriever.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_DURATION);

                            height = retriever.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                            width = retriever.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        } finally {
                            retriever.release();
                        }

                        Log.d(logTag, "vTIME: " + duration);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Skip files without video dimensions
                    if (height == null || width == null) {
                        continue;
                    }

                    String path = file.getAbsolutePath();
                    // Paths containing ".trashed" are left out of the list.
                    if (path.contains(".trashed")) {
                        continue;
                    }

                    // Each model starts unchecked, so a rescan always clears the selection marks.
                    FileModel model = new FileModel(file, width, height, duration, false);
                    list.add(model);
                }

                Log.d("files", "" + list.size());
                return list;
            }
        }
    }

    /**
     * Writes and reads the five fields saved under videoListKey. Deserializing requires every key
     * to be present; a missing key makes jsonObject.get return null and the getAs call throws.
     */
    public static class FileModelTypeAdapter implements JsonSerializer<FileModel>,
                                                 JsonDeserializer<FileModel> {

        @Override
        public JsonElement serialize(FileModel src, Type typeOfSrc, JsonSerializationContext context) {

            // The property names must match those read in deserialize; renaming one side breaks
            // lists saved earlier under videoListKey.
            JsonObject rtnValue = new JsonObject();

            rtnValue.addProperty("filePath", src.getFile().getAbsolutePath());
            rtnValue.addProperty("width",
                    src.getWidth());
            rtnValue.addProperty("height",
                    src.getHeight());
            rtnValue.addProperty("time",
                    src.getTime());
            rtnValue.addProperty("isChecked",
                    src.isChecked());

            return rtnValue;
        }

        /**
         * Rebuilds the File from the stored absolute path without checking that it still exists.
         */
        @Override
        public FileModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

            JsonObject jsonObject = json.getAsJsonObject();

            String filePath = jsonObject.get("filePath").getAsString();
            String width = jsonObject.get("width").getAsString();
            String height = jsonObject.get("height").getAsString();
            String time = jsonObject.get("time").getAsString();
            boolean isChecked = jsonObject.get("isChecked").getAsBoolean();

            return new FileModel(new File(filePath),
                    width,
                    height, time, isChecked);
        }


    }


}
