/*
 * Preference key strings for caller-info display and default-settings state.
 */
package com.calneren.videocallrecorder.callerInfo;

public abstract class CallerInfoKeys {

    public static String callerInfoShowKey = "CALLER_INFO_SHOW";
    public static String isSetDefaultSettingsKey = "IS_SET_DEFAULT_SETTINGS";

}
