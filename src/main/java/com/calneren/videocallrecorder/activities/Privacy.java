/*
 * Shows the privacy policy screen: a WebView loading a fixed URL, plus a close button and an
 * action bar up arrow that both finish the activity. The layout direction comes from the stored
 * "language" preference. As on the player screen, the overlay button is loaded when projection has
 * not been granted.
 */
package com.calneren.videocallrecorder.activities;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;

import com.calneren.videocallrecorder.AppUtils;
import com.calneren.videocallrecorder.BaseActivity;
import com.calneren.videocallrecorder.R;

import java.util.Objects;

public class Privacy extends BaseActivity {
    Button closeButton;

    /**
     * Wraps the base context with the device language before any resources are read.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppUtils.applyDeviceLanguage(newBase));
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_privacy);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.lang_bg)));
        AppUtils.setStatusBarStyle(this, getResources().getColor(R.color.lang_bg), true);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.privacy_policy));
            actionBar.setDisplayHomeAsUpEnabled(true);

        }
        String currentLanguage = PreferenceManager.getDefaultSharedPreferences(this).getString("language", "en");
        Log.d("Language", "setLocale:languageAct = " + currentLanguage);

        // The codes "ar" and "ur" switch the window to right-to-left. Every other value, including
        // the default "en" when nothing is stored, uses left-to-right.
        if (currentLanguage.equals("ar")| currentLanguage.equals("ur")){
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        }
        // When a caller passes the "main" extra as true, the up arrow is enabled; requireNonNull
        // throws if there is no action bar.
        if (getIntent().getBooleanExtra("main", false)) {
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        }
        closeButton = findViewById(R.id.btnClose);
        WebView wv = findViewById(R.id.webView);
        wv.loadUrl("https://www.google.co.in/");
        closeButton.setOnClickListener(this::onCloseClick);
        if (!MainActivity.projectionGranted) {
            if (MainActivity.overlayButton != null) {
                MainActivity.overlayButton.load();
            }
        }
    }

    private void onCloseClick(View v) {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow closes the screen the same way the close button does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
