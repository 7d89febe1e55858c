/*
 * Lets the user pick the app language from a list, saves the choice, and moves on to the next
 * screen while a native ad is shown. onCreate binds the views, starts the ad load and builds the
 * list from parallel resource arrays. It routes both the back button and the close button through
 * the continue button, so both end in saveLanguageAndContinue. That method stores the language
 * code and index in PreferenceStore and calls openNextScreen, which picks the next activity from
 * two counters in AppConstants. The stored code is read back in attachBaseContext whenever this
 * activity is created, and the static LanguageAdapter.selectedIndex carries the selection between
 * the adapter and this class.
 */
package com.calneren.videocallrecorder.activities;

import preferences.PreferenceStore;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calneren.videocallrecorder.AppUtils;
import com.calneren.videocallrecorder.BaseApplication;
import com.calneren.videocallrecorder.DrawableIds;
import com.calneren.videocallrecorder.R;
import com.calneren.videocallrecorder.models.LanguageModel;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import app.recordings.LanguageAdapter;
import qh.OnItemClickListener;
import notification.util.AppConstants;

public class LanguageActivity extends AppCompatActivity implements View.OnClickListener {

    boolean firstRun = true;
    /**
     * Position of the last tapped row, -1 until the first tap; the click listener compares against
     * it so that only a repeat tap on the same row confirms.
     */
    int selectedPosition = -1;
    /**
     * Display name of the configuration's first locale, set in attachBaseContext before the saved
     * language is applied; because the default locale was just set to that locale, a de locale
     * gives "Deutsch".
     */
    public static String currentLanguage = "English";
    LottieAnimationView continueButton;
    ImageView closeButton;
    private Resources resources;
    private Context appContext;
    private RecyclerView languageList;
    /**
     * Raw list of LanguageModel items in the order of the resource arrays, so a list position is
     * also an index into R.array.languageCodes.
     */
    private ArrayList languageModels;
    private LanguageAdapter languageAdapter;
    FrameLayout adContainer;
    RelativeLayout adLayout;
    /**
     * Holds whichever native ad was last shown, from either load path, so onDestroy can release
     * it.
     */
    NativeAd exitNativeAd;
    FirebaseAnalytics analytics;
    /**
     * Set once a next screen has been started; it is created in onCreate, so openNextScreen must
     * not run before that.
     */
    AtomicBoolean navigationDone;
    ShimmerFrameLayout shimmerLayout;

    /**
     * Chooses the follow-up screen from AppConstants.quaternaryCounter and quinaryCounter, starts
     * it at most once through navigationDone, and finishes this activity at the end. Example:
     * counters 1 and 1 on the first visit set isFirstTimeEnterKey and open MainStartActivity;
     * later visits, with the flag already true, open MainActivity. With counters 1 and 3 no branch
     * matches, so only finish runs.
     */
    private void openNextScreen() {
        if (AppConstants.quaternaryCounter == 1 && AppConstants.quinaryCounter == 0) {
            if (!navigationDone.get()) {
                navigationDone.set(true);
                startActivity(new Intent(LanguageActivity.this, MainActivity.class));
            }
        } else if (AppConstants.quaternaryCounter == 1 && AppConstants.quinaryCounter == 1) {

            if (!PreferenceStore.getInstance(LanguageActivity.this).getBoolean(AppConstants.isFirstTimeEnterKey, false)) {
                PreferenceStore.getInstance(LanguageActivity.this).putBoolean(AppConstants.isFirstTimeEnterKey, true);
                if (!navigationDone.get()) {
                    navigationDone.set(true);
                    startActivity(new Intent(LanguageActivity.this, MainStartActivity.class));
                    finish();
                }
            } else {
                if (!navigationDone.get()) {
                    navigationDone.set(true);
                    startActivity(new Intent(LanguageActivity.this, MainActivity.class));
                }
            }


        } else if (AppConstants.quaternaryCounter == 1 && AppConstants.quinaryCounter == 2) {
            // The first-time flag is set unconditionally here, so a later switch to the 1 and 1
            // combination goes to MainActivity rather than MainStartActivity.
            PreferenceStore.getInstance(LanguageActivity.this).putBoolean(AppConstants.isFirstTimeEnterKey, true);
            if (!navigationDone.get()) {
                navigationDone.set(true);
                startActivity(new Intent(LanguageActivity.this, MainActivity.class));
            }

        } else if (AppConstants.quaternaryCounter != 1) {
            if (!navigationDone.get()) {
                navigationDone.set(true);
                startActivity(new Intent(LanguageActivity.this, MainActivity.class));
            }

        }
        // Runs after every branch, so this screen is closed whichever branch ran, including the
        // first-visit branch that already called finish.
        finish();

    }

    /**
     * Builds one LanguageModel per entry of R.array.languageNames, taking the flag, name, text
     * name and code at the same index from the flag table and the resource arrays.
     * languageNamesInText and languageCodes must be at least as long as languageNames, and
     * languageNames may have at most eight entries to match the flag table, or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    private void setupLanguageList() {
        languageList.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        // With split touches off, a second finger cannot tap another row while the first is still
        // down.
        languageList.setMotionEventSplittingEnabled(false);
        languageList.setItemAnimator(new DefaultItemAnimator());
        languageModels = new ArrayList();
        int[] mImages = {DrawableIds.flagEnglish,
                DrawableIds.flagSpanish, DrawableIds.flagFrench,
                DrawableIds.flagGerman, DrawableIds.flagPortuguese, DrawableIds.flagItalian,
                DrawableIds.flagRussian, DrawableIds.flagDutch};
        for (int i = 0; i < resources.getStringArray(R.array.languageNames).length; i++) {
            LanguageModel languageModel = new LanguageModel();
            languageModel.setmLanguageFlag(mImages[i]);
            languageModel.setmLanguageName(resources.getStringArray(R.array.languageNames)[i]);
            languageModel.setmLanguageNameInText(resources.getStringArray(R.array.languageNamesInText)[i]);
            languageModel.setmLanguageCode(resources.getStringArray(R.array.languageCodes)[i]);
            languageModels.add(languageModel);
        }
        languageAdapter = new LanguageAdapter(
                LanguageActivity.this,
                languageModels,
                new OnItemClickListener() {
                    // selectedPosition starts at -1, so the first tap on any row only records it;
                    // tapping row 2 twice records 2 and then fires the continue button.
                    @Override
                    public void onItemClick(View v, int position) {
                        // A second tap on the same language confirms the choice
                        if (selectedPosition == position) {
                            continueButton.performClick();
                        } else {
                            selectedPosition = position;
                        }
                    }
                }, R.layout.language_item);
        languageList.setAdapter(languageAdapter);

        // Restores the saved index into the adapter's static selection, defaulting to 0 (the first
        // row) when nothing was stored, before the refresh redraws the rows.
        LanguageAdapter.selectedIndex = (PreferenceStore.getInstance(LanguageActivity.this).getInt("selected_language_index", 0));
        languageAdapter.notifyDataSetChanged();

        // Scrolling waits 500 ms so the list has had time to lay out its rows before
        // smoothScrollToPosition runs.
        new Handler().postDelayed(this::scrollToSelectedItem, 500);
    }

    /**
     * Gives focus to the selected row's view if it is currently bound; a null holder means the row
     * is not laid out yet, and focus is skipped.
     */
    private void focusSelectedItem() {
        RecyclerView.ViewHolder viewHolder = languageList.findViewHolderForAdapterPosition(LanguageAdapter.selectedIndex);
        if (viewHolder != null) {
            viewHolder.itemView.requestFocus();
        }
    }

    private void scrollToSelectedItem() {
        languageList.smoothScrollToPosition(LanguageAdapter.selectedIndex);
        // post queues the focus step behind work already pending on the list's message queue, so
        // it runs after the scroll has started.
        languageList.post(this::focusSelectedItem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_language);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.screenBackground)));
        AppUtils.setStatusBarStyle(this, getResources().getColor(R.color.screenBackground), true);

        appContext = LanguageActivity.this;
        resources = getResources();

        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }

        // Only a launch that sets the FromMainActivity extra shows the close button; every other
        // launch hides it.
        boolean fromMainActivity = getIntent().getBooleanExtra("FromMainActivity", false);

        // Created before any listener can fire, since back, close and continue all lead to
        // openNextScreen, which reads it.
        navigationDone = new AtomicBoolean(false);

        closeButton = findViewById(R.id.closeButton);
        shimmerLayout = findViewById(R.id.shimmerLayout);

        // Close does not navigate on its own; it forwards to the continue button, so closing also
        // saves the current selection.
        closeButton.setOnClickListener(LanguageActivity.this::onCloseClicked);
        if (fromMainActivity) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }

        continueButton = findViewById(R.id.continueButton);
        adContainer = findViewById(R.id.adContainer);
        adLayout = findViewById(R.id.adLayout);
        languageList = findViewById(R.id.languageList);

        // loadAds uses adLayout, adContainer and shimmerLayout, so it runs only after those views
        // are found.
        loadAds();

        Log.d("Language", "setLocale:languageAct = " + PreferenceManager.getDefaultSharedPreferences(this).getString("language", "en"));
        continueButton.setOnClickListener(LanguageActivity.this::saveLanguageAndContinue);
        analytics = FirebaseAnalytics.getInstance(this);
        Bundle b = new Bundle();
        b.putString("Page", "Language");
        analytics.logEvent("PageView", b);
        // Built after continueButton is bound, because a repeat tap in the list calls
        // continueButton.performClick.
        setupLanguageList();
        // Back is routed to the continue button as well, so leaving by back saves the highlighted
        // language and moves on instead of simply closing the screen.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                continueButton.performClick();
            }
        };
        this.getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("TAG", "Overlay Permission Granted: " + Settings.canDrawOverlays(appContext));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the native ad kept by either show method; with no ad loaded there is nothing to
        // destroy.
        if (exitNativeAd != null) exitNativeAd.destroy();
    }


    private void onCloseClicked(View v) {
        continueButton.performClick();
    }

    /**
     * Persists the selection and leaves the screen. With a non-empty list and a selection, it
     * applies the chosen code through AppUtils.wrapWithLocale and stores the code, a
     * first-selection flag and the index. It then finishes MainActivity and this task's
     * activities. With no selection nothing is saved, and only openNextScreen runs.
     */
    private void saveLanguageAndContinue(View v) {
        AppUtils.enableAfterShortDelay(v);
        AppUtils.enableAfterLongDelay(v);

        if (languageModels.size() > 0 && LanguageAdapter.selectedIndex != -1) {
            AppUtils.wrapWithLocale(
                    this,
                    ((LanguageModel)
                            languageModels.get(
                                    LanguageAdapter.selectedIndex)
                    ).getmLanguageCode());

            // The code comes from languageCodes at the same index that built the model, so it
            // matches getmLanguageCode; attachBaseContext reads this key to set the locale of
            // activities created later.
            PreferenceStore.getInstance(LanguageActivity.this).putString("language", resources.getStringArray(R.array.languageCodes)[LanguageAdapter.selectedIndex]);
            PreferenceStore.getInstance(LanguageActivity.this).putBoolean("language_selected_first_time", true);
            // Stored so setupLanguageList can highlight this row the next time the screen opens.
            PreferenceStore.getInstance(LanguageActivity.this).putInt("selected_language_index", LanguageAdapter.selectedIndex);

            Log.d("getdata", "initData: " + LanguageAdapter.selectedIndex);
            Log.d("getdata", "initData: " + PreferenceStore.getInstance(LanguageActivity.this).getInt("selected_language_index", -1));

            // A running MainActivity is finished through its static instance, so no earlier
            // MainActivity stays behind the one openNextScreen may start.
            if (MainActivity.instance != null)
                MainActivity.instance.finish();

            // finishAffinity clears this task's other activities; openNextScreen starts the next one.
            finishAffinity();

        }
        // Runs whether or not the save block ran, and openNextScreen always finishes this
        // activity, so every tap on continue leaves the screen.
        openNextScreen();
    }

    /**
     * Picks the ad layout by screen height in dp, which is heightPixels divided by density.
     * Example: 2400 px at density 3.0 gives 800 dp, above 653, so the large native_ad_layout is
     * used; 1920 px at 3.0 gives 640 dp and uses the compact exit layout. Both paths fall back to
     * the unit id string resource when AppConstants holds none, and a failed load hides adLayout.
     */
    private void loadAds() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float screenHeightDp = displayMetrics.heightPixels / displayMetrics.density;
        float compactAdMaxHeightDp = 653;

        // Taller screens get the large native ad layout, smaller ones the compact one
        if (screenHeightDp > compactAdMaxHeightDp) {
            if (TextUtils.isEmpty(AppConstants.nativeAdUnitId) || AppConstants.nativeAdUnitId == null) {
                AppConstants.nativeAdUnitId = getString(R.string.nativeAdUnitId);
            }
            AdLoader.Builder builder = new AdLoader.Builder(LanguageActivity.this, AppConstants.nativeAdUnitId);
            // On success showNativeAd fills and reveals the container; the shimmer placeholder
            // stays until then.
            AdLoader adLoader = builder.forNativeAd(unifiedNativeAd -> showNativeAd(unifiedNativeAd)).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d("ASD", "error----" + loadAdError.getMessage());
                    adLayout.setVisibility(View.GONE);
                }
            }).build();

            adLoader.loadAd(new AdRequest.Builder().build());
        } else {
            if (TextUtils.isEmpty(AppConstants.nativeAdUnitId) || AppConstants.nativeAdUnitId == null) {
                AppConstants.nativeAdUnitId = getString(R.string.nativeAdUnitId);
            }
            AdLoader.Builder builder = new AdLoader.Builder(LanguageActivity.this, AppConstants.nativeAdUnitId);
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d("ASD", "Exit Main Error--" + loadAdError.getMessage());
                    adLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAdClicked() {

                }
            }).forNativeAd(unifiedNativeAd -> showExitNativeAd(unifiedNativeAd)).build();
            // Loads only when no exit ad is held; on a fresh activity the field is still null, so
            // the request is sent and adLayout is hidden below until showExitNativeAd reveals it.
            if (exitNativeAd == null)
                adLoader.loadAd(new AdRequest.Builder().build());

            if (exitNativeAd != null) {
                Log.e("unifiedNativeAd", "not null");
                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.exit_native_ad_layout, null);
                populateAdView(exitNativeAd, adView);
                adLayout.setVisibility(View.VISIBLE);
                adContainer.removeAllViews();
                adContainer.addView(adView);
                shimmerLayout.setVisibility(View.GONE);
            } else {
                Log.e("unifiedNativeAd", "null");
                adLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates the large layout, fills it, replaces anything already in adContainer with it, then
     * hides the shimmer placeholder.
     */
    private void showNativeAd(NativeAd unifiedNativeAd) {
        // Held like the exit ad, so onDestroy destroys it.
        exitNativeAd = unifiedNativeAd;
        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.native_ad_layout, null);
        populateAdView(unifiedNativeAd, adView);
        adLayout.setVisibility(View.VISIBLE);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        shimmerLayout.setVisibility(View.GONE);
    }

    /**
     * Same steps as showNativeAd but with the compact exit layout, used by the shorter-screen
     * path.
     */
    private void showExitNativeAd(NativeAd unifiedNativeAd) {
        Log.d("ASD", "Main Exit Loaded");
        exitNativeAd = unifiedNativeAd;
        Log.e("unifiedNativeAd", "not null");
        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.exit_native_ad_layout, null);
        populateAdView(exitNativeAd, adView);
        adLayout.setVisibility(View.VISIBLE);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        shimmerLayout.setVisibility(View.GONE);
    }

    /**
     * Registers each asset view by id with the NativeAdView, then fills them; the inflated layout
     * must contain all five ids or the casts and setters below fail with a NullPointerException.
     * Headline and media are always set. A missing body or call to action becomes INVISIBLE and
     * keeps its space, while a missing icon becomes GONE and frees its space.
     */
    private void populateAdView(NativeAd exitNativeAd, NativeAdView adView) {
        adView.setMediaView(adView.findViewById(R.id.adMedia));
        adView.setHeadlineView(adView.findViewById(R.id.adHeadline));
        adView.setBodyView(adView.findViewById(R.id.adBody));
        adView.setCallToActionView(adView.findViewById(R.id.adCallToAction));
        adView.setIconView(adView.findViewById(R.id.adIcon));
        ((TextView) adView.getHeadlineView()).setText(exitNativeAd.getHeadline());
        adView.getMediaView().setMediaContent(exitNativeAd.getMediaContent());

        if (exitNativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(exitNativeAd.getBody());
        }
        if (exitNativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(exitNativeAd.getCallToAction());
        }
        if (exitNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    exitNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the base context before any view exists. It takes the configuration's first locale
     * (getLocales on API 24 and up, the older locale field below that), makes it the JVM default
     * and records its display name in currentLanguage. Then, if a language code was saved, it
     * wraps the context with that code. The saved value is read through BaseApplication.instance
     * because this activity's own context is not attached yet.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration config = newBase.getResources().getConfiguration();
        Locale defaultLocale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
        Locale.setDefault(defaultLocale);
        config.setLocale(defaultLocale);
        Context context = newBase.createConfigurationContext(config);
        currentLanguage = defaultLocale.getDisplayLanguage();
        String selectedLanguage = PreferenceStore.getInstance(BaseApplication.instance).getString("language", "");
        if (!TextUtils.isEmpty(selectedLanguage)) {
            context = AppUtils.wrapWithLocale(context, selectedLanguage);
        }
        super.attachBaseContext(context);

    }

    @Override
    public void onClick(View v) {

    }
}
