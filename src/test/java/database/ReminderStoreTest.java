/*
 * Checks ReminderStore round trips on the Robolectric application's database. Reminders are read
 * back per mobile number, in time order, with their fields, and removal by id touches only that
 * reminder.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import data.Reminder;

@RunWith(RobolectricTestRunner.class)
public class ReminderStoreTest {

    /**
     * Builds an unsaved reminder with a fixed color so the read-back value can be compared
     * exactly.
     */
    private static Reminder reminder(String title, long time, String number) {
        Reminder reminder = new Reminder();
        reminder.setTitle(title);
        reminder.setTime(time);
        reminder.setColor(0xFF43A047);
        reminder.setMobileNumber(number);
        return reminder;
    }

    @Test
    public void remindersAreKeptPerNumberSoonestFirstAndRemovedById() {
        ReminderStore store = new ReminderStore(RuntimeEnvironment.getApplication());
        // A number containing a quote must be stored and matched exactly like any other.
        store.insertReminder(reminder("late", 2000L, "555'1"));
        store.insertReminder(reminder("other", 1500L, "5559"));
        // Inserted last but with the smallest time, so it must come first; the returned row id is
        // cast to int to compare with getLastReminderId and getId.
        int early = (int) store.insertReminder(reminder("early", 1000L, "555'1"));
        assertEquals(early, store.getLastReminderId());

        ArrayList<Reminder> reminders = store.getReminders("555'1");
        assertEquals(2, reminders.size());
        assertEquals("early", reminders.get(0).getTitle());
        assertEquals(early, reminders.get(0).getId());
        assertEquals(0xFF43A047, reminders.get(0).getColor());
        assertEquals("late", reminders.get(1).getTitle());

        // Removing by id leaves the later reminder for that number and the other number's reminder
        // in place; an unused number gives an empty list.
        store.removeReminder(reminders.get(0));
        assertEquals(1, store.getReminders("555'1").size());
        assertEquals(1, store.getReminders("5559").size());
        assertTrue(store.getReminders("000").isEmpty());
    }
}
