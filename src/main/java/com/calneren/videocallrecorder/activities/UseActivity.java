package com.calneren.videocallrecorder.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calneren.videocallrecorder.AppUtils;
import com.calneren.videocallrecorder.BaseActivity;
import com.calneren.videocallrecorder.MiscIds;
import com.calneren.videocallrecorder.ColorIds;
import com.calneren.videocallrecorder.StringIds2;

/**
 * Help screen. It logs a PageView event with Page "How To Use".
 */
public class UseActivity extends BaseActivity {
    FirebaseAnalytics analytics;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppUtils.applyDeviceLanguage(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MiscIds.activityUse);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.windowBackground)));

        AppUtils.setStatusBarStyle(this, getResources().getColor(ColorIds.windowBackground), true);
        // The "language" preference is only read and logged here. The locale comes from
        // attachBaseContext.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final String languageToLoad = prefs.getString("language", "en");
        Log.d("Language", "setLocale:languageAct = " + languageToLoad);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(getString(StringIds2.howToUse));
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Same overlay-ad check as the other screens.
        if (!MainActivity.projectionGranted && MainActivity.overlayButton != null) {
            MainActivity.overlayButton.showAd();
        }

        analytics = FirebaseAnalytics.getInstance(this);
        Bundle screenNameEvent = new Bundle();
        screenNameEvent.putString("Page", "How To Use");
        analytics.logEvent("PageView", screenNameEvent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Log.d("click", "ok");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
