/*
 * A mutable row holder with one getter and setter pair per field; ReminderStore fills all five
 * when reading and writes every field except id, which the table assigns.
 */
package data;

/**
 * One reminder: its title, when it rings, its colour and the number it belongs to.
 */
public class Reminder {
    /**
     * Zero until set; removeReminder matches rows by this value, so it must come from a stored
     * row.
     */
    private int id;
    private String title;
    private long time;
    private int color;
    private String mobileNumber;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
