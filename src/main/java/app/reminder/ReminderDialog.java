/*
 * Dialog for creating a reminder tied to a caller's name and number. onCreate inflates the layout,
 * logs a page view, finds the views and wires the buttons, then sets up the date picker, the color
 * palette and the reminder store. The picker's listener keeps reminderTime current, and the inner
 * color adapter reads and changes the dialog's colors and selectedColorIndex. Saving checks the
 * name, stores the reminder, schedules an exact alarm that broadcasts to CallerReminderReceiver
 * and, when the reminder screen's adapter exists, adds the reminder there as well. Each button tap
 * is logged to Firebase Analytics under "SetReminderDialog".
 */
package app.reminder;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.ReminderAdapter;
import com.calneren.videocallrecorder.R;
import app.resources.ContactUtils;
import app.contacts.ReminderFragment;

import com.prisazo.aftercall.others.DateTimePicker;
import com.prisazo.aftercall.others.WrapContentLinearLayoutManager;
import com.prisazo.aftercall.receivers.CallerReminderReceiver;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;

import data.Reminder;
import database.ReminderStore;

public class ReminderDialog extends Dialog {
    FirebaseAnalytics analytics;
    private Context context;
    private ImageView dismissButton;
    private EditText nameInput;
    private DateTimePicker datePicker;
    private RecyclerView colorList;
    private TextView cancelButton;
    private TextView saveButton;
    private String contactName;
    private String phoneNumber;
    private ReminderStore reminderHelper;
    /**
     * Stays zero until the picker reports a date through the listener registered in setupViews.
     */
    private long reminderTime;
    private ColorAdapter colorAdapter;
    /**
     * Index into colors; it starts at the first color and only a swatch tap changes it.
     */
    private int selectedColorIndex = 0;
    /**
     * Null until setupViews fills it, which is why getItemCount checks for null.
     */
    private int colors[];

    /**
     * name may be empty; the saved title then falls back to the phone number.
     */
    public ReminderDialog(Context context, String name, String mobileNumber) {
        super(context);
        this.context = context;
        contactName = name;
        phoneNumber = mobileNumber;
    }

    private void bindClickListeners() {
        dismissButton.setOnClickListener(this::onDismissClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
        saveButton.setOnClickListener(this::onSaveClicked);
    }

    private void onDismissClicked(View view) {
        ContactUtils.disableViewBriefly(view);
        Bundle bundle = new Bundle();
        bundle.putString("Button", "Dismiss");
        analytics.logEvent("SetReminderDialog", bundle);
        dismiss();
    }

    private void onCancelClicked(View view) {
        ContactUtils.disableViewBriefly(view);
        Bundle bundle = new Bundle();
        bundle.putString("Button", "Cancel");
        analytics.logEvent("SetReminderDialog", bundle);
        dismiss();
    }

    private void onSaveClicked(View view) {
        ContactUtils.disableViewBriefly(view);
        Bundle bundle = new Bundle();
        bundle.putString("Button", "Save");
        analytics.logEvent("SetReminderDialog", bundle);

        // With an empty name the field shows an error and the dialog stays open, with nothing
        // stored or scheduled.
        if (TextUtils.isEmpty(nameInput.getText().toString())) {
            nameInput.setError(context.getResources().getString(R.string.emptyReminderError));
            return;
        }

        Reminder reminder = new Reminder();
        // The typed name is followed by the contact in parentheses; for example, typing "Call
        // back" with no contact name and number 12345 gives "Call back(12345)".
        reminder.setTitle(TextUtils.isEmpty(contactName) ? nameInput.getText().toString()+"("+phoneNumber+")" :
                nameInput.getText().toString()+"("+contactName+")");
        reminder.setTime(reminderTime);
        reminder.setColor(colors[selectedColorIndex]);
        reminder.setMobileNumber(phoneNumber);

        // store the reminder
        int id = (int) reminderHelper.insertReminder(reminder);
        // The store returns a long, which is narrowed to int here. The insert must come before
        // scheduling, because scheduleAlarm takes its id from the store's last id and not from
        // this value.
        reminder.setId(id);
        // schedule the alarm
        scheduleAlarm();
        // ReminderFragment.instance is a static reference. The list is updated only when its
        // adapter is set: the reminder goes into both the adapter and the fragment's list, and
        // then the fragment refreshes.
        ReminderAdapter adapter = ReminderFragment.instance.adapter;
        if (adapter != null) {
            adapter.addReminder(reminder);
            ReminderFragment.instance.reminders.add(reminder);
            ReminderFragment.instance.adapter.notifyDataSetChanged();
            ReminderFragment.instance.refreshReminders();
        }
        dismiss();
    }

    private void setupViews() {
        // The store is created only here, so saving and scheduleAlarm depend on onCreate having
        // run.
        reminderHelper = new ReminderStore(getContext());

        // Registered before setDate, so any change that setDate reports also reaches reminderTime.
        datePicker.setOnDateChangeListener(new DateTimePicker.OnDateChangeListener() {
            @Override
            public void onDateChanged(long timeInMillis) {
                reminderTime = timeInMillis;
            }
        });
        datePicker.setDate(Calendar.getInstance().getTimeInMillis());


        // Copies the palette into plain ints, with 0 as the fallback for an entry that is not a
        // color. The TypedArray is recycled once it has been read.
        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.reminderColors);
        colors = new int[typedArray.length()];
        for(int i = 0;i < typedArray.length();i++) {
            colors[i] = typedArray.getColor(i, 0);
        }
        typedArray.recycle();

        colorAdapter = new ColorAdapter(getContext());
        // Lays out the swatches as one horizontal row.
        colorList.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        colorList.setAdapter(colorAdapter);
    }

    /**
     * On Android 12 and later, if exact alarms are not allowed, this opens the system settings
     * screen for that permission and returns. In that case the reminder stays stored but no alarm
     * is set.
     */
    public void scheduleAlarm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

            if (!am.canScheduleExactAlarms()) {
                Intent settingsIntent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                getContext().startActivity(settingsIntent);
                return;
            }
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(reminderTime);
        // Only the seconds are cleared, so 10:30:45.250 becomes 10:30:00.250 and the alarm fires
        // near the start of the chosen minute.
        calendar.set(Calendar.SECOND, 0);
        // The latest stored id serves as both the PendingIntent request code and the extra, so
        // each reminder gets its own broadcast.
        int newReminderId = reminderHelper.getLastReminderId();
        Intent intent = new Intent(getContext(), CallerReminderReceiver.class);
        intent.putExtra("extra_reminder_name", nameInput.getText().toString());
        intent.putExtra("mobile_number", phoneNumber);
        intent.putExtra("name", contactName);
        intent.putExtra("extra_reminder_id", newReminderId);
        AlarmManager alarmManager = (AlarmManager)getContext().getSystemService(Context.ALARM_SERVICE);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code. FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), newReminderId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reminder_dialog);
        setCancelable(true);
        // A transparent window lets the layout's own background and shape show through.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Must be assigned before any click can arrive, since every handler logs through it.
        analytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("PageView", "SetReminderDialog");
        analytics.logEvent("Details", bundle);

        dismissButton = findViewById(R.id.dismissButton);
        nameInput = findViewById(R.id.reminderNameInput);
        datePicker = findViewById(R.id.dateTimePicker);
        colorList = findViewById(R.id.colorList);
        cancelButton = findViewById(R.id.cancelButton);
        saveButton = findViewById(R.id.saveButton);
        // The views have to be found first, because binding and setup both use them.
        bindClickListeners();
        setupViews();
    }

    /**
     * A non-static inner class, so it reads the dialog's colors and selectedColorIndex directly,
     * with one swatch per color.
     */
    public class ColorAdapter extends RecyclerView.Adapter {

        Context context;

        public ColorAdapter(Context context) {
            this.context = context;
        }

        public void bindColor(ColorViewHolder holder, int position) {
            holder.colorSwatch.setImageTintList(ColorStateList.valueOf(colors[position]));
            // Only the swatch at selectedColorIndex shows its indicator; every other swatch hides
            // its indicator entirely.
            holder.selectedIndicator.setVisibility(position == selectedColorIndex ? View.VISIBLE : View.GONE);
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.color_item, parent, false);
            return new ColorViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return colors != null ? colors.length : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever returns a ColorViewHolder.
            bindColor((ColorViewHolder) holder, position);
        }

        public class ColorViewHolder extends RecyclerView.ViewHolder {
            private FrameLayout swatchContainer;
            private ImageView colorSwatch;
            private FrameLayout selectedIndicator;

            public ColorViewHolder(View itemView) {
                super(itemView);
                swatchContainer = itemView.findViewById(R.id.colorContainer);
                colorSwatch = itemView.findViewById(R.id.colorSwatch);
                selectedIndicator = itemView.findViewById(R.id.selectedIndicator);
                // The whole container takes the tap, not just the swatch image.
                swatchContainer.setOnClickListener(this::onColorClicked);
            }

            /**
             * The tap is logged even when the holder has no position and the selection is left
             * unchanged.
             */
            private void onColorClicked(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("Button", "Color");
                analytics.logEvent("SetReminderDialog", bundle);

                // ignore clicks while the holder has no position
                if (getAdapterPosition() > RecyclerView.NO_POSITION) {
                    selectedColorIndex = getAdapterPosition();
                    // Rebinding every swatch hides the old indicator and shows the new one.
                    ColorAdapter.this.notifyDataSetChanged();
                }
            }
        }
    }
}
