/*
 * Application entry point. It applies the saved language before resources are used, then onCreate
 * records screen metrics and thumbnail sizes and creates the recording notification channel.
 * onCreate also builds a shared VideoRecorder, wires AppOpenManager to the activity and process
 * lifecycles, and starts the ad, push and analytics SDKs. The static fields expose these to the
 * rest of the app, so they hold values only after onCreate has run.
 */
package com.calneren.videocallrecorder;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.microsoft.clarity.Clarity;
import com.microsoft.clarity.ClarityConfig;
import com.microsoft.clarity.models.LogLevel;
import com.onesignal.OneSignal;
import com.calneren.videocallrecorder.callerInfo.work_scheduler.PhoneStateReceiver;

import recorder.VideoRecorder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseApplication extends Application {


    /**
     * Assigned in onCreate; null before that.
     */
    public static BaseApplication instance;


    /**
     * Rounded down to an even number of pixels, e.g. a height of 2341 becomes 2340.
     */
    public static int screenHeight;
    public static int screenWidth;
    public static int screenDensity;
    /**
     * One sixth of screenHeight, e.g. 2340 / 6 = 390. thumbWidth is screenWidth / 4.5 truncated,
     * e.g. 1080 / 4.5 = 240.
     */
    public static int thumbHeight;
    public static boolean isReady;
    public static int thumbWidth;
    /**
     * Notifications posted to the channel created below must use this same id.
     */
    public static String channelId = "001";
    public NotificationManager notificationManager;
    public static ActivityResult captureConsentResult;
    public static VideoRecorder videoRecorder;
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    @SuppressLint("StaticFieldLeak")
    public static PhoneStateReceiver phoneStateReceiver;
    String channelName = "RecordChannel";
    private static SharedPreferences preferences;

    /**
     * Channels exist only on API 26+, so older versions skip this. Low importance posts without
     * sound, and private visibility hides the content on a secure lock screen.
     */
    private void createNotificationChannel() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);

            //Configure the notification channel
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);


            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

        }

    }


    @Override
    protected void attachBaseContext(Context base) {
        // With no saved language, the empty fallback is applied and also written back under
        // "language".
        String savedLang = "";
        super.attachBaseContext(AppUtils.applyLanguage(base, savedLang));
    }

    @Override
    public void onCreate() {
        super.onCreate();


        instance = this;

        appContext = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        preferences.getString("language", "");

        Context context = instance;

        final int height = context.getResources().getDisplayMetrics().heightPixels;
        final int width = context.getResources().getDisplayMetrics().widthPixels;

        screenHeight = height % 2 == 0 ? height : height - 1;
        screenWidth = width % 2 == 0 ? width : width - 1;
        screenDensity = context.getResources().getDisplayMetrics().densityDpi;
        thumbHeight = screenHeight / 6;

        thumbWidth = (int) (screenWidth / 4.5);


        // A builder with no detections set installs an empty VM policy, replacing any earlier one.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());


        Log.d("width", "" + thumbHeight + ".." + thumbWidth + "..." + screenDensity);
        createNotificationChannel();
        videoRecorder = new VideoRecorder(this, null);

        // Must come before anything calls loadBackupAd, which loads ads through this field.
        AppOpenManager.application = this;
        AppOpenManager appOpenManager = new AppOpenManager();
        // The same instance is registered for activity callbacks and the process lifecycle. That
        // way, currentActivity is already set when onStart calls tryShowAd.
        registerActivityLifecycleCallbacks(appOpenManager);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(appOpenManager);


        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AudienceNetworkAds.initialize(this);


        // A single-thread executor runs the OneSignal setup off the main thread. shutdown lets
        // that queued task finish and then ends the thread.
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.execute(new Runnable() {
            @Override
            public void run() {
                // to initialise on background Thread
                OneSignal.getDebug().setLogLevel(com.onesignal.debug.LogLevel.VERBOSE);
                OneSignal.initWithContext(appContext, BaseApplication.this.getString(R.string.sdkAppId));


            }
        });

        es.shutdown();

        ClarityConfig config = new ClarityConfig("YOUR_CLARITY_PROJECT_ID");
        config.setLogLevel(LogLevel.None);
        Clarity.initialize(getApplicationContext(), config);

    }
}
