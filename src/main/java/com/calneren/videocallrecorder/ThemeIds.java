/*
 * One theme id kept as a public static int that is not final.
 */
package com.calneren.videocallrecorder;

public abstract class ThemeIds {

    public static int themeId = 2130772017;
}
