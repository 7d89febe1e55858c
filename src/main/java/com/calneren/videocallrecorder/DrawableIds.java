/*
 * Drawable ids stored as hard-coded public static ints, covering icons, tab icons, call direction
 * icons and language flags. None are final, so any class can reassign one at run time and every
 * reader then sees the new value.
 */
package com.calneren.videocallrecorder;

public abstract class DrawableIds {
    public static int iconRecordOff = 2131230854;

    public static int iconRecordOn = 2131230882;

    public static int recordingStatus = 2131230904;

    public static int iconPause = 2131231057;

    public static int iconDelete = 2131231058;

    public static int iconShare = 2131231059;

    public static int iconBack = 2131231062;

    public static int iconMenu = 2131231067;

    /**
     * Tab icons are grouped by prefix; tabRecord, tabMessage, tabMore and tabReminder are spread
     * through the list in ascending value order.
     */
    public static int tabRecord = 2131231074;

    public static int callOutgoing = 2131231075;

    public static int callIncoming = 2131231076;

    public static int callMissed = 2131231077;

    public static int iconSearch = 2131231078;

    public static int iconSettings = 2131231079;

    /**
     * One field per language flag, from flagPortuguese to flagDutch.
     */
    public static int flagPortuguese = 2131231080;

    public static int flagFrench = 2131231081;

    public static int flagItalian = 2131231099;

    public static int flagRussian = 2131231100;

    public static int flagGerman = 2131231110;

    public static int flagSpanish = 2131231169;

    public static int flagEnglish = 2131231194;

    public static int flagDutch = 2131231205;

    public static int iconRefresh = 2131231248;

    public static int pauseButton = 2131231249;

    public static int iconCheck = 2131231259;

    public static int iconAlert = 2131231270;

    public static int tabMessage = 2131231271;

    public static int tabMore = 2131231275;

    public static int iconCalendar = 2131231276;

    public static int iconUser = 2131231277;

    public static int tabReminder = 2131231291;

    public static int iconStorage = 2131231295;
}
