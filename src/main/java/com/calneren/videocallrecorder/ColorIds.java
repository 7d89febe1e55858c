package com.calneren.videocallrecorder;

public abstract class ColorIds {
    /**
     * Public, non-final ints. Nothing here checks them against the colours they name.
     */
    public static int titleStringId = 2131099715;

    public static int selectionTint = 2131099807;

    public static int buttonStringId = 2131099829;

    public static int windowBackground = 2131100505;

    public static int selectionBackground = 2131100529;

    public static int errorStringId = 2131100531;
}
