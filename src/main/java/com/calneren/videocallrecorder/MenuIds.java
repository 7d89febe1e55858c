/*
 * Holds two public static int identifiers for other code to read by name.
 */
package com.calneren.videocallrecorder;

public abstract class MenuIds {

    public static int menuTrim = 0x7f0f0000;
    public static int animIdB = 0x7f0f0001;
}
