/*
 * Holds two public static int identifiers; neither is final, so any code can reassign them.
 */
package com.calneren.videocallrecorder;

public abstract class ArrayIds {

    public static int arrayIdA = 0x7f140151;
    public static int arrayIdB = 0x7f1404d3;
}
