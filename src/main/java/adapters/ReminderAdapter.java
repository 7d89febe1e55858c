/*
 * Shows reminders in a RecyclerView, one row per Reminder with its colour, title and a
 * day-plus-time label. The adapter keeps its own copy of the reminders. setReminders replaces that
 * copy and redraws every row. A row's delete button removes its reminder from the copy, animates
 * the removal, and then passes the removed reminder to the listener if one is set.
 */
package adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calneren.videocallrecorder.R;

import java.util.ArrayList;

import app.resources.ContactUtils;
import data.Reminder;
import listeners.ReminderListener;

/**
 * Rows of reminders: colour mark, title, day and time, and a delete action that tells the listener.
 */
public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ReminderViewHolder> {

    private final Context context;
    /**
     * Owned by the adapter; positions in this list are the adapter positions the rows are bound
     * to.
     */
    private final ArrayList<Reminder> reminders = new ArrayList<>();
    private ReminderListener listener;

    public ReminderAdapter(Context context) {
        this.context = context;
    }

    public void setListener(ReminderListener listener) {
        this.listener = listener;
    }

    /** Copies the list, so the caller's list and this one are added to separately. */
    public void setReminders(ArrayList<Reminder> reminders) {
        // Cleared first so the new list replaces what is shown rather than being appended to it.
        this.reminders.clear();
        this.reminders.addAll(reminders);
        notifyDataSetChanged();
    }

    public void addReminder(Reminder reminder) {
        reminders.add(reminder);
    }

    @Override
    public ReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReminderViewHolder(LayoutInflater.from(context).inflate(R.layout.reminder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ReminderViewHolder holder, int position) {
        Reminder reminder = reminders.get(position);
        holder.colorMark.setBackgroundColor(reminder.getColor());
        holder.title.setText(reminder.getTitle());
        // The label is ContactUtils' day text, one space, then the clock time in the device's 12-
        // or 24-hour format.
        holder.time.setText(ContactUtils.formatDayLabel(context, reminder.getTime()) + " "
                + DateFormat.getTimeFormat(context).format(reminder.getTime()));
    }

    @Override
    public int getItemCount() {
        return reminders.size();
    }

    class ReminderViewHolder extends RecyclerView.ViewHolder {
        private final View colorMark;
        private final TextView title;
        private final TextView time;

        ReminderViewHolder(View itemView) {
            super(itemView);
            colorMark = itemView.findViewById(R.id.reminderColor);
            title = itemView.findViewById(R.id.reminderTitle);
            time = itemView.findViewById(R.id.reminderTime);
            itemView.findViewById(R.id.deleteReminderButton).setOnClickListener(this::onDeleteClicked);
        }

        private void onDeleteClicked(View view) {
            int position = getAdapterPosition();
            // NO_POSITION means the row is being removed or is not laid out yet; going on would
            // index the list with -1.
            if (position == RecyclerView.NO_POSITION) return;
            Reminder reminder = reminders.remove(position);
            notifyItemRemoved(position);
            // The listener is told only after both the list and the view have dropped the
            // reminder.
            if (listener != null) listener.onReminderRemoved(reminder);
        }
    }
}
