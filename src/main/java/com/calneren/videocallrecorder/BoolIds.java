/*
 * Holds one public static int identifier, read by name and reassignable at run time.
 */
package com.calneren.videocallrecorder;

public abstract class BoolIds {

    public static int boolIdA = 0x7f100000;
}
