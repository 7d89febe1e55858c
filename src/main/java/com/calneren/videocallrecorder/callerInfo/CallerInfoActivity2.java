/*
 * Shows a post-call screen for one phone number: it reads the number, duration and call type from
 * the launching intent, looks up the saved contact to fill the avatar and header, and builds a
 * four-page tabbed pager whose page changes are logged to analytics. onCreate also fills an ad
 * slot, with a native ad when the stored caller ad type is 1 and a banner otherwise, reusing an ad
 * already held in PhoneStateReceiver's static fields before requesting a new one. bindViews must
 * run before setupViews, because setupViews uses the views and the phone number that bindViews
 * sets; onResume repeats both while the first page is showing. onDestroy releases the cached
 * native ad and any banner this screen created, so later screens load fresh ones.
 */
package com.calneren.videocallrecorder.callerInfo;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.cardview.widget.CardView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calneren.videocallrecorder.AppUtils;
import com.calneren.videocallrecorder.BaseActivity;
import com.calneren.videocallrecorder.R;
import com.calneren.videocallrecorder.DrawableIds;
import com.calneren.videocallrecorder.activities.MainActivity;
import com.calneren.videocallrecorder.callerInfo.work_scheduler.PhoneStateReceiver;
import notification.util.AppConstants;
import app.resources.ContactUtils;
import common.CallSettingsListener;
import preferences.PreferenceStore;
import z4.ContactInfo;

/**
 * The screen passes itself to CallerPagerAdapter, and as a CallSettingsListener it answers
 * openCallSettings by starting CallerSettingActivity.
 */
public class CallerInfoActivity2 extends BaseActivity implements CallSettingsListener {
    /**
     * Holds whichever ad view is showing; each ad path clears or fills it and switches it between
     * VISIBLE and INVISIBLE.
     */
    LinearLayout adContainer;
    /**
     * Raw value of the "CallType" extra. setupViews matches only "Incoming", "Outgoing" and
     * "Missed Call" (case-sensitive), and because bindViews uses String.valueOf, a missing extra
     * becomes the text "null", which matches none of them.
     */
    public String callType = "";
    /**
     * Localized label set by setupViews; it keeps its earlier value, null at first, when callType
     * matches none of the three types.
     */
    public String callTypeLabel;
    /**
     * Empty until setupViews finds a saved contact for phoneNumber; then it holds the contact id
     * as text and is handed to the pager adapter.
     */
    private String contactId = "";
    /**
     * Created in onCreate and used only by the banner's click and impression callbacks.
     */
    AppEventsLogger adEventLogger;
    /**
     * Empty until a contact lookup succeeds; a blank or unknown number leaves the previous value
     * in place.
     */
    public String contactName = "";
    /**
     * Taken from the "mobile_number" extra, or from the stored "number" preference when that extra
     * is missing or empty.
     */
    public String phoneNumber = "";
    /**
     * Assigned in onCreate. It holds the most recently created screen until that screen is
     * destroyed.
     */
    public static CallerInfoActivity2 instance;
    /**
     * adLoadingView is the indicator shown while a native ad is pending, and adPlaceholderView the
     * one shown while a banner is pending.
     */
    View adLoadingView, adPlaceholderView;
    /**
     * Outer card around the ad slot; it is made INVISIBLE when the device has no network and when
     * every load attempt fails.
     */
    CardView adCard;
    FirebaseAnalytics analytics;

    // UI Components

    private ImageView callButton;
    private TextView titleView;
    private LinearLayout headerLayout;
    private TextView durationText;
    private TextView callTypeText;
    private ImageView callTypeIcon;
    private ImageView callerPhoto;
    private ImageView avatarPlaceholder;
    private ImageView backButton;
    /**
     * numberText shows the contact's initials when the contact has no photo; placeholderText is
     * only ever hidden by setupViews.
     */
    private TextView placeholderText, numberText;
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    /**
     * Clicking it opens MainActivity on its calendar tab and closes this screen.
     */
    public RelativeLayout calendarButton;
    private RelativeLayout contentLayout;

    // Adapters
    private CallerPagerAdapter pagerAdapter;
    /**
     * The callback and mediator are kept so the next setupViewPager call can unregister and detach
     * them before it attaches new ones.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    private TabLayoutMediator tabLayoutMediator;

    // Call data
    private long callStartTime;
    /**
     * Text of the "duration" extra; it is the string "null" when the extra is absent, and
     * setupViews then shows 00:00.
     */
    private String callDuration;
    /**
     * Set to true the first time bindViews runs with an intent.
     */
    private boolean intentHandled;


    /**
     * Converts the screen width from pixels to dp, truncating any fraction, and pairs it with a
     * height of 100 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Example: 1080 px at density 2.75 is 392.7, which truncates to an ad width of 392.
        int adWidth = (int) (widthPixels / density);
        return new AdSize(adWidth, 100);
    }
    /**
     * Determines which native ad layout to use based on the aspect ratio
     * @param aspectRatio float the aspect ratio value
     * @return int the id of the layout
     */
    private int chooseLayoutForRatio(float aspectRatio) {
        // The ratio is first rounded to three decimals, so the gaps between the bands (1.2 to
        // 1.201 and 0.699 to 0.7) hold no rounded value.
        double ratio = roundAspectRatio(aspectRatio);
        // The two negated comparisons accept 1.201 <= ratio <= 1.4; for example, 4:3 rounds to
        // 1.333 and picks the wide layout.
        if (!(1.201D > ratio) && !(ratio > 1.4D)) {
            return R.layout.native_ad_wide;
        } else if (!(0.7D > ratio) && !(ratio > 1.2D)) {
            return R.layout.native_ad_square;
        } else if (!(0.001D > ratio) && !(ratio > 0.699D)) {
            return R.layout.native_ad_tall;
        }
        // Reached above 1.4 (16:9 rounds to 1.778) and at 0.0, which roundAspectRatio returns on
        // error.
        return R.layout.native_ad_default;
    }

    /**
     * rounds the aspect ratio to three decimal places
     * @param aspectRatio float the aspect ratio value
     * @return double the rounded aspect ratio value or 0.0 on error
     */
    public static double roundAspectRatio(float aspectRatio) {
        double rounded;

        try {
            // Scales the value by 1000 and rounds to the nearest integer, so 1.7777778 becomes
            // 1778. Kotlin's roundToInt throws for NaN, and that case returns 0.0.
            rounded = kotlin.math.MathKt.roundToInt(1000.0D * aspectRatio);
        } catch (Exception e) {
            return 0.0D;
        }
        // The result is a double, so dividing by the int 1000 keeps the fraction: 1778 gives
        // 1.778.
        return rounded / 1000;
    }

    /**
     * Dials through ContactUtils and then logs "AfterCallCut" with Button=Call; the screen stays
     * open.
     */
    private void onCallButtonClick(View v) {
        ContactUtils.dialNumber(this,phoneNumber);
        Bundle bundle = new Bundle();
        bundle.putString("Button", "Call");
        analytics.logEvent("AfterCallCut", bundle);

    }


    private void onCalendarButtonClick(View v) {
        openMainActivity();
    }



    /**
     * Caches the ad in PhoneStateReceiver.nativeAd, so a later onCreate can show it without
     * loading again and onDestroy can destroy it. Screens taller than 653 dp get the aspect-ratio
     * layout from buildNativeAdView, and others get the small layout. For example, 2400 px at
     * density 3 is 800 dp and gets the full layout, while 1600 px at density 2.5 is 640 dp and
     * gets the small one.
     */
    private void showNativeAd(float screenHeightDp,NativeAd ad) {
        PhoneStateReceiver.nativeAd = ad;
        adLoadingView.setVisibility(View.VISIBLE);
        adPlaceholderView.setVisibility(View.GONE);
        adCard.setVisibility(View.VISIBLE);
        adContainer.setVisibility(View.VISIBLE);
        NativeAdView adView;

        if (screenHeightDp > 653.00f) {
            adView=buildNativeAdView(ad);
        }else {
            adView = (NativeAdView) getLayoutInflater().inflate(R.layout.native_ad_small, null);
            bindNativeAdViews(ad, adView);
        }

        // Clears the slot first so that it holds only one ad view.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adLoadingView.setVisibility(View.GONE);

    }


    /**
     * Requests a native ad once; if that fails it retries once with the same unit, and a second
     * failure hides the whole ad area.
     */
    private void loadNativeAd() {

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenHeight = metrics.heightPixels;
        float density = metrics.density;
        screenHeight = metrics.heightPixels;

        // Turns pixels into dp; for example, 2340 px at density 2.75 gives about 851 dp.
        screenHeight = screenHeight / density;

         // A separate variable is needed because screenHeight is reassigned, so the lambdas and
         // the inner listener below could not capture it; this copy is effectively final.
         float screenHeightDp = screenHeight;
        String adId = getString(R.string.nativeAdUnitId);
       new AdLoader.Builder(this, adId).forNativeAd(ad -> {


                    showNativeAd(screenHeightDp, ad);
                })
                .withAdListener(new AdListener() {
                    // Shows an ad from the retry request with the same height rule as
                    // showNativeAd, without making the loading view visible first.
                    private void showAdForHeight(float heightDp, NativeAd ad) {
                        PhoneStateReceiver.nativeAd = ad;
                        adPlaceholderView.setVisibility(View.GONE);
                        adCard.setVisibility(View.VISIBLE);
                        adContainer.setVisibility(View.VISIBLE);
                        NativeAdView adView;
                        if (heightDp > 653.00f) {
                            adView=buildNativeAdView(ad);
                        }else {
                            adView = (NativeAdView) getLayoutInflater().inflate(R.layout.native_ad_small, null);
                            bindNativeAdViews(ad, adView);
                        }

                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                        adLoadingView.setVisibility(View.GONE);

                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadError) {
                        // Keeps the loading indicator and the card visible while the single retry
                        // runs.
                        adLoadingView.setVisibility(View.VISIBLE);
                        adPlaceholderView.setVisibility(View.GONE);
                        adCard.setVisibility(View.VISIBLE);
                        adContainer.setVisibility(View.VISIBLE);
                        Log.d("ASD", "error----" + loadError.getMessage());

                        // Retry once with the same ad unit
                        String adId = getString(R.string.nativeAdUnitId);
                        // On success the retry calls showAdForHeight; no third request is made.
                        new AdLoader.Builder(CallerInfoActivity2.this, adId).forNativeAd(ad -> {
                                    showAdForHeight(screenHeightDp,ad);
                                })
                                .withAdListener(new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError retryError) {
                                        super.onAdFailedToLoad(retryError);
                                        // INVISIBLE rather than GONE keeps the space of the
                                        // container and the card in the layout.
                                        adContainer.setVisibility(View.INVISIBLE);
                                        adLoadingView.setVisibility(View.GONE);
                                        adPlaceholderView.setVisibility(View.INVISIBLE);
                                        adCard.setVisibility(View.INVISIBLE);


                                    }
                                })
                                .build().loadAd(new AdRequest.Builder().build());
                    }

                })
                .build()
                .loadAd(new AdRequest.Builder().build());

    }



    /**
     * Shows the banner placeholder until onAdLoaded puts the banner in the slot. The unit id is
     * read from resources only while AppConstants.bannerAdUnitId is still null, and is reused
     * after that.
     */
    private void loadBannerAd() {
        adPlaceholderView.setVisibility(View.VISIBLE);
        if (AppConstants.bannerAdUnitId==null){
            AppConstants.bannerAdUnitId =getString(R.string.bannerAdUnitId);
        }
        // Kept in a static field so a later instance of this screen can reattach the same banner
        // instead of loading a new one, until this screen's onDestroy releases it.
        PhoneStateReceiver.adView = new AdView(this);
        PhoneStateReceiver.adView.setAdUnitId(AppConstants.bannerAdUnitId);

        getAdSize();
        // The banner is given the fixed AdSize.BANNER size.
        PhoneStateReceiver.adView.setAdSize(AdSize.BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();

        PhoneStateReceiver.adView.loadAd(adRequest);
        PhoneStateReceiver.adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();

                Bundle extras = new Bundle();
                extras.putString("fb_content_type", "Banner_ADs_Clicked");
                // Logs "Banner Ads" to the app events logger with 54.23 as its numeric value and
                // the fb_content_type parameter; impressions are logged the same way with their
                // own content type.
                adEventLogger.logEvent("Banner Ads", 54.23, extras);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadError) {
                super.onAdFailedToLoad(loadError);

                // Unlike the native path, a failed banner is not retried, and the slot is hidden.
                adContainer.setVisibility(View.INVISIBLE);
                adLoadingView.setVisibility(View.GONE);
                adPlaceholderView.setVisibility(View.INVISIBLE);
                adCard.setVisibility(View.INVISIBLE);
            }


            @Override
            public void onAdImpression() {
                super.onAdImpression();

                Bundle extras = new Bundle();
                extras.putString("fb_content_type", "Banner_ADs_Impression");
                adEventLogger.logEvent("Banner Ads", 54.23, extras);




            }

            @Override
            public void onAdLoaded() {
                Log.d("ASD","Main Ads Loaded--");

                // A View can have only one parent, and addView throws IllegalStateException for a
                // child that already has one. So the banner is first removed from any container it
                // was in before it goes into this screen's slot.
                adContainer.setVisibility(View.VISIBLE);
                if(PhoneStateReceiver.adView!=null){
                    ViewParent parentView = PhoneStateReceiver.adView.getParent();
                    if(parentView!=null)
                    {
                        ((ViewGroup)parentView).removeView(PhoneStateReceiver.adView);
                    }
               }
                adContainer.addView(PhoneStateReceiver.adView);
                adLoadingView.setVisibility(View.GONE);
                adPlaceholderView.setVisibility(View.GONE);
            }});
    }
    /**
     * Inflates the default layout, then replaces it with the layout chosen from the media aspect
     * ratio. All four layouts are expected to hold views with the nativeAd* ids and the types cast
     * below, since they are used without null checks.
     */
    private NativeAdView buildNativeAdView(NativeAd nativeAd) {
        NativeAdView adView =(NativeAdView) getLayoutInflater().inflate(R.layout.native_ad_default, null);
        try {
            // Any exception here, for example from a null media content, falls back to the default
            // layout.
            adView = (NativeAdView) getLayoutInflater().inflate(chooseLayoutForRatio(nativeAd.getMediaContent().getAspectRatio()), null);
        } catch (Exception e2) {
            e2.printStackTrace();
            adView = (NativeAdView) getLayoutInflater().inflate(R.layout.native_ad_default, null);
        }
        adView.setMediaView(adView.findViewById(R.id.nativeAdMedia));
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdHeadline));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setIconView(adView.findViewById(R.id.nativeAdIcon));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
       adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        // A missing body or call to action becomes INVISIBLE and keeps its space, while a missing
        // icon becomes GONE and collapses.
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
     * Binds the ad's assets into a small layout the caller has already inflated, using the
     * smallAd* ids; it follows the same visibility rules as buildNativeAdView.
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
     * Creates a new adapter with the current number, name and id on each call, registers a
     * callback that logs page changes, and attaches a mediator that sets the tab icons. It then
     * selects the page given by the "pos" extra.
     */
    private void setupViewPager() {
        // A rebuild from onResume replaces the page callback and tab mediator of the previous
        // build instead of adding more.
        if (tabLayoutMediator != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
            tabLayoutMediator.detach();
        }
        // The adapter receives contactName and contactId only here, so a later change to those
        // fields reaches the pages only after the pager is rebuilt.
        pagerAdapter = new CallerPagerAdapter(this,phoneNumber,this);
        pagerAdapter.setContactNameAndId(contactName ,contactId);
        viewPager.setAdapter(pagerAdapter);

        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                Bundle bundle = new Bundle();
                // Pages 0 to 3 log Video List, Message, Reminder and More Menu under
                // "AfterCallCut"; any other position logs nothing.
                switch (position) {
                    case 0:
                        bundle = new Bundle();
                        bundle.putString("Button", "Video List");
                        analytics.logEvent("AfterCallCut", bundle);
                        break;
                    case 1:
                        bundle = new Bundle();
                        bundle.putString("Button", "Message");
                        analytics.logEvent("AfterCallCut", bundle);
                        break;
                    case 2:
                        bundle = new Bundle();
                        bundle.putString("Button", "Reminder");
                        analytics.logEvent("AfterCallCut", bundle);
                        break;
                    case 3:
                        bundle = new Bundle();
                        bundle.putString("Button", "More Menu");
                        analytics.logEvent("AfterCallCut", bundle);
                        break;
                }
            }
        };
        viewPager.registerOnPageChangeCallback(pageChangeCallback);

        // Only tabs 0 to 3 get an icon; a fifth page would get a tab with no icon.
        tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                switch (position) {
                    case 0:
                        tab.setIcon(DrawableIds.tabRecord); // Tab 1 icon
                        break;
                    case 1:
                        tab.setIcon(DrawableIds.tabMessage); // Tab 2 icon
                        break;
                    case 2:
                        tab.setIcon(DrawableIds.tabReminder); // Tab 3 icon
                        break;
                    case 3:
                        tab.setIcon(DrawableIds.tabMore); // Tab 4 icon
                        break;
                }
            }
        });
        tabLayoutMediator.attach();

        // Posted so that the jump runs after the current setup has finished. "pos" defaults to 0.
        // If it selects another page, onResume stops rebuilding the pager while that page stays
        // selected.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(getIntent().getIntExtra("pos",0),true);
            }
        });
    }
    /**
     * Needs bindViews to have run, for the views and for phoneNumber. With a blank number, the
     * avatar views and the contact fields keep their earlier state.
     */
    public void setupViews() {
        callButton.setOnClickListener(v -> onCallButtonClick(v));
        if(!ContactUtils.isBlankOrNull(phoneNumber)) {
            // An unknown number shows only the generic avatar, and contactName and contactId keep
            // their earlier values.
            if(ContactUtils.lookupContact(this,phoneNumber)==null){
                avatarPlaceholder.setVisibility(View.VISIBLE);
                numberText.setVisibility(View.GONE);
                callerPhoto.setVisibility(View.GONE);
                placeholderText.setVisibility(View.GONE);
            }
            else {
                ContactInfo contact = ContactUtils.lookupContact(this,phoneNumber);
                // contactName receives the contact's name, and contactId receives the
                // contact id as text.
                this.contactName = contact.getName();
                this.contactId = contact.getId() + "";
                avatarPlaceholder.setVisibility(View.GONE);
                placeholderText.setVisibility(View.GONE);
                callerPhoto.setVisibility(View.GONE);
                CharSequence photoUri = contact.getPhotoUri();
                // The full photo is preferred, then the thumbnail, and last the initials of the
                // name drawn in numberText.
                if (photoUri != null && photoUri.length() != 0) {
                    callerPhoto.setVisibility(View.VISIBLE);
                    numberText.setVisibility(View.GONE);
                    Glide.with(this).load(contact.getPhotoUri()).into(callerPhoto);
                } else {
                    CharSequence thumbnailUri = contact.getThumbnailUri();
                    if (thumbnailUri == null || thumbnailUri.length() == 0) {

                        numberText.setVisibility(View.VISIBLE);
                        callerPhoto.setVisibility(View.GONE);


                        numberText.setText(ContactUtils.getInitials(contact.getName()));
                    } else {
                        callerPhoto.setVisibility(View.VISIBLE);
                        numberText.setVisibility(View.GONE);
                        Glide.with(this).load(contact.getThumbnailUri()).into(callerPhoto);
                    }
                }
            }
        }
        // Must run after the contact lookup above, because the adapter is given contactName and
        // contactId at construction.
        setupViewPager();
        calendarButton.setOnClickListener(v -> onCalendarButtonClick(v));

        // Matching uses equals and is case-sensitive. A value such as "incoming" or "null" leaves
        // the label and the icon as they were before.
        if (callType.equals("Incoming")) {
            callTypeLabel = getString(R.string.incoming);

            callTypeText.setText(callTypeLabel);
            callTypeIcon.setImageResource(DrawableIds.callMissed);


        } else if (callType.equals("Outgoing")) {

            callTypeLabel = getString(R.string.outgoing);
            callTypeText.setText(callTypeLabel);
            callTypeIcon.setImageResource(DrawableIds.callOutgoing);

        } else if (callType.equals("Missed Call")) {
            callTypeLabel = getString(R.string.missedCall);
            callTypeText.setText(callTypeLabel);
            callTypeIcon.setImageResource(DrawableIds.callIncoming);
        }


        // Checks for the text "null" because bindViews turns a missing "duration" extra into that
        // string.
        if(callDuration!=null && !callDuration.equals("null")) {
            durationText.setText(callDuration);
        }
        else {
            durationText.setText("00:00");
        }
    }

    /**
     * Opens MainActivity with extras asking for the calendar tab. The screen finishes even when
     * starting MainActivity throws, because the exception is caught and finish runs after the try
     * block.
     */
    public void openMainActivity() {
        try {

            Intent intent = new Intent(CallerInfoActivity2.this, MainActivity.class)
                    .putExtra("TAB_TYPE", "TYPE_CALENDAR")
                    .putExtra("ads",true)
                    .putExtra("isFromCaller",true);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource this screen loads, including the call type labels, comes from the context
        // returned by AppUtils.applyDeviceLanguage.
        super.attachBaseContext(AppUtils.applyDeviceLanguage(newBase));
    }
    /**
     * Finds the views and reads the call data from the intent. onResume calls it again, so it must
     * stay safe to repeat.
     */
    public void bindViews() {


        contentLayout = findViewById(R.id.contentLayout);
        titleView = findViewById(R.id.title);
        callButton = findViewById(R.id.callButton);
        durationText = findViewById(R.id.durationText);
        callTypeText = findViewById(R.id.callTypeText);
        callTypeIcon = findViewById(R.id.callTypeIcon);
        callerPhoto=findViewById(R.id.callerPhoto);
        avatarPlaceholder=findViewById(R.id.avatarPlaceholder);
        backButton=findViewById(R.id.btnBack);
        placeholderText=findViewById(R.id.placeholderText);
        numberText=findViewById(R.id.numberText);

        calendarButton = findViewById(R.id.calendarButton);
        headerLayout = findViewById(R.id.headerLayout);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);

        if (getIntent() != null) {
            Intent intent = getIntent();
            callStartTime = intent.getLongExtra("StartTime", 0);
            // String.valueOf turns a missing extra into the text "null", which the check below
            // treats the same as an empty number.
            phoneNumber = String.valueOf(intent.getStringExtra("mobile_number"));
            callDuration = String.valueOf(intent.getStringExtra("duration"));
            Log.d("duartion", "init: "+callDuration);
            if(phoneNumber.equals("null") || phoneNumber.isEmpty()) {
                // Fall back to the last stored number, assigned here so the setupViews call that
                // follows already looks it up and passes it on.
                phoneNumber = PreferenceStore.getInstance(CallerInfoActivity2.this).getString("number");
            }

            // Read again on each call, so a change to the intent is picked up on the next rebuild.
            callType = String.valueOf(getIntent().getStringExtra("CallType"));
            if(!intentHandled) {
                try {
                    intentHandled = true;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }



        }
    }

    @Override
    public void openCallSettings() {
        startActivity(new Intent(this,CallerSettingActivity.class));
    }

    /**
     * The back button view calls this method. Back presses delivered through the dispatcher use
     * the callback added in onCreate instead, which closes the task without the slide.
     */
    @Override
    public void onBackPressed() {
        // Slides the content down by its own height over 300 ms.
        Animation slideDown = new TranslateAnimation(0, 0, 0, contentLayout.getHeight());
        slideDown.setDuration(300);
        contentLayout.startAnimation(slideDown);

        // The close is posted 50 ms later on the main thread, so it begins while the 300 ms slide
        // is still running.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                overridePendingTransition(0, R.anim.slide_anim_up);
                // finishAffinity closes the activities below this one in the task, and
                // finishAndRemoveTask then removes the task from recents.
                finishAffinity();
                finishAndRemoveTask();
            }
        },50);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * The steps run in this order: layout, loggers, shared state, a page-view event, the ad slot,
     * then bindViews and setupViews, then the back handlers. The ad views are looked up separately
     * because the ad code runs before bindViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caller_info);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        adEventLogger = AppEventsLogger.newLogger(this);
        // Sets the shared isCallEnded flag in PhoneStateReceiver to false each time the screen is
        // created.
        PhoneStateReceiver.isCallEnded=false;
        instance=this;

        analytics = FirebaseAnalytics.getInstance(this);

        Bundle bundle = new Bundle();
        bundle.putString("Page", "After Call Cut Screen");
        analytics.logEvent("PageView", bundle);

        adLoadingView = findViewById(R.id.adLoadingView);
        adPlaceholderView = findViewById(R.id.adPlaceholderView);
        adContainer = findViewById(R.id.adContainer);
        adCard = findViewById(R.id.adCard);

        // Without a network the card is hidden, but the ad requests below still go out.
        if(AppUtils.isNetworkAvailable(this)){
            adCard.setVisibility(View.VISIBLE);

        }else {
            adCard.setVisibility(View.INVISIBLE);

        }
        // The pending state shows the loading indicator for a native ad and the placeholder for a
        // banner.
        if (PreferenceStore.getInstance(this).getLong(AppConstants.callerAdTypeKey) == 1) {
            adLoadingView.setVisibility(View.VISIBLE);
            adPlaceholderView.setVisibility(View.GONE);
        } else {
            adLoadingView.setVisibility(View.GONE);
            adPlaceholderView.setVisibility(View.VISIBLE);
        }

        PreferenceStore.getInstance(this).getLong(AppConstants.callerAdTypeKey);
        // Ad type 1 shows a native ad, anything else a banner
        if (PreferenceStore.getInstance(this).getLong(AppConstants.callerAdTypeKey) == 1) {
            // An ad cached by an earlier screen is shown at once, using the same 653 dp rule as
            // showNativeAd; for example, a screen of 640 dp gets the small layout.
            if(PhoneStateReceiver.nativeAd==null){
                loadNativeAd();
            }
            else {
                adContainer.setVisibility(View.VISIBLE);
                adLoadingView.setVisibility(View.VISIBLE);

                DisplayMetrics metrics = getResources().getDisplayMetrics();
                float screenHeight = metrics.heightPixels;
                float density = metrics.density;
                screenHeight = metrics.heightPixels;

                screenHeight = screenHeight / density;
                NativeAdView adView = null;
                if (screenHeight > 653.00f) {
                    adView=buildNativeAdView(PhoneStateReceiver.nativeAd);
                }else {
                    adView = (NativeAdView) getLayoutInflater().inflate(R.layout.native_ad_small, null);
                    bindNativeAdViews(PhoneStateReceiver.nativeAd, adView);
                }

                adContainer.removeAllViews();
                adContainer.addView(adView);
                adLoadingView.setVisibility(View.GONE);
            }
        } else {
            // A banner cached by an earlier screen is moved into this slot, because a View can
            // have only one parent.
            if(PhoneStateReceiver.adView==null) {
                loadBannerAd();
            }
            else {
                adContainer.setVisibility(View.VISIBLE);
                adLoadingView.setVisibility(View.GONE);
                adPlaceholderView.setVisibility(View.VISIBLE);
                if(PhoneStateReceiver.adView!=null){
                    ViewParent parentView = PhoneStateReceiver.adView.getParent();
                    if(parentView!=null)
                    {
                        ((ViewGroup)parentView).removeView(PhoneStateReceiver.adView);
                    }

                }
                adContainer.addView(PhoneStateReceiver.adView);
                adPlaceholderView.setVisibility(View.GONE);
            }


        }



        // Initialize UI components
        bindViews();
        setupViews();

        // Set up click listeners
        backButton.setOnClickListener(v -> onBackPressed());
        // Handle back button press
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishAffinity();
                finishAndRemoveTask();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the cached native ad makes the next screen request a new one. The cached banner
        // is released the same way when this screen made it, so neither it nor its listener keeps
        // this screen.
        if(PhoneStateReceiver.nativeAd!=null){
            PhoneStateReceiver.nativeAd.destroy();
            PhoneStateReceiver.nativeAd=null;
        }
        // A banner adopted in onCreate from a still-open earlier screen has that screen as its
        // context, so it is left for that screen to release.
        if(PhoneStateReceiver.adView!=null && PhoneStateReceiver.adView.getContext()==this){
            PhoneStateReceiver.adView.destroy();
            PhoneStateReceiver.adView=null;
        }
        // A newer screen may already have replaced instance; the check keeps that newer reference
        // in place.
        if(instance==this){
            instance=null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Applies the immersive and light-bar flags only while AppConstants.isActive is set.
        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists only from API 26, which is why it is added
        // only in that branch.
        if (AppConstants.isActive) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
        // Rereads the intent and rebuilds the pager only while the first page is shown.
        if(viewPager!=null && viewPager.getCurrentItem()==0 ) {
            // Rereads the intent and rebuilds the views and the pager, including a fresh contact
            // lookup, on every resume while the first page is shown.
            bindViews();
            setupViews();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
