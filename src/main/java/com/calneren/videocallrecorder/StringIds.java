package com.calneren.videocallrecorder;

public abstract class StringIds {
    /**
     * Public, non-final ints. Nothing here checks them against the strings they name.
     */
    public static int titleStringId = 2131099715;

    public static int messageStringId = 2131099807;

    public static int buttonStringId = 2131099829;

    public static int hintStringId = 2131100505;

    public static int labelStringId = 2131100529;

    public static int errorStringId = 2131100531;
}
