package com.calneren.videocallrecorder;

public abstract class DrawableIds {
    /**
     * Public, non-final ints, so any code may reassign them. Nothing here checks them against the
     * drawables they name, so they must be updated by hand when drawables change.
     */
    public static int iconRecordOff = 2131230854;

    public static int iconRecordOn = 2131230882;

    public static int iconPlay = 2131230904;

    public static int iconPause = 2131231057;

    public static int iconDelete = 2131231058;

    public static int iconShare = 2131231059;

    public static int iconBack = 2131231062;

    public static int iconMenu = 2131231067;

    public static int iconClose = 2131231074;

    public static int iconStar = 2131231075;

    public static int iconFolder = 2131231076;

    public static int iconFile = 2131231077;

    public static int iconSearch = 2131231078;

    public static int iconSettings = 2131231079;

    public static int iconMic = 2131231080;

    public static int iconCamera = 2131231081;

    public static int iconPhone = 2131231099;

    public static int iconMail = 2131231100;

    public static int iconHome = 2131231110;

    public static int iconInfo = 2131231169;

    public static int iconEdit = 2131231194;

    public static int iconSave = 2131231205;

    public static int iconRefresh = 2131231248;

    public static int iconLock = 2131231249;

    public static int iconCheck = 2131231259;

    public static int iconAlert = 2131231270;

    public static int iconBell = 2131231271;

    public static int iconClock = 2131231275;

    public static int iconCalendar = 2131231276;

    public static int iconUser = 2131231277;

    public static int iconHelp = 2131231291;

    public static int iconStorage = 2131231295;
}
