/*
 * Robolectric tests that build three menu screens in full. Each test checks that the action-bar
 * title is the expected string resource. Two of them also check that leaving through the up item
 * or the close button finishes the activity.
 */
package com.calneren.videocallrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.calneren.videocallrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    @Test
    public void howToUseShowsTheHelpAndUpLeaves() {
        UseActivity activity = Robolectric.buildActivity(UseActivity.class).setup().get();
        assertEquals(activity.getString(R.string.how_to_use), activity.getSupportActionBar().getTitle());
        // Clicking the android.R.id.home menu item is how the test presses the toolbar's up arrow.
        // The only sign of leaving is that the activity is finishing.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsOpensBeforeTheMainScreenHasMadeItsButton() {
        // The static button is cleared first, so settings must set up without a button from
        // MainActivity. Only the title is checked, so the test passes as long as setup does not
        // throw.
        MainActivity.overlayButton = null;
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(activity.getString(R.string.settings), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void privacyShowsItsPageAndCloseLeaves() {
        Privacy activity = Robolectric.buildActivity(Privacy.class).setup().get();
        assertEquals(activity.getString(R.string.privacy_policy), activity.getSupportActionBar().getTitle());
        // The WebView shadow records the last URL given to it. This shows which page the screen
        // loads, with no network involved.
        assertEquals("https://www.google.co.in/", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        activity.findViewById(R.id.btnClose).performClick();
        assertTrue(activity.isFinishing());
    }
}
