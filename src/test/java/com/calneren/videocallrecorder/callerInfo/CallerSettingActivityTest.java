/*
 * Checks that CallerSettingActivity's two toggles write the PreferenceStore keys the call
 * receivers read. It also checks that the caller-screen toggle needs overlay permission first and
 * asks for it through the system settings screen.
 */
package com.calneren.videocallrecorder.callerInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ToggleButton;

import com.calneren.videocallrecorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import app.resources.ContactUtils;
import preferences.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class CallerSettingActivityTest {

    @Before
    public void setUp() {
        // Resets the store singleton so each test reads a fresh store.
        PreferenceStore.instance = null;
    }

    @Test
    public void switchesAreStoredWhereTheReceiversReadThem() {
        // Overlay permission is granted before the activity is set up, so the caller-screen toggle
        // can turn on straight away.
        ShadowSettings.setCanDrawOverlays(true);
        CallerSettingActivity activity = Robolectric.setupActivity(CallerSettingActivity.class);
        // READ_PHONE_STATE is granted before any click, so the toggles do not stop to ask for it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ToggleButton callerInfo = activity.findViewById(R.id.caller_info_toggle);
        ToggleButton reminders = activity.findViewById(R.id.option_toggle);
        PreferenceStore store = PreferenceStore.getInstance(activity);

        // Defaults: the caller screen starts off and the reminders start on.
        assertFalse(callerInfo.isChecked());
        assertTrue(reminders.isChecked());

        callerInfo.performClick();
        // Each key is read with the default opposite to the expected value, so only a value
        // actually stored passes.
        assertTrue(store.getBoolean(CallerInfoKeys.callerInfoShowKey, false));
        reminders.performClick();
        assertFalse(store.getBoolean(ContactUtils.callerReminderShowKey, true));

        callerInfo.performClick();
        assertFalse(store.getBoolean(CallerInfoKeys.callerInfoShowKey, false));
    }

    @Test
    public void withoutOverlayAccessTheCallerScreenAsksForItAndStaysOff() {
        ShadowSettings.setCanDrawOverlays(false);
        CallerSettingActivity activity = Robolectric.setupActivity(CallerSettingActivity.class);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        ToggleButton callerInfo = activity.findViewById(R.id.caller_info_toggle);
        // Without overlay access, the click opens the overlay settings for a result and leaves the
        // key false.
        callerInfo.performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertFalse(PreferenceStore.getInstance(activity).getBoolean(CallerInfoKeys.callerInfoShowKey, false));

        // Once access is granted, delivering the result is expected to turn both the toggle and
        // the stored key on.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(asked, android.app.Activity.RESULT_OK, null);
        assertTrue(callerInfo.isChecked());
        assertTrue(PreferenceStore.getInstance(activity).getBoolean(CallerInfoKeys.callerInfoShowKey, false));
    }
}
