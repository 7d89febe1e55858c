/*
 * Shows the app's recording settings screen and keeps each list option's summary showing the label
 * of its chosen value. The activity builds its context through AppUtils.applyDeviceLanguage, sets
 * the action bar title and up arrow, and picks right-to-left or left-to-right layout from the
 * stored "language" value. It then swaps in SettingsFragment as the whole content view. The
 * fragment inflates pref_main, fills its summaries from SharedPreferences once in onCreate, and
 * refreshes them on each later change through onPreferenceChange.
 */
package com.calneren.videocallrecorder.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.calneren.videocallrecorder.AppUtils;
import com.calneren.videocallrecorder.R;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context returned by AppUtils.applyDeviceLanguage is handed to super before any
        // resource lookup, so every string this activity and its fragment load, such as the title
        // in onCreate, comes through that context.
        super.attachBaseContext(AppUtils.applyDeviceLanguage(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // Call super class's onCreate
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.settings)); // Set title for settings screen
            actionBar.setDisplayHomeAsUpEnabled(true); // Enable back button
        }

        // The stored language code defaults to "en" when the "language" key has never been
        // written, which falls into the left-to-right branch below.
        String languageAct = PreferenceManager.getDefaultSharedPreferences(this).getString("language", "en");
        Log.d("Language", "setLocale:languageAct = " + languageAct);

        // Only the codes "ar" and "ur" flip the window to right-to-left; any other code, including
        // the "en" default, gets left-to-right.
        if (languageAct.equals("ar") | languageAct.equals("ur")) {
            getWindow().getDecorView().setLayoutDirection(android.util.LayoutDirection.RTL); // Apply RTL layout
        } else {
            getWindow().getDecorView().setLayoutDirection(android.util.LayoutDirection.LTR); // Apply LTR layout
        }

        // The fragment replaces whatever sits in android.R.id.content, so it fills the screen and
        // no layout file is needed for this activity.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();

        // The floating button exists only once MainActivity has made it.
        if (!MainActivity.projectionGranted && MainActivity.overlayButton != null) {
            MainActivity.overlayButton.load();
        }
    }

    /**
     * Acts as its own change listener for the six list options, so one switch statement handles
     * every list summary.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

        /**
         * Filled in onCreate and read by updateSummaries without null checks, so each key must
         * exist in pref_main.
         */
        SwitchPreference recordAudioPref;
        ListPreference audioSourcePref;
        ListPreference videoEncoderPref;
        ListPreference videoResolutionPref;
        ListPreference videoFpsPref;
        ListPreference videoBitratePref;
        ListPreference outputFormatPref;

        /**
         * Intentionally empty, because the preference screen is inflated in onCreate instead.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Load the preferences from an XML resource
            addPreferencesFromResource(R.xml.pref_main);
            recordAudioPref = findPreference(getString(R.string.key_record_audio));

            audioSourcePref = findPreference(getString(R.string.key_audio_source));
            if (audioSourcePref != null) {
                audioSourcePref.setOnPreferenceChangeListener(this);
            }
            videoEncoderPref = findPreference(getString(R.string.key_video_encoder));
            if (videoEncoderPref != null) {
                videoEncoderPref.setOnPreferenceChangeListener(this);
            }
            videoResolutionPref = findPreference(getString(R.string.key_video_resolution));
            if (videoResolutionPref != null) {
                videoResolutionPref.setOnPreferenceChangeListener(this);
            }
            videoFpsPref = findPreference(getString(R.string.key_video_fps));
            if (videoFpsPref != null) {
                videoFpsPref.setOnPreferenceChangeListener(this);
            }
            videoBitratePref = findPreference(getString(R.string.key_video_bitrate));
            if (videoBitratePref != null) {
                videoBitratePref.setOnPreferenceChangeListener(this);
            }
            outputFormatPref = findPreference(getString(R.string.key_output_format));
            if (outputFormatPref != null) {
                outputFormatPref.setOnPreferenceChangeListener(this);
            }

            // Runs after every field is assigned, since updateSummaries dereferences all seven of
            // them.
            updateSummaries();
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            ListPreference listPreference = null;
            CharSequence selectedValue = null;

            // The case labels are literal strings, so each must equal the text of the matching
            // R.string key resource or that option's summary will not update.
            switch (preference.getKey()) {
                case "key_output_format":
                    listPreference = findPreference(getString(R.string.key_output_format));
                    if (listPreference != null) {
                        CharSequence[] entries = listPreference.getEntries();
                        int selectedIndex = listPreference.findIndexOfValue(newValue.toString());
                        selectedValue = entries[selectedIndex];
                        listPreference.setSummary(selectedValue);
                        listPreference.setValue(newValue.toString());
                    }
                    break;
                case "key_audio_source":
                    listPreference = findPreference(getString(R.string.key_audio_source));
                    if (listPreference != null) {
                        CharSequence[] entries = listPreference.getEntries();
                        int selectedIndex = listPreference.findIndexOfValue(newValue.toString());
                        CharSequence selectedEntry = entries[selectedIndex];
                        // Only the summary is set here, and storing the value is left to the true
                        // result below.
                        listPreference.setSummary(selectedEntry);
                    }
                    break;
                case "key_video_encoder":
                    listPreference = findPreference(getString(R.string.key_video_encoder));
                    if (listPreference != null) {
                        CharSequence[] entries = listPreference.getEntries();
                        int selectedIndex = listPreference.findIndexOfValue(newValue.toString());
                        selectedValue = entries[selectedIndex];
                        listPreference.setSummary(selectedValue);
                        listPreference.setValue(newValue.toString());
                    }
                    break;
                case "key_video_resolution":
                    listPreference = findPreference(getString(R.string.key_video_resolution));
                    if (listPreference != null) {
                        CharSequence[] entries = listPreference.getEntries();
                        int selectedIndex = listPreference.findIndexOfValue(newValue.toString());
                        selectedValue = entries[selectedIndex];
                        listPreference.setSummary(selectedValue);
                        listPreference.setValue(newValue.toString());
                    }
                    break;
                case "key_video_fps":
                    listPreference = findPreference(getString(R.string.key_video_fps));
                    if (listPreference != null) {
                        CharSequence[] entries = listPreference.getEntries();
                        int selectedIndex = listPreference.findIndexOfValue(newValue.toString());
                        selectedValue = entries[selectedIndex];
                        listPreference.setSummary(selectedValue);
                        listPreference.setValue(newValue.toString());
                    }
                    break;
                case "key_video_bitrate":
                    listPreference = findPreference(getString(R.string.key_video_bitrate));
                    if (listPreference != null) {
                        CharSequence[] entries = listPreference.getEntries();
                        int selectedIndex = listPreference.findIndexOfValue(newValue.toString());
                        selectedValue = entries[selectedIndex];
                        listPreference.setSummary(selectedValue);
                        listPreference.setValue(newValue.toString());
                    }
                    break;
            }

            // Returning true tells the preference to accept and persist newValue, for every key,
            // including those with no case here.
            return true;
        }

        /**
         * Reads the stored value of each option and shows its entry label as the summary, so the
         * screen opens with the current choices visible rather than the XML defaults.
         */
        private void updateSummaries() {
            // getContext() is null while the fragment is detached, and in that case no summary is
            // touched.
            if(getContext()!=null){
                SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext());
                String videoResolution = sharedPreferences.getString("key_video_resolution", null);
                // Record-audio counts as on when nothing has been stored yet.
                boolean recordAudio = sharedPreferences.getBoolean("key_record_audio", true);
                String audioSource = sharedPreferences.getString("key_audio_source", null);
                // "1" (H264) is the default when nothing is stored, so it must be one of the encoder
                // entryValues.
                String videoEncoder = sharedPreferences.getString("key_video_encoder", "1");
                String videoFPS = sharedPreferences.getString("key_video_fps", null);
                String videoBitrate = sharedPreferences.getString("key_video_bitrate",null);
                String outputFormat = sharedPreferences.getString("key_output_format", null);

                recordAudioPref.setChecked(recordAudio);

                // Each option follows the same pattern: a stored value is mapped through
                // findIndexOfValue to its label, while an absent value falls back to re-reading
                // the raw string under the preference's own key.
                if (audioSource != null) {
                    int index = audioSourcePref.findIndexOfValue(audioSource);
                    audioSourcePref.setSummary(audioSourcePref.getEntries()[index]);
                } else {
                    // This reads the same default SharedPreferences again, this time through the
                    // preference's context and key, defaulting to an empty string.
                    audioSourcePref.setSummary(androidx.preference.PreferenceManager.getDefaultSharedPreferences(audioSourcePref.getContext())
                            .getString(audioSourcePref.getKey(), ""));
                }

                if (videoEncoder != null) {
                    int index = videoEncoderPref.findIndexOfValue(videoEncoder);
                    videoEncoderPref.setSummary(videoEncoderPref.getEntries()[index]);
                } else {
                    videoEncoderPref.setSummary(androidx.preference.PreferenceManager.getDefaultSharedPreferences(videoEncoderPref.getContext())
                            .getString(videoEncoderPref.getKey(), ""));
                }

                if (videoResolution != null) {
                    int index = videoResolutionPref.findIndexOfValue(videoResolution);
                    videoResolutionPref.setSummary(videoResolutionPref.getEntries()[index]);
                } else {
                    videoResolutionPref.setSummary(androidx.preference.PreferenceManager.getDefaultSharedPreferences(videoResolutionPref.getContext())
                            .getString(videoResolutionPref.getKey(), ""));
                }

                if (videoFPS != null) {
                    int index = videoFpsPref.findIndexOfValue(videoFPS);
                    videoFpsPref.setSummary(videoFpsPref.getEntries()[index]);
                } else {
                    videoFpsPref.setSummary(androidx.preference.PreferenceManager.getDefaultSharedPreferences(videoFpsPref.getContext())
                            .getString(videoFpsPref.getKey(), ""));
                }

                if (videoBitrate != null) {
                    int index = videoBitratePref.findIndexOfValue(videoBitrate);
                    videoBitratePref.setSummary(videoBitratePref.getEntries()[index]);
                } else {
                    videoBitratePref.setSummary(androidx.preference.PreferenceManager.getDefaultSharedPreferences(videoBitratePref.getContext())
                            .getString(videoBitratePref.getKey(), ""));
                }

                if (outputFormat != null) {
                    int index = outputFormatPref.findIndexOfValue(outputFormat);
                    outputFormatPref.setSummary(outputFormatPref.getEntries()[index]);
                } else {
                    outputFormatPref.setSummary(androidx.preference.PreferenceManager.getDefaultSharedPreferences(outputFormatPref.getContext())
                            .getString(outputFormatPref.getKey(), ""));
                }
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id of the up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed(); // Navigate back when back button is pressed
        }
        // The superclass result is returned even after the up arrow has been handled.
        return super.onOptionsItemSelected(item);
    }
}
