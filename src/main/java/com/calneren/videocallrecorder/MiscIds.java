/*
 * Holds a table of int identifiers as public static fields that other code reads by name. The
 * class keeps no other state and has no methods.
 */
package com.calneren.videocallrecorder;

/**
 * Abstract with no abstract members, so it cannot be instantiated directly, and every field is
 * reached through the class name.
 */
public abstract class MiscIds {

    /**
     * These fields are neither final nor volatile, so any code can reassign one. Because they are
     * not compile-time constants, they cannot be switch case labels and are read at run time
     * rather than copied into callers.
     */
    public static int miscIdLowerA = 0x7f0d001c;
    public static int miscIdLowerB = 0x7f0d001d;
    public static int activityCallerSetting = 0x7f0d001e;
    public static int miscIdLowerD = 0x7f0d001f;
    public static int miscIdLowerE = 0x7f0d0020;
    public static int miscIdLowerF = 0x7f0d0021;
    public static int miscIdLowerG = 0x7f0d0022;
    public static int miscIdLowerH = 0x7f0d0023;
    public static int miscIdLowerI = 0x7f0d0024;
    public static int miscIdLowerJ = 0x7f0d0025;
    public static int activityTransparent = 0x7f0d0026;
    public static int activityTrimVideo = 0x7f0d0027;
    public static int activityUse = 0x7f0d0028;
    public static int miscIdLowerN = 0x7f0d0029;
    public static int miscIdLowerO = 0x7f0d002a;
    public static int miscIdLowerP = 0x7f0d002b;
    public static int miscIdLowerQ = 0x7f0d002c;

    /**
     * Values keep rising in declaration order down to the last field, so all of them are distinct.
     */
    public static int miscIdLowerR = 0x7f0d002e;
    public static int miscIdLowerS = 0x7f0d002f;
    public static int miscIdLowerT = 0x7f0d0030;
    public static int miscIdLowerU = 0x7f0d0033;
    public static int miscIdLowerV = 0x7f0d0034;
    public static int miscIdLowerW = 0x7f0d0035;
    public static int miscIdLowerX = 0x7f0d0036;
    public static int miscIdLowerY = 0x7f0d0037;
    public static int miscIdLowerZ = 0x7f0d003a;
    public static int miscIdA = 0x7f0d0041;
    public static int miscIdB = 0x7f0d0051;
    public static int miscIdC = 0x7f0d0052;
    public static int miscIdD = 0x7f0d0054;
    public static int dialogCallerOverlayPermission = 0x7f0d0055;
    public static int miscIdF = 0x7f0d0058;
    public static int miscIdG = 0x7f0d005a;
    public static int miscIdH = 0x7f0d0067;
    public static int miscIdI = 0x7f0d0068;
    public static int miscIdJ = 0x7f0d006c;
    public static int miscIdK = 0x7f0d0070;
    public static int miscIdL = 0x7f0d007a;
    public static int miscIdM = 0x7f0d00c5;
    public static int dialogAudioPermission = 0x7f0d00c6;
    public static int miscIdO = 0x7f0d00df;
    public static int miscIdP = 0x7f0d00e0;
    public static int miscIdQ = 0x7f0d00e1;

}
