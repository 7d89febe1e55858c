/*
 * Shows a post-call screen for one phone number. bindViews reads the number, duration and call
 * type from the launching intent, falling back to a stored number. setupViews then looks the
 * number up among contacts to show a photo, a thumbnail or initials, and builds a four-page pager
 * with icon tabs whose selections are logged to analytics. onCreate also fills an ad area with a
 * native ad or a banner, chosen by a stored preference, and reuses an ad already held in static
 * fields of PhoneStateReceiver; onDestroy releases those shared ads. bindViews must run before
 * setupViews, and onResume repeats that pair while the pager shows its first page.
 */
package com.calneren.videocallrecorder.callerInfo;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calneren.videocallrecorder.AppUtils;
import com.calneren.videocallrecorder.R;
import com.calneren.videocallrecorder.BaseActivity;
import com.calneren.videocallrecorder.DrawableIds;
import com.calneren.videocallrecorder.ColorIds;
import com.calneren.videocallrecorder.ThemeIds;
import com.calneren.videocallrecorder.activities.MainActivity;
import com.calneren.videocallrecorder.callerInfo.work_scheduler.PhoneStateReceiver;

import notification.util.AppConstants;

import app.resources.ContactUtils;

import math.MathUtils;

import z4.ContactInfo;

import common.CallSettingsListener;
import preferences.PreferenceStore;

public class CallerInfoActivity extends BaseActivity implements CallSettingsListener {

         /**
          * Set by setupViews to the localized label for callType; it keeps its previous value when
          * callType matches none of the three expected strings.
          */
         public  String callTypeLabel ;
    public RelativeLayout homeButton;

    /**
     * Created in onCreate before loadBannerAd can run, because the banner's impression and click
     * callbacks log through it.
     */
    AppEventsLogger analytics;
    /**
     * Read from the StartTime extra in bindViews; it is 0 when the extra is absent.
     */
    private long startTime;
         /**
          * Filled through String.valueOf, so a missing CallType extra becomes the text "null",
          * which matches no branch in setupViews.
          */
         public  String callType = "";
    public static CallerInfoActivity instance;
    private CallerPagerAdapter pagerAdapter;
    /**
     * Kept with the mediator below so the next setupViewPager can unregister this callback; both
     * stay null until the first build.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    private TabLayoutMediator tabLayoutMediator;
    private TextView contactSubtitle;
    private TextView callDuration, callTypeText, titleText;
    private ImageView callButton, whatsIcon, contactImage;
    private ImageView callTypeIcon;
    private ImageView placeholderImage;
    private ShapeableImageView profileImage;
    private LinearLayout bottomLayout;
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    /**
     * Becomes true the first time bindViews finds an intent and stays true afterwards.
     */
    private boolean hasParsedExtras;

    /**
     * Obtained in onCreate before bindViews and setupViews, so every click listener and the page
     * callback can log through it.
     */
    FirebaseAnalytics firebaseAnalytics;
    /**
     * Ad area: the container holds the ad view, the loading view shows while a native ad is
     * pending, and the placeholder shows while a banner is pending.
     */
    LinearLayout adContainer;
    View loadingView;
    View adPlaceHolder;


     /**
      * Comes from the mobile_number extra or from the stored number; setupViews skips the contact
      * lookup when ContactUtils.isBlankOrNull reports it blank.
      */
     public  String phoneNumber = "";
    /**
     * Filled through String.valueOf, so a missing duration extra becomes "null", which setupViews
     * shows as 00:00.
     */
    private String callDurationTime;
    /**
     * The found contact's id as text; it stays empty when no contact matches and is passed to the
     * pager adapter with contactName.
     */
    private String contactId = "";
    public  String contactName = "";

    /**
     * Wires the click listeners, fills the contact header, rebuilds the pager, and sets the
     * call-type label, icon and duration. It reads the views and fields that bindViews sets, so
     * bindViews must run first.
     */
    @SuppressLint("SetTextI18n")
    public void setupViews() {

        callButton.setOnClickListener(v -> onCallClick(v));
        // The WhatsApp button is visible only when bindViews finds the package installed. Any
        // exception from launching it is logged here rather than thrown.
        whatsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle loggedInEvent1 = new Bundle();
                loggedInEvent1.putString("Button", "Whats");
                firebaseAnalytics.logEvent("AfterCallCut", loggedInEvent1);

                try {
                    final String packageName = "com.whatsapp";
                    Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("error", e.getMessage() + "error");
                }
            }
        });
        // There are three outcomes. With no matching contact, only the placeholder image stays
        // visible. A contact with a photo URI gets that photo. Otherwise its thumbnail is shown,
        // or if it has neither, its initials appear in contactNameText. For example, a contact
        // with only a thumbnail loads the thumbnail through Glide.
        if (!ContactUtils.isBlankOrNull(phoneNumber)) {
            if (ContactUtils.lookupContact(this, phoneNumber) == null) {
                placeholderImage.setVisibility(View.VISIBLE);
                contactNameText.setVisibility(View.GONE);
                contactImage.setVisibility(View.GONE);
                contactSubtitle.setVisibility(View.GONE);
            } else {
                // The same lookup runs again for the match. contactName and contactId are set here
                // because setupViewPager on a later line hands them to the adapter.
                ContactInfo contactInfo = ContactUtils.lookupContact(this, phoneNumber);
                contactName = contactInfo.getName();
                contactId = String.valueOf(contactInfo.getId());
                placeholderImage.setVisibility(View.GONE);
                contactSubtitle.setVisibility(View.GONE);
                contactImage.setVisibility(View.GONE);
                // A null URI and an empty one are treated alike; the full photo takes priority
                // over the thumbnail.
                if (contactInfo.getPhotoUri() == null || contactInfo.getPhotoUri().length() == 0) {
                    if (contactInfo.getThumbnailUri() == null || contactInfo.getThumbnailUri().length() == 0) {
                        contactNameText.setVisibility(View.VISIBLE);
                        contactImage.setVisibility(View.GONE);
                        contactNameText.setText(ContactUtils.getInitials(contactInfo.getName()));
                    } else {
                        contactImage.setVisibility(View.VISIBLE);
                        contactNameText.setVisibility(View.GONE);
                        Glide.with(this)
                                .load(contactInfo.getThumbnailUri())
                                .into(contactImage);
                    }
                } else {
                    contactImage.setVisibility(View.VISIBLE);
                    contactNameText.setVisibility(View.GONE);
                    Glide.with(this)
                            .load(contactInfo.getPhotoUri())
                            .into(contactImage);
                }
            }
        }
        // Runs after the contact lookup so the adapter receives the found name and id, or empty
        // strings when there is no match.
        setupViewPager();
        profileImage.setOnClickListener(v -> onAppIconClick(v));
        homeButton.setOnClickListener(v -> onHomeClick(v));



        // The comparisons use these exact English strings. Any other value, including "null" from
        // a missing extra, leaves the text and icon as they already were.
        if (callType.equals("Incoming")) {
            callTypeLabel = getString(R.string.incomingCallLabel);
            callTypeText.setText(callTypeLabel);
            callTypeIcon.setImageResource(DrawableIds.callIncoming);
        } else if (callType.equals("Outgoing")) {
            callTypeLabel = getString(R.string.outgoingCallLabel);
            callTypeText.setText(callTypeLabel);
            callTypeIcon.setImageResource(DrawableIds.callOutgoing);
        } else if (callType.equals("Missed Call")) {
            callTypeLabel = getString(R.string.missedCallLabel);
            callTypeText.setText(callTypeLabel);
            callTypeIcon.setImageResource(DrawableIds.callMissed);
        }
        // The text "null" from a missing extra shows as 00:00, just as a null value does.
        if (callDurationTime !=null && !callDurationTime.equals("null")){
            callDuration.setText(callDurationTime);
        }else {
            callDuration.setText("00:00");
        }

    }

    /**
     * CallSettingsListener callback. The activity is passed to CallerPagerAdapter, which can ask
     * it to open the settings screen.
     */
    @Override
    public void openCallSettings() {
        startActivity(new Intent(this, CallerSettingActivity.class));
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that exception
     * is mapped to false.
     */
    public boolean isWhatsAppInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The base context is wrapped before any resource is read, so getString and layouts use the
     * language chosen by AppUtils.applyDeviceLanguage.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppUtils.applyDeviceLanguage(newBase));
    }

    /**
     * Dials through ContactUtils first, then logs the Call button under the same AfterCallCut
     * event that the other buttons use.
     */
    private void onCallClick(View view) {
        ContactUtils.dialNumber(this, phoneNumber);

        Bundle loggedInEvent1 = new Bundle();
        loggedInEvent1.putString("Button", "Call");
        firebaseAnalytics.logEvent("AfterCallCut", loggedInEvent1);
    }

    /**
     * Both this path and the callback registered in onCreate end by closing every activity in this
     * task and removing the task from recents.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishAffinity();
        finishAndRemoveTask();
    }


    /**
     * Opens the main screen on its calendar tab with flags marking the caller origin. If
     * startActivity throws, the trace is printed and this screen still finishes.
     */
    public void openMainActivity() {
        try {
            startActivity(new Intent(this, MainActivity.class)
                    .putExtra("TAB_TYPE", "TYPE_CALENDAR")
                    .putExtra("ads", true)
                    .putExtra("isFromCaller", true)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The overridden finish also applies the custom exit transition.
        finish();
    }

    /**
     * Unlike the home button, which opens the same screen, the app icon also logs a click.
     */
    private void onAppIconClick(View view) {
        openMainActivity();

        Bundle loggedInEvent1 = new Bundle();
        loggedInEvent1.putString("Button", "App Icon");
        firebaseAnalytics.logEvent("AfterCallCut", loggedInEvent1);
    }

    private void onHomeClick(View view) {
        openMainActivity();
    }

    private void setupViewPager() {
        // A rebuild from onResume replaces the page callback and tab mediator of the previous
        // build instead of adding more.
        if (tabLayoutMediator != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
            tabLayoutMediator.detach();
        }
        // Create and set adapter
        pagerAdapter = new CallerPagerAdapter(this, phoneNumber, this);
        // The name and id come from the lookup in setupViews, so this method must run after it.
        pagerAdapter.setContactNameAndId(contactName, contactId);
        viewPager.setAdapter(pagerAdapter);

        // Log the selected tab
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                Bundle loggedInEvent1 = new Bundle();
                // Positions 0 to 3 map to tab labels; any other position returns without logging.
                switch (position) {
                    case 0: // Video List
                        loggedInEvent1.putString("Button", "Video List");
                        break;
                    case 1: // Message
                        loggedInEvent1.putString("Button", "Message");
                        break;
                    case 2: // Reminder
                        loggedInEvent1.putString("Button", "Reminder");
                        break;
                    case 3: // More Menu
                        loggedInEvent1.putString("Button", "More Menu");
                        break;
                    default:
                        return;
                }
                firebaseAnalytics.logEvent("AfterCallCut", loggedInEvent1);
            }
        };
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
        // Link TabLayout to ViewPager2 with tab icons
        tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            // A position past 3 returns early, so that tab gets no icon.
            int iconRes;
            switch (position) {
                case 0:
                    iconRes = DrawableIds.tabRecord;
                    break;
                case 1:
                    iconRes = DrawableIds.tabMessage;

                    break;
                case 2:
                    iconRes = DrawableIds.tabReminder;

                    break;
                case 3:
                    iconRes = DrawableIds.tabMore;
                    break;
                default:
                    return;
            }
            tab.setIcon(iconRes);

        });
        tabLayoutMediator.attach();

        // Posted so the jump runs after this setup returns. It selects the page from the pos
        // extra, defaulting to the first page, with a smooth scroll. A rebuild from onResume
        // repeats the jump.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(getIntent().getIntExtra("pos", 0), true);
            }
        });
    }

    /**
     * Shows the contact's initials when there is no image; it is hidden whenever an image or the
     * placeholder is shown.
     */
    TextView contactNameText;

    /**
     * Binds every header and pager view, then reads the intent extras. Because onCreate and
     * onResume both call it, each call rereads the intent and overwrites phoneNumber, callType and
     * callDurationTime.
     */
    public void bindViews() {

        titleText = findViewById(R.id.titleText);
        callButton = findViewById(R.id.callButton);
        callDuration = findViewById(R.id.callDuration);
        callTypeText = findViewById(R.id.callType);
        whatsIcon = findViewById(R.id.whatsappButton);
        callTypeIcon = findViewById(R.id.callTypeIcon);
        contactImage = findViewById(R.id.contactImage);
        placeholderImage = findViewById(R.id.placeholderImage);
        contactSubtitle = findViewById(R.id.contactSubtitle);
        contactNameText = findViewById(R.id.contactName);
        profileImage = findViewById(R.id.profileImage);
        homeButton = findViewById(R.id.homeBtn);
        bottomLayout = findViewById(R.id.bottomLayout);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);

        if (getIntent() != null) {
            startTime = getIntent().getLongExtra("StartTime", 0);
            // String.valueOf turns a missing extra into the text "null", which is why the fallback
            // below checks for that text as well as for empty.
            phoneNumber = String.valueOf(getIntent().getStringExtra("mobile_number"));
            callDurationTime = String.valueOf(getIntent().getStringExtra("duration"));

            // Fall back to the stored number if none was passed
            if (phoneNumber.equals("null") || (phoneNumber.isEmpty())) {
                // Assigned here, so the setupViews call that follows bindViews already looks up
                // and passes on the stored number.
                phoneNumber = PreferenceStore.getInstance(CallerInfoActivity.this).getString("number");
            }
            // No fallback exists here; a missing extra leaves the text "null".
            callType = String.valueOf(getIntent().getStringExtra("CallType"));

            // Only the first call with an intent sets the flag; later calls skip this block.
            if (!hasParsedExtras) {
                try {
                    hasParsedExtras = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        // Recomputed on each bind, so installing or removing WhatsApp while the screen is paused
        // is reflected after onResume.
        if (isWhatsAppInstalled(this)) {
            whatsIcon.setVisibility(View.VISIBLE);
        } else {
            whatsIcon.setVisibility(View.GONE);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Hides the navigation bar in sticky immersive mode with light status-bar icons when
        // AppConstants.isActive is set. API 26 and later also request light navigation-bar icons,
        // a flag that exists only from that level.
        if (AppConstants.isActive) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }


        // Rebuilding replaces the pager adapter, so it happens only on the first page; a user on
        // another tab keeps their page.
        if (viewPager != null && viewPager.getCurrentItem() == 0) {
            bindViews();
            setupViews();

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Converts the screen width from pixels to dp and pairs it with a height of 100. For example,
     * 1080 px at density 2.75 gives 392 dp, and so an ad size of 392 by 100.
     */
    private AdSize createAdSize() {

        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float adWidthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (adWidthPixels / density);
        return new AdSize(adWidth, 100);
    }

    /**
     * Every finish, including the one in openMainActivity, uses no enter animation and the exit
     * animation from ThemeIds.themeId.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, ThemeIds.themeId);
    }

    /**
     * Picks the layout from the media's aspect ratio after rounding it to three decimals. The
     * ranges are 0.001 to 0.699 for portrait, 0.7 to 1.2 for square, 1.201 to 1.4 for landscape,
     * and everything else for the default. For example, 1.0 selects square, 1.333 selects
     * landscape, and 1.778 or 0.0 select the default.
     */
    private int pickMediumNativeLayout(float aspectRatio) {
        double ratio = roundToThreeDecimals(aspectRatio);

        if (!(0.001 > ratio) && !(ratio > 0.699)) {
            return R.layout.native_ad_portrait;
        } else if (!(0.7 > ratio) && !(ratio > 1.2)) {
            return R.layout.native_ad_square;
        } else if (!(1.201 > ratio) && !(ratio > 1.4)) {
            return R.layout.native_ad_landscape;
        } else {
            return R.layout.native_ad_default;
        }
    }

    /**
     * Scales by 1000, rounds through MathUtils.round and scales back, so 1.3333 gives 1.333. Any
     * exception yields 0.0, which pickMediumNativeLayout maps to the default layout.
     */
    public static double roundToThreeDecimals(float value) {
        try {
            double rounded = MathUtils.round((value * 1000.0d));
            return rounded / 1000.0;
        } catch (Exception unused) {
            return 0.0d;
        }
    }


    /**
     * Requests one native ad. On success showNativeAd fills the ad area. On failure the area is
     * hidden and a single retry is sent without a listener, so a second failure leaves the area
     * hidden. A successful retry fills it through populateNativeAd.
     */
    private void loadNativeAd() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // This is the screen height in dp. For example, 2400 px at density 2.75
        // gives about 872.7 dp, which is above the 653 threshold and selects the medium layout.
        float screenHeightDp = displayMetrics.heightPixels / displayMetrics.density;

        // A null unit id is replaced with the default and stored for later screens; an empty one
        // is swapped for the default below without being stored.
        if (AppConstants.nativeAdUnitId == null) AppConstants.nativeAdUnitId = getString(R.string.defaultNativeAdUnitId);

        AdLoader adLoader = new AdLoader.Builder(this, TextUtils.isEmpty(AppConstants.nativeAdUnitId) ? getString(R.string.defaultNativeAdUnitId) : AppConstants.nativeAdUnitId)
                .forNativeAd(nativeAd -> showNativeAd(screenHeightDp, nativeAd))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        loadingView.setVisibility(View.GONE);
                        adPlaceHolder.setVisibility(View.GONE);
                        adContainer.setVisibility(View.GONE);
                        Log.d("ASD", "error----" + adError.getMessage());
                        // The retry loader has no AdListener, so its failure is not handled and no
                        // further retry happens.
                        new AdLoader.Builder(CallerInfoActivity.this, TextUtils.isEmpty(AppConstants.nativeAdUnitId) ? getString(R.string.defaultNativeAdUnitId) : AppConstants.nativeAdUnitId)
                                .forNativeAd(nativeAd -> populateNativeAd(screenHeightDp, nativeAd)).build().loadAd(new AdRequest.Builder().build());

                    }

                    // Mirrors showNativeAd for the retried ad: it caches the ad in the shared
                    // field, reveals the container and picks the layout by screen height.
                    private void populateNativeAd(float dp, NativeAd nativeAd) {
                        PhoneStateReceiver.nativeAd = nativeAd;
                        loadingView.setVisibility(View.GONE);
                        adPlaceHolder.setVisibility(View.GONE);
                        adContainer.setVisibility(View.VISIBLE);
                        NativeAdView myAdView;
                        // Screens taller than 653 dp get the aspect-ratio layout, and shorter ones
                        // get the small layout.
                        if (dp > 653) {
                            myAdView = inflateNativeAdView(nativeAd);

                        } else {
                            myAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.native_ad_small, null);
                            bindNativeAdViews(nativeAd, myAdView);
                        }

                        adContainer.removeAllViews();
                        adContainer.addView(myAdView);
                    }
                }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Stores the ad in PhoneStateReceiver.nativeAd so a later onCreate can show it without
     * loading, and onDestroy can destroy it. removeAllViews keeps exactly one ad view in the
     * container.
     */
    private void showNativeAd(float dp, NativeAd nativeAd) {
        PhoneStateReceiver.nativeAd = nativeAd;
        loadingView.setVisibility(View.GONE);
        adPlaceHolder.setVisibility(View.GONE);
        adContainer.setVisibility(View.VISIBLE);
        NativeAdView myAdView;
        if (dp > 653) {
            myAdView = inflateNativeAdView(nativeAd);

        } else {
            myAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.native_ad_small, null);
            bindNativeAdViews(nativeAd, myAdView);

        }
        adContainer.removeAllViews();
        adContainer.addView(myAdView);
    }

    /**
     * Shows the placeholder, creates a standard BANNER-size AdView with the stored or default unit
     * id, and fills the ad area once it loads or hides the area on failure.
     */
    private void loadBannerAd() {
        adPlaceHolder.setVisibility(View.VISIBLE);

        // A null id is filled from resources and kept in AppConstants for later screens.
        if (AppConstants.bannerAdUnitId == null) {
            AppConstants.bannerAdUnitId = getString(R.string.defaultBannerAdUnitId);
        }

        // The banner view is kept in a static field, so a later instance can reattach it in
        // onCreate instead of loading a new one, until this screen's onDestroy releases it.
        PhoneStateReceiver.adView = new AdView(CallerInfoActivity.this);
        PhoneStateReceiver.adView.setAdUnitId(AppConstants.bannerAdUnitId);

        createAdSize();

        PhoneStateReceiver.adView.setAdSize(AdSize.BANNER);

        AdRequest adRequest = new AdRequest.Builder().build();
        PhoneStateReceiver.adView.loadAd(adRequest);
        PhoneStateReceiver.adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("ASD", "Main Ads Loaded--");
                // A view may have only one parent, and addView throws if it still has one, so the
                // banner is detached from any earlier container first.
                adContainer.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                adPlaceHolder.setVisibility(View.GONE);
                // Remove the AdView from its old parent if it's still attached
                if (PhoneStateReceiver.adView != null) {
                    ViewGroup parent = (ViewGroup) PhoneStateReceiver.adView.getParent();
                    if (parent != null) {
                        parent.removeView(PhoneStateReceiver.adView);
                    }
                }
                adContainer.addView(PhoneStateReceiver.adView);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // On failure the whole ad area is hidden, so neither the spinner nor the
                // placeholder is left on screen.
                super.onAdFailedToLoad(adError);
                adContainer.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                adPlaceHolder.setVisibility(View.GONE);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                // Logging for ad impression
                Bundle loggedInEvent = new Bundle();
                loggedInEvent.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Banner_ADs_Impression");
                analytics.logEvent("Banner Ads", 54.23, loggedInEvent);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // Logging for ad clicked
                Bundle loggedInEvent = new Bundle();
                loggedInEvent.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Banner_ADs_Clicked");
                analytics.logEvent("Banner Ads", 54.23, loggedInEvent);
            }


        });
    }


    /**
     * Inflates the default layout, then replaces it with the layout chosen from the media's aspect
     * ratio. If reading the media content or inflating throws, the default layout is inflated
     * again. Each of these layouts needs the nativeAdMedia, headline, body, call-to-action Button
     * and icon ids. A missing body or call to action is made invisible, so it keeps its space,
     * while a missing icon is removed from the layout.
     */
    private NativeAdView inflateNativeAdView(NativeAd nativeAd) {
        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.native_ad_default, null);

        int layoutId;
        try {
            layoutId = pickMediumNativeLayout(nativeAd.getMediaContent().getAspectRatio());
            adView = (NativeAdView) getLayoutInflater().inflate(layoutId, null);
        } catch (Exception e) {
            e.printStackTrace();
            adView = (NativeAdView) getLayoutInflater().inflate(R.layout.native_ad_default, null);
        }

        adView.setMediaView(adView.findViewById(R.id.nativeAdMedia));

        adView.setHeadlineView(adView.findViewById(R.id.nativeAdHeadline));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setIconView(adView.findViewById(R.id.nativeAdIcon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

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
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        return adView;
    }

    /**
     * Binds an already inflated small layout, using its smallAd ids, with the same rules for a
     * missing body, call to action or icon as inflateNativeAdView.
     */
    private void bindNativeAdViews(NativeAd nativeAd, NativeAdView adView) {
        adView.setMediaView(adView.findViewById(R.id.smallAdMedia));
        adView.setHeadlineView(adView.findViewById(R.id.smallAdHeadline));
        adView.setBodyView(adView.findViewById(R.id.smallAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.smallAdCallToAction));
        adView.setIconView(adView.findViewById(R.id.smallAdIcon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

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
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }


        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Releases the shared ads so they do not outlive this screen and clears the static instance
     * only if it still points here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared native ad is destroyed whichever screen stored it, so the next screen loads a
        // fresh one.
        if (PhoneStateReceiver.nativeAd != null) {
            PhoneStateReceiver.nativeAd.destroy();
            PhoneStateReceiver.nativeAd = null;
        }
        // This screen's banner is released the same way, so neither it nor its listener keeps
        // this screen. A later screen's banner stays.
        if (PhoneStateReceiver.adView != null && PhoneStateReceiver.adView.getContext() == this) {
            PhoneStateReceiver.adView.destroy();
            PhoneStateReceiver.adView = null;
        }
        // A newer instance may already have replaced the reference; this check keeps it from being
        // cleared.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Sets up the window and analytics, then fills the ad area before binding views. The ad kind
     * comes from the stored preference: 1 selects a native ad and any other value a banner. A
     * cached ad is shown directly; otherwise a load starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caller_info);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.windowBackground)));
        AppUtils.setStatusBarStyle(this, getResources().getColor(ColorIds.windowBackground), true);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        analytics = AppEventsLogger.newLogger(this);
        // Reset on each creation of this screen; it is a shared flag on PhoneStateReceiver.
        PhoneStateReceiver.isCallEnded = false;
        // A static reference to the newest instance, replaced each time this screen is created
        // and cleared when that instance is destroyed.
        instance = this;

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle loggedInEvent1 = new Bundle();
        loggedInEvent1.putString("Page", "After Call Cut Screen");
        firebaseAnalytics.logEvent("PageView", loggedInEvent1);

        loadingView = findViewById(R.id.loadingView);
        adPlaceHolder = findViewById(R.id.adPlaceholder);
        adContainer = findViewById(R.id.adContainer);

        // A native ad starts with the loading view, and a banner starts with the placeholder; the
        // branches below may hide either once an ad is placed.
        if (PreferenceStore.getInstance(this).getLong(AppConstants.callerAdTypeKey) == 1) {
            loadingView.setVisibility(View.VISIBLE);
            adPlaceHolder.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            adPlaceHolder.setVisibility(View.VISIBLE);
        }
        if (PreferenceStore.getInstance(this).getLong(AppConstants.callerAdTypeKey) == 1) {
            // A native ad cached by an earlier screen is shown at once, using the same 653 dp
            // height threshold as a fresh load.
            if (PhoneStateReceiver.nativeAd != null) {
                adContainer.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                float screenHeight = dm.heightPixels;
                float dp = screenHeight / dm.density;
                NativeAdView myAdView;
                if (dp > 653) {
                    myAdView = inflateNativeAdView(PhoneStateReceiver.nativeAd);

                } else {
                    myAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.native_ad_small, null);

                    bindNativeAdViews(PhoneStateReceiver.nativeAd, myAdView);
                }

                adContainer.removeAllViews();
                adContainer.addView(myAdView);
            } else {
                loadNativeAd();
            }

        } else {
            // An existing banner is moved into this screen's container instead of loading a new
            // one; it is detached first because it may still sit in an older screen's layout.
            if (PhoneStateReceiver.adView != null) {
                adContainer.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                adPlaceHolder.setVisibility(View.GONE);
                // Remove the AdView from its old parent if it's still attached
                if (PhoneStateReceiver.adView != null) {
                    ViewGroup parent = (ViewGroup) PhoneStateReceiver.adView.getParent();
                    if (parent != null) {
                        parent.removeView(PhoneStateReceiver.adView);
                    }
                }
                adContainer.addView(PhoneStateReceiver.adView);
            } else
                loadBannerAd();

        }

        // Called after the ad setup; onResume runs this pair again while the pager is on its first
        // page.
        bindViews();
        setupViews();
        // The dispatcher callback handles back presses through the dispatcher, such as system back
        // gestures, and closes the whole task as onBackPressed does.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishAffinity();
                finishAndRemoveTask();
            }
        });

    }
}
