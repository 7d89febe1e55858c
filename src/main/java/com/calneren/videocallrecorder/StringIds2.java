/*
 * Declares sixty-five int identifiers as public static fields, with no methods or instance state.
 * Callers read them by name, and the values rise strictly in declaration order, so no two fields
 * share a value.
 */
package com.calneren.videocallrecorder;

/**
 * Abstract only so it cannot be instantiated directly. It declares no abstract methods and no
 * constructor, so any subclass uses the implicit one.
 */
public abstract class StringIds2 {

    /**
     * Each field is set when the class is first initialized and can be reassigned later. Because
     * it is not final it is not a constant expression, so it cannot label a switch case, and other
     * classes read its current value at run time.
     */
    public static int stringIdLowerA = 0x7f13002c;
    public static int stringIdLowerB = 0x7f13002d;
    /**
     * Every value in this class begins with the same upper half, 0x7f13, so fields differ only in
     * their low sixteen bits.
     */
    public static int stringIdLowerC = 0x7f130032;
    public static int stringIdLowerD = 0x7f130037;
    public static int stringIdLowerE = 0x7f130038;
    public static int stringIdLowerF = 0x7f130039;
    /**
     * Descriptive and lettered names are interleaved in one value sequence, so find a field by its
     * name rather than its position; trimTooLong, at 0x7f130058, sits between stringIdLowerF at
     * 0x7f130039 and stringIdLowerH at 0x7f13005b.
     */
    public static int trimTooLong = 0x7f130058;
    public static int stringIdLowerH = 0x7f13005b;
    public static int stringIdLowerI = 0x7f130065;
    public static int stringIdLowerJ = 0x7f130095;
    public static int stringIdLowerK = 0x7f13009a;
    public static int stringIdLowerL = 0x7f13009b;
    public static int stringIdLowerM = 0x7f1300a5;
    public static int stringIdLowerN = 0x7f1300a6;
    public static int trimFailed = 0x7f1300e0;
    public static int stringIdLowerP = 0x7f1300e9;
    public static int howToUse = 0x7f1300f5;
    public static int stringIdLowerR = 0x7f1300fc;
    public static int stringIdLowerS = 0x7f1300fe;
    public static int stringIdLowerT = 0x7f130103;
    public static int stringIdLowerU = 0x7f130104;
    public static int stringIdLowerV = 0x7f130105;
    public static int stringIdLowerW = 0x7f130106;
    public static int stringIdLowerX = 0x7f130107;
    public static int stringIdLowerY = 0x7f130108;
    public static int stringIdLowerZ = 0x7f130109;
    public static int stringIdA = 0x7f13010a;
    public static int stringIdB = 0x7f13010b;
    public static int stringIdC = 0x7f13010d;
    public static int stringIdD = 0x7f130124;
    public static int stringIdE = 0x7f13013c;
    public static int stringIdF = 0x7f13013e;
    public static int stringIdG = 0x7f130141;
    public static int stringIdH = 0x7f130142;
    public static int stringIdI = 0x7f130189;
    public static int stringIdJ = 0x7f13018d;
    public static int stringIdK = 0x7f130191;
    public static int stringIdL = 0x7f130195;
    public static int stringIdM = 0x7f1301a7;
    public static int stringIdN = 0x7f1301ac;
    public static int stringIdO = 0x7f1301b2;
    public static int stringIdP = 0x7f1301bb;
    public static int screenCaptureDenied = 0x7f1301be;
    public static int stringIdR = 0x7f1301c4;
    public static int stringIdS = 0x7f1301c6;
    public static int stringIdT = 0x7f1301c7;
    public static int stringIdU = 0x7f1301ca;
    public static int stringIdV = 0x7f1301d4;
    public static int stringIdW = 0x7f1301d5;
    public static int stringIdX = 0x7f1301dc;
    public static int stringIdY = 0x7f1301ee;
    public static int stringIdZ = 0x7f1301f0;
    public static int stringIdLowerA0 = 0x7f1301fa;
    public static int stringIdLowerB0 = 0x7f1301fb;
    public static int stringIdLowerC0 = 0x7f1301fd;
    public static int stringIdLowerD0 = 0x7f1301fe;
    public static int stringIdLowerE0 = 0x7f130203;
    public static int stringIdLowerF0 = 0x7f130205;
    public static int stringIdLowerG0 = 0x7f130207;
    public static int stringIdLowerH0 = 0x7f130208;
    public static int stringIdLowerI0 = 0x7f130211;
    public static int stringIdLowerJ0 = 0x7f130213;
    public static int stringIdLowerK0 = 0x7f130214;
    /**
     * trimVideo, 0x7f130224, falls between stringIdLowerK0 at 0x7f130214 and the final and largest
     * value, stringIdLowerM0 at 0x7f13023a.
     */
    public static int trimVideo = 0x7f130224;
    public static int stringIdLowerM0 = 0x7f13023a;
}
