/*
 * Three dimension ids kept as public static ints that are not final.
 */
package com.calneren.videocallrecorder;

public abstract class DimenIds {

    public static int marginDimenId = 2131166059;

    public static int paddingDimenId = 2131166721;

    public static int textSizeDimenId = 2131166739;
}
