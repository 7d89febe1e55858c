/*
 * Plays a recorded video file passed in by path, and offers trim and share actions, a banner ad, a
 * preloaded interstitial and a rating prompt on exit. onCreate reads the "path" and "title"
 * extras, reads the duration from the file's metadata, sets up the player and its poster, and
 * waits for the first layout pass to request both ads. Leaving, by the back arrow or system back,
 * shows the rating dialog until the "review" preference is set, and otherwise goes to exitWithAd,
 * which shows a loaded interstitial before finishing. The static instance is set in onCreate and
 * cleared in onDestroy.
 */
package com.calneren.videocallrecorder.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calneren.videocallrecorder.AppUtils;
import com.calneren.videocallrecorder.BaseActivity;
import com.calneren.videocallrecorder.R;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import notification.util.AppConstants;

public class PlayVideo extends BaseActivity {
    /**
     * Static handle to the player screen, set in onCreate and set back to null in onDestroy.
     */
    public static PlayVideo instance;
    JzvdStd videoPlayer;
    String videoPath;
    String videoTitle;
    File videoFile;
    /**
     * Length of the video in milliseconds, read from file metadata; it stays null if that read
     * fails, and the trim button then does nothing.
     */
    Long duration;
    ImageView shareButton;
    FirebaseAnalytics analytics;
    private AdView adView;
LinearLayout adContainer;
View adPlaceholder;
    private InterstitialAd interstitialAd;
    /**
     * Time of the last accepted trim or share tap on the elapsedRealtime clock. Both buttons share
     * it, so a share tap within one second of a trim tap is ignored too.
     */
    private long lastClickTime;
    /**
     * Guards loadAdsOnce, because the global layout listener fires on every layout pass and is not
     * removed.
     */
    private boolean adsRequested = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppUtils.applyDeviceLanguage(newBase));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.lang_bg)));
        AppUtils.setStatusBarStyle(this, getResources().getColor(R.color.lang_bg), false);
        // Clears MainActivity's static readyToRecord flag when this screen opens.
        MainActivity.readyToRecord = false;
        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("Page", "Player");
        analytics.logEvent("PageView", bundle);
        Log.d("Language", "setLocale:languageAct = " + PreferenceManager.getDefaultSharedPreferences(this).getString("language", "en"));
        findViewById(R.id.ivBack).setOnClickListener(this::onBackClick);
        instance = this;
        RelativeLayout relativeLayout = findViewById(R.id.rlRoot);
        TextView tvTitle = findViewById(R.id.tvTitle);
        // When screen projection has not been granted, asks the overlay button held by
        // MainActivity to load, if that button exists.
        if (!MainActivity.projectionGranted) {
            if (MainActivity.overlayButton != null) {
                MainActivity.overlayButton.load();
            }
        }
        videoPlayer = findViewById(R.id.video_player);
        shareButton = findViewById(R.id.btnShare);
        videoPath = getIntent().getStringExtra("path");
        videoTitle = getIntent().getStringExtra("title");
        // Tapping the player shows or hides the rlRoot layout.
        videoPlayer.setOnClickListener(v -> toggleControls(relativeLayout, v));
        tvTitle.setText(videoTitle);
        tvTitle.setSelected(true);
        videoFile = new File(videoPath);
        // The outer catch covers a bad path and a missing or non-numeric duration (parseLong
        // throws on null), leaving duration null. The inner finally releases the retriever whether
        // or not reading succeeds.
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoFile.getPath());
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                Log.v("tagsi", time+"---  duration");
                duration = (Long.parseLong(time));
            } finally {
                retriever.release();
            }
            Log.v("tagsi", duration + " ---  duration");
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.btnTrim).setOnClickListener(this::onTrimClick);
        shareButton.setOnClickListener(this::onShareClick);
        // The empty second argument gives the player no title; Glide then draws the poster from
        // the same file and caches it on disk.
        videoPlayer.setUp(videoPath, "");
        videoPlayer.posterImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(this).load(videoPath).diskCacheStrategy(DiskCacheStrategy.ALL).into(videoPlayer.posterImageView);
// Ads: Adaptive banner in container and interstitial preload
        adContainer = findViewById(R.id.linearParent);
        adPlaceholder = findViewById(R.id.adPlaceholder);
        // The AdView is added now so the container already holds it; onAdLoaded re-adds it later.
        adView = new AdView(this);
        adContainer.addView(adView);
// Load ads once the container has been laid out
        adContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> loadAdsOnce());

        // System back follows the same path as the back arrow in onBackClick.
        getOnBackPressedDispatcher().addCallback(this, new androidx.activity.OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                boolean isReviewDone = prefs.getBoolean("review", false);

                if (isReviewDone) {
                        exitWithAd();
                } else {
                    showRatingDialog();
                }

            }
        });
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner. For example, 1080 px at
     * density 2.625 gives 411.43, which truncates to 411 dp.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }



    /**
     * Until a rating has stored "review" as true, every back tap shows the rating dialog instead
     * of leaving.
     */
    private void onBackClick(View v) {
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        boolean isReviewDone = prefs.getBoolean("review", false);

        if (isReviewDone) {
            exitWithAd();
        } else {
            showRatingDialog();
        }

    }

    private static void toggleControls(RelativeLayout relativeLayout, View v) {
        relativeLayout.setVisibility(relativeLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }


    /**
     * The analytics event is logged before the double-tap check, so rapid taps are still counted.
     */
    private void onTrimClick(View v) {
        Bundle bundle2 = new Bundle();
        bundle2.putString("Button", "Trim");
        analytics.logEvent("Player", bundle2);
        // preventing double, using threshold of 1000 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (duration != null && videoFile != null) {
            Log.v("tagsi", duration+"---duration");
            // Only videos longer than 4000 ms go to the trimmer; a clip of exactly 4000 ms gets
            // the minimum-length toast. The duration is passed on as a string extra.
            if (duration > 4000) {
                Intent i = new Intent(this, TrimVideoActivity.class);
                i.putExtra("path", videoFile.getPath());
                i.putExtra("duration", String.valueOf(duration));
                i.putExtra("name", videoFile.getName());
                startActivity(i);
            } else {
                AppConstants.showLongToast(this, getString(R.string.min_trim_video_duration_is_4_sec));
            }

        }
    }

    private void onShareClick(View v) {
        Bundle bundle1 = new Bundle();
        bundle1.putString("Button", "Share");
        analytics.logEvent("Player", bundle1);

        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        if (videoFile != null) {
            // Shares through a FileProvider content URI whose authority is the package name plus
            // ".provider", and grants the receiving app read access to that URI.
            Uri videoURI = FileProvider.getUriForFile(PlayVideo.this, getPackageName() + ".provider", videoFile);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
            share.putExtra(Intent.EXTRA_TEXT, videoFile.getName());
            share.setType("video/mp4");
            share.putExtra(Intent.EXTRA_STREAM, videoURI);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "Share via"));
        }
    }

    private void loadAdsOnce() {
        if (adsRequested) return;
        adsRequested = true;
        // Banner with adaptive size
        loadBannerAd();
        // Preload interstitial in background
        loadInterstitialAd();
    }

    private void loadBannerAd() {
        // Falls back to the string resource when the shared AppConstants unit id is unset, and
        // stores it there so later loads reuse it.
        if (TextUtils.isEmpty(AppConstants.bannerAdUnitId) || AppConstants.bannerAdUnitId==null){
            AppConstants.bannerAdUnitId=getString(R.string.banner_ad_unit_id);
        }
        adView.setAdUnitId(AppConstants.bannerAdUnitId);
        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Collapse ad area if banner fails
               adContainer.setVisibility(View.GONE);
               adPlaceholder.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                adContainer.setVisibility(View.VISIBLE);
               adPlaceholder.setVisibility(View.GONE);

                // Removes every child and re-adds the banner, so the banner is the container's
                // only child.
                adContainer.removeAllViews();
                adContainer.invalidate();
                adContainer.addView(adView);
            }
        });
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        if ( TextUtils.isEmpty(AppConstants.interstitialAdId) || AppConstants.interstitialAdId == null){
            AppConstants.interstitialAdId=getString(R.string.interstitial_ad_unit_id);
        }
        // The result arrives asynchronously. Until it does, or after a failure, interstitialAd is
        // null and exitWithAd leaves without an ad.
        InterstitialAd.load(this, AppConstants.interstitialAdId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d("ASD", loadAdError.toString());
                PlayVideo.this.interstitialAd = null;
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                PlayVideo.this.interstitialAd = interstitialAd;
                Log.i("ASD", "onAdLoaded");
                // This dismiss callback routes to onBackPressed. exitWithAd sets its own callback
                // right after show, which replaces this one on that path.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d("ASD", "Ad dismissed fullscreen content.");
                        PlayVideo.this.interstitialAd = null;
                        onBackPressed();
                    }
                });
            }
        });
    }

    /**
     * Shows the preloaded interstitial if there is one and finishes only when it is dismissed;
     * otherwise it finishes at once. Either way, MainActivity is started first when its static
     * instance is null, so the user lands on the main screen.
     */
    public void exitWithAd() {


        if (interstitialAd != null) {
            interstitialAd.show(this);
            // Set after show, this replaces the load-time callback, so dismissal finishes here
            // instead of going back through onBackPressed.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    if (MainActivity.instance == null) {
                        startActivity(new Intent(PlayVideo.this, MainActivity.class));
                    }
                    finish();
                }
            });
        } else {
            if (MainActivity.instance == null) {
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        }
    }



    /**
     * exitOnDismiss decides what dismissal means. At 0 (Cancel, the back key, or any dismiss
     * without a rating) the dialog leaves through exitWithAd. At 1 (a rating or Rate Us) the
     * player stays open while the review, email or store screen opens.
     */
    public void showRatingDialog() {
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.activity_custom_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setView(dialogView);
        MaterialRatingBar rate = dialogView.findViewById(R.id.rateUs);
        final AtomicInteger exitOnDismiss = new AtomicInteger();
        rate.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> onRatingChanged(exitOnDismiss, dialog, ratingBar, rating, fromUser));
        dialogView.findViewById(R.id.tvCancel).setOnClickListener(v -> {
            exitOnDismiss.set(0);
            dialog.dismiss();
        });
        dialogView.findViewById(R.id.tvRateUs).setOnClickListener(v -> onRateNowClick(exitOnDismiss, dialog, v));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (exitOnDismiss.get() == 0) {
                    exitWithAd();
                }
            }
        });

        // The back key can close the dialog but outside taps can't; a back-key dismissal leaves
        // the screen because exitOnDismiss is still 0.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void onRatingChanged(AtomicInteger exitOnDismiss, AlertDialog dialog, RatingBar ratingBar, float rating, boolean fromUser) {
        // Ratings above 3, such as 4 or 5 stars, start the in-app review flow. Ratings of 3 or
        // fewer open an email draft to the feedback address.
        if (rating > 3) {
            final ReviewManager manager = ReviewManagerFactory.create(this);
            final Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> handleReviewTask(manager, task));
        } else {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", AppConstants.feedbackEmail, null));
            String versionName;
            try {
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionName = "";
            }
            // The version name is appended directly to the subject text; it is empty if the
            // package lookup fails.
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback Screen Recorder" + versionName);
            startActivity(Intent.createChooser(intent, "Send email..."));
        }
        // Any rating marks the review as done, so later back presses skip the dialog and go
        // straight to exitWithAd.
        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("review", true).apply();
        exitOnDismiss.set(1);
        dialog.dismiss();
    }

    private static void onReviewComplete(Task<Void> task) {
        Log.d("ASD", "Complete Review--" + task);
    }

    /**
     * If the review info request fails, opens the store listing instead: the market scheme first,
     * then the web URL when no app handles it.
     */
    private void handleReviewTask(ReviewManager manager, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();
            Log.d("ASD", "Review--" + reviewInfo);

            Task<Void> flow = manager.launchReviewFlow(PlayVideo.this, reviewInfo);
            flow.addOnCompleteListener(PlayVideo::onReviewComplete);
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }        }
    }

    private void onRateNowClick(AtomicInteger exitOnDismiss, AlertDialog dialog, View v) {
        exitOnDismiss.set(1);
        dialog.dismiss();
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // Opens the store in a separate document task that is not kept in history.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        // Releases the shared player instances along with the static handle.
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is released whenever the screen pauses, for example when the trimmer or the
        // share chooser opens.
        Jzvd.releaseAllVideos();
    }


}
