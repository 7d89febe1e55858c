/*
 * A single callback that hands over the reminder that was removed.
 */
package listeners;

import data.Reminder;

public interface ReminderListener {
    void onReminderRemoved(Reminder reminder);
}
