/*
 * Combines a DatePicker and a TimePicker into one value. Whenever the time changes, or the date
 * changes after setDate has set it, the two are merged into a Calendar and the listener is given
 * its milliseconds.
 */
package com.prisazo.aftercall.others;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.calneren.videocallrecorder.R;

import java.util.Calendar;

/**
 * A date and a time picker in one view, reporting the chosen moment in milliseconds.
 */
public class DateTimePicker extends LinearLayout {

    public interface OnDateChangeListener {
        void onDateChanged(long timeInMillis);
    }

    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private OnDateChangeListener listener;

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.date_time_picker, this);
        datePicker = findViewById(R.id.datePicker);
        timePicker = findViewById(R.id.timePicker);
        timePicker.setOnTimeChangedListener((view, hourOfDay, minute) -> onChanged());
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Splits the moment into year, month, day, hour and minute for the pickers; its seconds are
     * not kept.
     */
    public void setDate(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                (view, year, month, dayOfMonth) -> onChanged());
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        // Reports right away, so the listener sees the moment the pickers now show.
        onChanged();
    }

    private void onChanged() {
        Calendar calendar = Calendar.getInstance();
        // The month is passed straight from DatePicker, since both it and Calendar count January
        // as 0.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getHour(), timePicker.getMinute());
        if (listener != null) listener.onDateChanged(calendar.getTimeInMillis());
    }
}
