/*
 * Drives the after-call screen end to end under Robolectric. Each test fakes the contacts
 * provider, registers a PhoneStateReceiver and sends it phone-state broadcasts. It then expects
 * the receiver to have started CallerInfoActivity, which is built from that captured intent and
 * checked. The order of ringing, off-hook and idle decides the call type the screen shows, and the
 * simulated clock between off-hook and idle decides its duration. State is shared through the
 * PreferenceStore singleton, the app's shared preferences and files, and the static
 * PhoneStateReceiver.adView.
 */
package com.calneren.videocallrecorder.callerInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.calneren.videocallrecorder.R;
import com.calneren.videocallrecorder.activities.PlayVideo;
import com.calneren.videocallrecorder.activities.TransparentActivity;
import com.calneren.videocallrecorder.callerInfo.work_scheduler.PhoneStateReceiver;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import preferences.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class AfterCallScreenTest {

    /**
     * The one number the fake provider knows; a phone lookup of any other number returns no rows,
     * which the screen is expected to treat as an unknown caller.
     */
    private static final String ALICE = "5551234";
    private Application app;

    /** The contacts provider's phone lookup, with one saved contact; it refuses unknown columns. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only phone-lookup paths get the contact's columns; any other query gets an empty
            // cursor with a single data1 column.
            if (!uri.getPath().startsWith("/phone_lookup/")) {
                return new MatrixCursor(new String[]{"data1"});
            }
            String[] columns = {"_id", "display_name", "photo_uri", "has_phone_number", "starred"};
            Object[] values = {7L, "Alice Smith", null, 0, 0};
            // Builds the row in projection order: a projection of {display_name, _id} yields {the
            // contact's name, 7L}. The projection must be non-null, and any column outside the
            // five throws, failing the test whose code asked for it.
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                int at = Arrays.asList(columns).indexOf(projection[i]);
                if (at < 0) throw new IllegalArgumentException("Invalid column " + projection[i]);
                row[i] = values[at];
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            // The row is only added when the looked-up number, the URI's last segment, is exactly
            // ALICE; otherwise the cursor has the columns but no rows.
            if (uri.getLastPathSegment().equals(ALICE)) cursor.addRow(row);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the singleton makes getInstance build a store for this test's application
        // instead of returning the one left by the previous test.
        PreferenceStore.instance = null;
        // Registers Contacts under the contacts authority so the app's ContactsContract queries
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Registers the receiver for PHONE_STATE so the broadcasts sent by phoneState reach it.
        app.registerReceiver(new PhoneStateReceiver(), new IntentFilter("android.intent.action.PHONE_STATE"));
    }

    /**
     * Sends one phone-state broadcast with the given state and number; a null number is sent as a
     * null extra.
     */
    private void phoneState(String state, String number) {
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Running the main looper delivers the broadcast and whatever the receiver posts, so its
        // effects are complete before the next state is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void callerScreen(boolean on) {
        // Writes the switch the receiver reads to decide whether to open the screen; tests that
        // never call this leave it unset.
        PreferenceStore.getInstance(app).put(CallerInfoKeys.callerInfoShowKey, on);
    }

    private CallerInfoActivity openedScreen() {
        // Pops the next started-activity intent, so each call consumes it, and requires that the
        // receiver started CallerInfoActivity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CallerInfoActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs create, start and resume with the receiver's intent, and the idle that
        // follows lets work the activity posts to the main looper finish before fields are read.
        CallerInfoActivity activity = Robolectric.buildActivity(CallerInfoActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String text(CallerInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Ringing, then off-hook, then idle makes an answered incoming call; the screen shows the
     * initials AS of the two-word name and hides the placeholder image.
     */
    @Test
    public void savedContactCallEndsAndTheScreenShowsTheContactNumberTypeAndDuration() {
        callerScreen(true);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, ALICE);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, ALICE);
        // 65 simulated seconds between off-hook and idle are expected to show as 01:05, one minute
        // and five seconds.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(65));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, ALICE);

        CallerInfoActivity activity = openedScreen();
        assertEquals("Alice Smith", activity.contactName);
        assertEquals(ALICE, activity.phoneNumber);
        assertEquals("AS", text(activity, R.id.contactName));
        assertEquals(View.GONE, activity.findViewById(R.id.placeholderImage).getVisibility());
        assertEquals("Incoming call", text(activity, R.id.callType));
        assertEquals("01:05", text(activity, R.id.callDuration));
    }

    /**
     * Ringing straight to idle with no off-hook is a missed call; the number has no contact row,
     * so the name is empty, the initials view is gone, the placeholder shows and the duration is
     * 00:00.
     */
    @Test
    public void unknownNumberMissedCallShowsTheNumberAloneAsMissed() {
        callerScreen(true);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550000");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "5550000");

        CallerInfoActivity activity = openedScreen();
        assertEquals("5550000", activity.phoneNumber);
        assertEquals("", activity.contactName);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.placeholderImage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.contactName).getVisibility());
        assertEquals("Missed call", text(activity, R.id.callType));
        assertEquals("00:00", text(activity, R.id.callDuration));
    }

    @Test
    public void outgoingCallScreenCallsTheNumberBack() {
        callerScreen(true);
        // Off-hook with no ringing before it is an outgoing call, and the idle broadcast carries
        // no number, so the screen must use the number from off-hook.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, ALICE);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        CallerInfoActivity activity = openedScreen();
        assertEquals("Outgoing call", text(activity, R.id.callType));
        // The call button is expected to open the dialer with a tel: URI, not to place the call.
        activity.findViewById(R.id.callButton).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + ALICE, dial.getDataString());
    }

    /**
     * With the switch unset, idle starts no activity, but the receiver still saves the caller's
     * number under the key number in PreferenceStore.
     */
    @Test
    public void callerScreenSwitchedOffOpensNothingButKeepsTheNumber() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, ALICE);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, ALICE);

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(ALICE, PreferenceStore.getInstance(app).getString("number"));
    }

    @Test
    public void firstTabStartsARecording() {
        // With RECORD_AUDIO granted first, the click is expected to go straight to
        // TransparentActivity with the Start_Action extra.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        callerScreen(true);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, ALICE);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, ALICE);

        CallerInfoActivity activity = openedScreen();
        activity.findViewById(R.id.startStopButton).performClick();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("Start_Action", start.getStringExtra("button"));
    }

    /** A recording of 2,048 bytes in the app's files, as the saved list names it. */
    private String savedEntry(String name, String time) throws Exception {
        // The file must really exist on disk, as the deleted-recording test relies on; the JSON
        // holds the path, 720 by 1280, the given time string and an unchecked flag.
        File video = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        return "{\"filePath\":\"" + video.getPath() + "\",\"width\":\"720\",\"height\":\"1280\",\"time\":\"" + time + "\",\"isChecked\":false}";
    }

    private RecyclerView recordingsTab(String... entries) {
        // Stores the entries as one JSON array under video_list in the SharedPreference file;
        // commit() writes synchronously, so the list is there before the screen reads it. A missed
        // call from ALICE then opens the screen.
        app.getSharedPreferences("SharedPreference", Context.MODE_PRIVATE).edit()
                .putString("video_list", "[" + String.join(",", entries) + "]").commit();
        callerScreen(true);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, ALICE);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, ALICE);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Returns the list shown on the screen's first tab.
        return openedScreen().findViewById(R.id.recyclerView);
    }

    @Test
    public void firstTabListsTheRecordingsAndARowOpensThePlayer() throws Exception {
        RecyclerView list = recordingsTab(savedEntry("call.mp4", "65000"), savedEntry("other.mp4", "9000"));
        assertEquals(2, list.getAdapter().getItemCount());
        // Scrolling to the end and back makes the RecyclerView lay out and bind rows, so row 0 has
        // a view holder to click.
        list.scrollBy(0, 100000);
        list.scrollBy(0, -100000);
        // Clicking row 0 must start PlayVideo with that entry's path and its time string as
        // extras.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayVideo.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(app.getFilesDir(), "call.mp4").getPath(), play.getStringExtra("path"));
        assertEquals("65000", play.getStringExtra("time"));
    }

    @Test
    public void aRowReusedForARecordingDeletedSinceShowsAndOpensNothingOfTheOldRow() throws Exception {
        // Eight entries make the list long enough that the last row is only bound after scrolling
        // to the end, in a view taken over from an earlier row.
        String[] entries = new String[8];
        for (int i = 0; i < 8; i++) entries[i] = savedEntry("call" + i + ".mp4", "65000");
        // Deleting the file after its entry is built leaves the saved list naming a recording that
        // no longer exists.
        new File(app.getFilesDir(), "call7.mp4").delete();
        RecyclerView list = recordingsTab(entries);

        list.scrollBy(0, 100000);
        View last = list.findViewHolderForAdapterPosition(7).itemView;
        // The row for the missing file must show an empty name, not the name left from the row it
        // reused, and clicking it must start nothing.
        assertEquals("", ((TextView) last.findViewById(R.id.fileName)).getText().toString());
        last.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void secondScreenOpensWithTheCallTypeAndTabs() {
        // Starts the second screen directly; the CallType value Outgoing must show as Outgoing
        // call, and the pager must have four tabs.
        Intent intent = new Intent(app, CallerInfoActivity2.class).putExtra("mobile_number", ALICE)
                .putExtra("duration", "01:05").putExtra("CallType", "Outgoing").putExtra("StartTime", 1L);
        CallerInfoActivity2 activity = Robolectric.buildActivity(CallerInfoActivity2.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Outgoing call", ((TextView) activity.findViewById(R.id.callTypeText)).getText().toString());
        assertEquals(4, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());
    }

    @Test
    public void callWithoutANumberShowsTheStoredNumbersContactAtOnce() {
        // A number already stored under number, with off-hook and idle both carrying none, must be
        // used by both screens and resolved to the saved contact.
        PreferenceStore.getInstance(app).putString("number", ALICE);
        callerScreen(true);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        CallerInfoActivity activity = openedScreen();
        assertEquals(ALICE, activity.phoneNumber);
        assertEquals("Alice Smith", activity.contactName);
        assertEquals("AS", text(activity, R.id.contactName));

        // CallerInfoActivity2 gets only a call type, so its phoneNumber can come only from the
        // stored number.
        CallerInfoActivity2 second = Robolectric.buildActivity(CallerInfoActivity2.class,
                new Intent(app, CallerInfoActivity2.class).putExtra("CallType", "Outgoing")).setup().get();
        assertEquals(ALICE, second.phoneNumber);
        assertEquals("AS", ((TextView) second.findViewById(R.id.numberText)).getText().toString());
    }

    /** Page callbacks on the pager: the screen's, its tab mediator's and its adapter's. */
    private static int pageCallbacks(ViewPager2 pager) throws Exception {
        // Reads ViewPager2's private callback list by field name, so a library update that renames
        // mExternalPageChangeCallbacks or mCallbacks makes this throw NoSuchFieldException.
        Field external = ViewPager2.class.getDeclaredField("mExternalPageChangeCallbacks");
        external.setAccessible(true);
        Object composite = external.get(pager);
        Field callbacks = composite.getClass().getDeclaredField("mCallbacks");
        callbacks.setAccessible(true);
        return ((List<?>) callbacks.get(composite)).size();
    }

    @Test
    public void resumingOnTheFirstTabKeepsOnePageCallbackAndTabMediator() throws Exception {
        Intent call = new Intent(app, CallerInfoActivity.class).putExtra("mobile_number", ALICE).putExtra("CallType", "Incoming");
        // Only create() runs before the first count, so callbacks added in onCreate are the
        // baseline; start, resume, pause and resume must add none, which fails if the page
        // callback or tab mediator is added on every resume without being removed.
        ActivityController<CallerInfoActivity> first = Robolectric.buildActivity(CallerInfoActivity.class, call).create();
        ViewPager2 pager = first.get().findViewById(R.id.viewPager);
        int created = pageCallbacks(pager);
        first.start().resume().pause().resume();
        assertEquals(created, pageCallbacks(pager));

        // The same check for CallerInfoActivity2, with the same intent.
        ActivityController<CallerInfoActivity2> second = Robolectric.buildActivity(CallerInfoActivity2.class, call).create();
        pager = second.get().findViewById(R.id.viewPager);
        created = pageCallbacks(pager);
        second.start().resume().pause().resume();
        assertEquals(created, pageCallbacks(pager));
    }

    /** The ads SDK refreshing a banner: its listener hears of the new ad. */
    private static void refresh(AdView banner) throws Exception {
        // Takes the listener the screen set on the stub AdView, whose loads only ever fail, and
        // calls onAdLoaded on it as a refresh would.
        Field listener = AdView.class.getDeclaredField("adListener");
        listener.setAccessible(true);
        ((AdListener) listener.get(banner)).onAdLoaded();
    }

    @Test
    public void aClosedScreenLeavesNoBannerAndTheNextScreenKeepsItsOwn() throws Exception {
        // Cleared first because adView is static and survives from earlier tests.
        PhoneStateReceiver.adView = null;
        Intent call = new Intent(app, CallerInfoActivity2.class).putExtra("mobile_number", ALICE).putExtra("CallType", "Incoming");
        // A full lifecycle through destroy must leave no banner in the static field.
        Robolectric.buildActivity(CallerInfoActivity2.class, call).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(PhoneStateReceiver.adView);

        CallerInfoActivity2 next = Robolectric.buildActivity(CallerInfoActivity2.class, call).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A load heard by the next screen's banner must leave that banner inside the next screen's
        // adContainer.
        refresh(PhoneStateReceiver.adView);
        assertEquals(next.adContainer, PhoneStateReceiver.adView.getParent());
    }
}
