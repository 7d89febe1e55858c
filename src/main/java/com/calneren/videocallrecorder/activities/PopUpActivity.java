/*
 * Shows a short full-screen message and closes itself after 3000 ms, or sooner when the animation
 * view or the root layout is tapped. The text comes from the "enbaleLable" extra and falls back to
 * the enablePermissions string when that extra is missing or empty.
 */
package com.calneren.videocallrecorder.activities;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.calneren.videocallrecorder.AppUtils;
import com.calneren.videocallrecorder.R;

public class PopUpActivity extends Activity {

    TextView messageView;
    LottieAnimationView animationView;
    RelativeLayout rootLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pop_up);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.lang_bg)));
        AppUtils.setStatusBarStyle(this, getResources().getColor(R.color.lang_bg), true);
        // The timer is posted before the views are bound, so the 3000 ms count starts at creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
        messageView = findViewById(R.id.tvEnableLable);
        animationView = findViewById(R.id.ivClose);
        rootLayout = findViewById(R.id.activity_popup_layout);
        // getStringExtra returns null for a missing key, and TextUtils.isEmpty treats that the
        // same as an empty string.
        if (getIntent() != null) {
            String enableLabel = getIntent().getStringExtra("enbaleLable");
            String message;
            if (TextUtils.isEmpty(enableLabel)) {
                message = getString(R.string.enablePermissions);
            }else {
                message = enableLabel;
            }
            messageView.setText(message);
        }


        animationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

    }


}
