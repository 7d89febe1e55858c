/*
 * Opens reminders.db at schema version 1 and keeps one reminders table whose ids the database
 * numbers itself. Writes go through insertReminder and removeReminder, and reads through
 * getReminders and getLastReminderId. Each call opens the helper's cached database on demand.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import data.Reminder;

/**
 * The reminders, kept in SQLite, one row each.
 */
public class ReminderStore extends SQLiteOpenHelper {

    public ReminderStore(Context context) {
        super(context, "reminders.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT means an id is never reused, even after its row is deleted.
        db.execSQL("CREATE TABLE reminders (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, time INTEGER, color INTEGER, mobile_number TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insertReminder(Reminder reminder) {
        ContentValues values = new ContentValues();
        values.put("title", reminder.getTitle());
        values.put("time", reminder.getTime());
        values.put("color", reminder.getColor());
        values.put("mobile_number", reminder.getMobileNumber());
        // Returns the new row id, or -1 if SQLite could not insert; the reminder object's own id
        // is left unchanged.
        return getWritableDatabase().insert("reminders", null, values);
    }

    public int getLastReminderId() {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT MAX(id) FROM reminders", null)) {
            // An aggregate always yields one row, so moveToFirst is true even on an empty table.
            // After the newest row is deleted, MAX falls back to an older id, while AUTOINCREMENT
            // never hands the deleted number out again.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** The number's reminders, soonest first. */
    public ArrayList<Reminder> getReminders(String number) {
        ArrayList<Reminder> reminders = new ArrayList<>();
        // String.valueOf turns a null number into the text "null", which matches no row stored
        // with a NULL number; rows with equal time come back in no fixed order.
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT id, title, time, color, mobile_number FROM reminders WHERE mobile_number = ? ORDER BY time",
                new String[]{String.valueOf(number)})) {
            while (cursor.moveToNext()) {
                Reminder reminder = new Reminder();
                reminder.setId(cursor.getInt(0));
                reminder.setTitle(cursor.getString(1));
                reminder.setTime(cursor.getLong(2));
                reminder.setColor(cursor.getInt(3));
                reminder.setMobileNumber(cursor.getString(4));
                reminders.add(reminder);
            }
        }
        return reminders;
    }

    public void removeReminder(Reminder reminder) {
        // Deletes by id alone; an id that matches no row leaves the table unchanged.
        getWritableDatabase().delete("reminders", "id = ?", new String[]{String.valueOf(reminder.getId())});
    }
}
