package com.calneren.videocallrecorder;

public abstract class AnimIds {

    /**
     * Two adjacent values, not final, so assignable at run time.
     */
    public static int animIdA = 0x7f0f0000;
    public static int animIdB = 0x7f0f0001;
}
