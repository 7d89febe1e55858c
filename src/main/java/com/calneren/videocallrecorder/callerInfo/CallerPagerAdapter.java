/*
 * Supplies the pages of a ViewPager2 for one contact after a call. A remote config flag picks the
 * layout: when it equals 1 there are four pages (after-call video, message, reminder, contact
 * options), otherwise only the after-call video page. Pages are built on demand from the number,
 * name and id held in fields, so those fields must be set before the pager asks for a page;
 * fragments built earlier keep the values they were given.
 */
package com.calneren.videocallrecorder.callerInfo;

import common.CallSettingsListener;
import preferences.PreferenceStore;

import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.contacts.ContactOptionsFragment;
import app.contacts.MessageFragment;
import app.contacts.ReminderFragment;
import notification.util.AppConstants;

public class CallerPagerAdapter extends FragmentStateAdapter {
    FragmentActivity fragmentActivity;
    String contactNumber;
    String contactName;
    String contactId;
    CallSettingsListener settingsListener;

    public CallerPagerAdapter(@NonNull FragmentActivity fragmentActivity, String contactNumber, CallSettingsListener settingsListener) {
        super(fragmentActivity);
        this.contactNumber = contactNumber;
        this.fragmentActivity = fragmentActivity;
        this.settingsListener = settingsListener;

        // A missing number can arrive as the literal text "null" or as an empty string; in both
        // cases the number is replaced one second later with the "number" value from remote
        // config, so pages created within that second use the original value.
        if (contactNumber.equals("null") || this.contactNumber.isEmpty()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CallerPagerAdapter.this.contactNumber = PreferenceStore.remoteConfig.getString("number");
                }
            }, 1000);
        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Reads the same flag as getItemCount, so the position range here matches the reported
        // count of four or one.
        if (PreferenceStore.remoteConfig.getLong(AppConstants.isCallerFeatureScreenKey) == 1) {
            switch (position) {
                case 0:
                    // Built through the fragment manager's factory and given its arguments as a
                    // bundle under the keys contactNumber, contactName and contactID.
                    Fragment fragment = fragmentActivity.getSupportFragmentManager()
                            .getFragmentFactory().instantiate(fragmentActivity.getClassLoader(), AfterCallVideoFragment.class.getName());
                    Bundle newbundle = new Bundle();
                    newbundle.putString("contactNumber", contactNumber);
                    newbundle.putString("contactName", contactName);
                    newbundle.putString("contactID", contactId);
                    fragment.setArguments(newbundle);
                    return fragment;
                case 1:
                    return MessageFragment.newInstance(contactNumber);
                case 2:
                    return ReminderFragment.newInstance(contactName, contactNumber);
                case 3:
                    ContactOptionsFragment contactOptionsFragment = (ContactOptionsFragment) fragmentActivity.getSupportFragmentManager()
                            .getFragmentFactory().instantiate(fragmentActivity.getClassLoader(), ContactOptionsFragment.class.getName());
                    // The options page gets the settings listener passed to the constructor before
                    // its arguments are set.
                    contactOptionsFragment.setListener(settingsListener);
                    Bundle bundle = new Bundle();
                    bundle.putString("contactNumber", contactNumber);
                    bundle.putString("contactName", contactName);
                    bundle.putString("contactID", contactId);

                    contactOptionsFragment.setArguments(bundle);
                    return contactOptionsFragment;
                // Any position outside 0 to 3 falls back to the same after-call video page as
                // position 0.
                default:
                    Fragment fragment2 = fragmentActivity.getSupportFragmentManager()
                            .getFragmentFactory().instantiate(fragmentActivity.getClassLoader(), AfterCallVideoFragment.class.getName());
                    Bundle newbundle2 = new Bundle();
                    newbundle2.putString("contactNumber", contactNumber);
                    newbundle2.putString("contactName", contactName);
                    newbundle2.putString("contactID", contactId);
                    fragment2.setArguments(newbundle2);
                    return fragment2;
            }
        } else {
            Fragment fragment = fragmentActivity.getSupportFragmentManager()
                    .getFragmentFactory().instantiate(fragmentActivity.getClassLoader(), AfterCallVideoFragment.class.getName());
            Bundle newbundle = new Bundle();
            newbundle.putString("contactNumber", contactNumber);
            newbundle.putString("contactName", contactName);
            newbundle.putString("contactID", contactId);
            fragment.setArguments(newbundle);
            return fragment;
        }

    }

    /**
     * Name and id are only stored; they reach a page only when it is created after this call,
     * since each bundle takes the field values at creation time.
     */
    public void setContactNameAndId(String name, String id) {
        this.contactName = name;
        this.contactId = id;
    }

    @Override
    public int getItemCount() {
        if (PreferenceStore.remoteConfig.getLong(AppConstants.isCallerFeatureScreenKey) == 1) {
            return 4;
        } else {
            return 1;
        }
    }
}
