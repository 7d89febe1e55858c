/*
 * Robolectric tests of ReminderFragment for one contact at 5551234. Reminders are added through
 * the add dialog and checked in the RecyclerView, in ReminderStore and in the shadow AlarmManager.
 * Fired alarms are checked in the shadow NotificationManager. setUp builds a fresh activity and
 * fragment for each test, and the helpers below do the clicks and the layout that the tests
 * repeat.
 */
package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Notification;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calneren.videocallrecorder.R;
import com.prisazo.aftercall.others.DateTimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.resources.ContactUtils;
import database.ReminderStore;
import preferences.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class ReminderFragmentTest {

    /**
     * Computed once when the class loads, so every test in this class uses the same trigger time.
     */
    private static final long IN_AN_HOUR = System.currentTimeMillis() + 3_600_000L;
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private ReminderFragment fragment;
    private AlarmManager alarmManager;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        // Clearing the singleton makes the reminders switch read from this test's preferences.
        PreferenceStore.instance = null;
        // Lets the shadow AlarmManager report that exact alarms may be scheduled.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        fragment = ReminderFragment.newInstance("Ann", "5551234");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private Dialog openDialog(String name) {
        return openDialog(name, IN_AN_HOUR);
    }

    private Dialog openDialog(String name, long time) {
        // The dialog is the latest one Robolectric shows; the name and time are set on its views
        // and saved, and the main looper is then idled so posted work finishes before the caller
        // checks anything.
        fragment.requireView().findViewById(R.id.addReminderButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.reminderNameInput)).setText(name);
        ((DateTimePicker) dialog.findViewById(R.id.dateTimePicker)).setDate(time);
        dialog.findViewById(R.id.saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private RecyclerView list() {
        RecyclerView list = fragment.requireView().findViewById(R.id.reminderList);
        // A RecyclerView has no child views until it is measured and laid out, so this forces a
        // 480 by 800 pass before getChildAt is used.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private ShadowAlarmManager.ScheduledAlarm alarmOf(int reminderId) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Alarms are matched by the reminder id carried in their PendingIntent's intent; -1 is
            // the default for an intent without that extra.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("extra_reminder_id", -1) == reminderId) return alarm;
        }
        throw new AssertionError("no alarm for reminder " + reminderId);
    }

    @Test
    public void twoRemindersAreListedOneIsDeletedAndTheOthersAlarmNotifies() {
        assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.emptyReminderView).getVisibility());
        // A valid save closes the dialog.
        assertFalse(openDialog("Call back").isShowing());
        openDialog("Pay rent");

        RecyclerView list = list();
        assertEquals(2, list.getAdapter().getItemCount());
        // Titles are stored and shown with the contact's name appended in brackets.
        assertEquals("Call back(Ann)", ((TextView) list.getChildAt(0).findViewById(R.id.reminderTitle)).getText().toString());
        assertEquals("Pay rent(Ann)", ((TextView) list.getChildAt(1).findViewById(R.id.reminderTitle)).getText().toString());
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.emptyReminderView).getVisibility());
        // One alarm is scheduled per saved reminder.
        assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());

        list.getChildAt(0).findViewById(R.id.deleteReminderButton).performClick();
        // Read back through a new ReminderStore, so the delete must have reached the database and
        // not just the adapter.
        List<data.Reminder> stored = new ReminderStore(activity).getReminders("5551234");
        assertEquals(1, stored.size());
        assertEquals("Pay rent(Ann)", stored.get(0).getTitle());
        assertEquals(1, list().getAdapter().getItemCount());

        ShadowAlarmManager.ScheduledAlarm alarm = alarmOf(stored.get(0).getId());
        // Both sides are truncated, so the picker is expected to drop seconds: if IN_AN_HOUR were
        // 3_723_456 ms, the left side is 3_720_000, and the trigger must lie between 3_720_000 and
        // 3_720_999.
        assertEquals(IN_AN_HOUR / 60_000 * 60_000, alarm.getTriggerAtMs() / 1000 * 1000);
        shadowOf(alarmManager).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, shown.size());
        // The notification title is the name without the bracketed suffix, and the text is the
        // contact's name.
        assertEquals("Pay rent", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("Ann", shadowOf(shown.get(0)).getContentText().toString());
    }

    @Test
    public void aSoonerReminderAddedLaterIsListedFirstAsStored() {
        openDialog("Pay rent");
        // Half an hour earlier than the first reminder yet saved second, so it must appear first
        // because the store orders by time.
        openDialog("Call back", IN_AN_HOUR - 1_800_000L);

        RecyclerView list = list();
        assertEquals("Call back(Ann)", ((TextView) list.getChildAt(0).findViewById(R.id.reminderTitle)).getText().toString());
        assertEquals("Pay rent(Ann)", ((TextView) list.getChildAt(1).findViewById(R.id.reminderTitle)).getText().toString());
    }

    @Test
    public void afterARotationTheContactsRemindersAreStillListedAndAddedTo() {
        openDialog("Call back");
        // recreate rebuilds the activity, so the fragment and its view are fetched again from the
        // new fragment manager.
        controller.recreate();
        activity = controller.get();
        fragment = (ReminderFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);

        openDialog("Pay rent");
        assertEquals(2, list().getAdapter().getItemCount());
        // The store holds both reminders, which shows that the rebuilt fragment kept its number.
        assertEquals(2, new ReminderStore(activity).getReminders("5551234").size());
    }

    @Test
    public void withTheRemindersSwitchOffTheAlarmShowsNothing() {
        // Turns the reminders switch off before anything is saved, so the fired alarm must stay
        // silent.
        PreferenceStore.getInstance(activity).put(ContactUtils.callerReminderShowKey, false);
        openDialog("Call back");
        shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    @Test
    public void anEmptyNameKeepsTheDialogOpenWithAnError() {
        Dialog dialog = openDialog("");
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.emptyReminderError),
                ((EditText) dialog.findViewById(R.id.reminderNameInput)).getError().toString());
        // With an empty name, nothing is stored and no alarm is scheduled.
        assertTrue(new ReminderStore(activity).getReminders("5551234").isEmpty());
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }
}
