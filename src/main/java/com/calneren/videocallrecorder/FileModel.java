/*
 * Holds one file with its width, height and time as strings, plus a selection flag. Only the flag
 * changes after construction, through setChecked.
 */
package com.calneren.videocallrecorder;

import java.io.File;

public class FileModel {
    /**
     * The fields are package-private, so classes in this package can also write them directly.
     */
    File file;
    String width;
    String height;
    String time;
    boolean isChecked;

    public FileModel(File file, String width, String height, String time, boolean isChecked) {
        this.file = file;
        this.width = width;
        this.height = height;
        this.time = time;
        this.isChecked = isChecked;
    }

    public File getFile() {
        return file;
    }

    public String getHeight() {
        return height;
    }

    public String getTime() {
        return time;
    }

    public String getWidth() {
        return width;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
