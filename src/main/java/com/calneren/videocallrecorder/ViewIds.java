/*
 * Declares 165 int identifiers as public static fields, with no methods and no instance state, for
 * other code to read by class and field name. All values are distinct, but the file groups fields
 * by letter rather than by value, so a field's position says little about its value.
 */
package com.calneren.videocallrecorder;

/**
 * Abstract with no abstract members and only the implicit constructor, so it cannot be
 * instantiated directly and only holds the fields.
 */
public abstract class ViewIds {

    /**
     * Uppercase fields come in groups of three per letter: the bare name, the 0 suffix and the 1
     * suffix. Each suffix series rises from A to Z; for example, bare names run from 0x7f0a00eb at
     * viewIdA to 0x7f0a01bc at viewIdZ.
     */
    public static int viewIdA = 0x7f0a00eb;
    public static int viewIdA0 = 0x7f0a01f6;
    public static int viewIdA1 = 0x7f0a0338;
    /**
     * No field is final, so each can be reassigned at run time and none is a compile-time
     * constant. They cannot serve as switch case labels or annotation values, and callers always
     * read the current value.
     */
    public static int viewIdB = 0x7f0a00ff;
    public static int viewIdB0 = 0x7f0a01f7;
    public static int viewIdB1 = 0x7f0a033b;
    public static int viewIdC = 0x7f0a0118;
    public static int viewIdC0 = 0x7f0a01f8;
    public static int viewIdC1 = 0x7f0a033c;
    public static int viewIdD = 0x7f0a011f;
    public static int viewIdD0 = 0x7f0a01f9;
    public static int viewIdD1 = 0x7f0a0344;
    public static int viewIdE = 0x7f0a0164;
    public static int viewIdE0 = 0x7f0a01fb;
    public static int viewIdE1 = 0x7f0a0345;
    /**
     * Descriptive names sit inside a letter group and keep the series order: dialogOkButton,
     * 0x7f0a017c, falls between viewIdE at 0x7f0a0164 and viewIdG at 0x7f0a0183.
     */
    public static int dialogOkButton = 0x7f0a017c;
    public static int viewIdF0 = 0x7f0a01fc;
    /**
     * optionToggle continues the 1 series, between viewIdE1 at 0x7f0a0345 and callerInfoToggle at
     * 0x7f0a034e.
     */
    public static int optionToggle = 0x7f0a034d;
    public static int viewIdG = 0x7f0a0183;
    public static int viewIdG0 = 0x7f0a01fd;
    public static int callerInfoToggle = 0x7f0a034e;
    public static int viewIdH = 0x7f0a0185;
    public static int viewIdH0 = 0x7f0a01fe;
    public static int viewIdH1 = 0x7f0a034f;
    public static int viewIdI = 0x7f0a0186;
    public static int viewIdI0 = 0x7f0a0200;
    public static int viewIdI1 = 0x7f0a0350;
    public static int viewIdJ = 0x7f0a018e;
    public static int viewIdJ0 = 0x7f0a0206;
    public static int viewIdJ1 = 0x7f0a0364;
    public static int viewIdK = 0x7f0a0194;
    public static int viewIdK0 = 0x7f0a0208;
    public static int viewIdK1 = 0x7f0a0368;
    public static int viewIdL = 0x7f0a0195;
    public static int viewIdL0 = 0x7f0a020c;
    public static int viewIdL1 = 0x7f0a0369;
    public static int viewIdM = 0x7f0a0196;
    public static int viewIdM0 = 0x7f0a0216;
    /**
     * videoTrimmerView, 0x7f0a0379, lies in the 1 series between viewIdL1 at 0x7f0a0369 and
     * viewIdN1 at 0x7f0a037a.
     */
    public static int videoTrimmerView = 0x7f0a0379;
    public static int viewIdN = 0x7f0a019a;
    public static int viewIdN0 = 0x7f0a0217;
    public static int viewIdN1 = 0x7f0a037a;
    public static int viewIdO = 0x7f0a019c;
    public static int viewIdO0 = 0x7f0a021b;
    public static int viewIdO1 = 0x7f0a037b;
    public static int settingCloseButton = 0x7f0a01a3;
    public static int viewIdP0 = 0x7f0a021c;
    public static int viewIdP1 = 0x7f0a037c;
    public static int viewIdQ = 0x7f0a01a4;
    public static int viewIdQ0 = 0x7f0a021d;
    public static int viewIdQ1 = 0x7f0a037d;
    public static int viewIdR = 0x7f0a01a5;
    public static int viewIdR0 = 0x7f0a021e;
    public static int viewIdR1 = 0x7f0a0383;
    public static int viewIdS = 0x7f0a01a6;
    public static int viewIdS0 = 0x7f0a0220;
    public static int viewIdS1 = 0x7f0a0385;
    public static int viewIdT = 0x7f0a01a8;
    public static int viewIdT0 = 0x7f0a0221;
    public static int viewIdT1 = 0x7f0a0387;
    public static int viewIdU = 0x7f0a01a9;
    public static int viewIdU0 = 0x7f0a0223;
    public static int viewIdU1 = 0x7f0a0397;
    public static int viewIdV = 0x7f0a01b5;
    public static int viewIdV0 = 0x7f0a0224;
    public static int viewIdV1 = 0x7f0a039b;
    public static int viewIdW = 0x7f0a01b6;
    public static int viewIdW0 = 0x7f0a0226;
    public static int viewIdW1 = 0x7f0a039c;
    public static int viewIdX = 0x7f0a01b7;
    public static int viewIdX0 = 0x7f0a0227;
    public static int viewIdX1 = 0x7f0a039d;
    public static int viewIdY = 0x7f0a01b8;
    public static int viewIdY0 = 0x7f0a022c;
    public static int viewIdY1 = 0x7f0a039e;
    public static int viewIdZ = 0x7f0a01bc;
    public static int viewIdZ0 = 0x7f0a022e;
    public static int viewIdZ1 = 0x7f0a03a0;

    /**
     * Lowercase groups have four members from a to i (bare, 0, 1 and 2 suffixes) and three from j
     * to z. Each series again rises with the letter, and the 2 series ends at 0x7f0a03d6 with
     * viewIdLowerI2.
     */
    public static int viewIdLowerA = 0x7f0a000f;
    public static int viewIdLowerA0 = 0x7f0a01bd;
    public static int viewIdLowerA1 = 0x7f0a0231;
    public static int viewIdLowerA2 = 0x7f0a03a2;

    /**
     * Across the class the series never overlap. In rising order they are lowercase bare,
     * uppercase bare, lowercase 0, uppercase 0, lowercase 1, uppercase 1, and lowercase 2 last,
     * which is why all values are distinct.
     */
    public static int viewIdLowerB = 0x7f0a0048;
    public static int viewIdLowerB0 = 0x7f0a01c0;
    public static int viewIdLowerB1 = 0x7f0a0233;
    public static int viewIdLowerB2 = 0x7f0a03a3;

    public static int viewIdLowerC = 0x7f0a004b;
    public static int viewIdLowerC0 = 0x7f0a01c1;
    public static int viewIdLowerC1 = 0x7f0a0235;
    public static int viewIdLowerC2 = 0x7f0a03a7;

    public static int viewIdLowerD = 0x7f0a004c;
    public static int viewIdLowerD0 = 0x7f0a01c3;
    public static int viewIdLowerD1 = 0x7f0a0251;
    public static int viewIdLowerD2 = 0x7f0a03ad;

    public static int viewIdLowerE = 0x7f0a004d;
    public static int viewIdLowerE0 = 0x7f0a01c4;
    public static int viewIdLowerE1 = 0x7f0a0252;
    public static int viewIdLowerE2 = 0x7f0a03af;

    public static int viewIdLowerF = 0x7f0a004e;
    public static int viewIdLowerF0 = 0x7f0a01c5;
    public static int viewIdLowerF1 = 0x7f0a0285;
    public static int viewIdLowerF2 = 0x7f0a03b1;

    public static int viewIdLowerG = 0x7f0a0051;
    public static int viewIdLowerG0 = 0x7f0a01c6;
    public static int viewIdLowerG1 = 0x7f0a0286;
    public static int viewIdLowerG2 = 0x7f0a03b5;

    public static int viewIdLowerH = 0x7f0a005b;
    public static int viewIdLowerH0 = 0x7f0a01c7;
    public static int viewIdLowerH1 = 0x7f0a0294;
    public static int viewIdLowerH2 = 0x7f0a03d5;

    public static int viewIdLowerI = 0x7f0a005c;
    public static int viewIdLowerI0 = 0x7f0a01c9;
    public static int viewIdLowerI1 = 0x7f0a0295;
    public static int viewIdLowerI2 = 0x7f0a03d6;

    /**
     * From letter j on, each group holds only the bare, 0 and 1 fields.
     */
    public static int viewIdLowerJ = 0x7f0a005e;
    public static int viewIdLowerJ0 = 0x7f0a01cb;
    public static int viewIdLowerJ1 = 0x7f0a02b2;

    public static int viewIdLowerK = 0x7f0a0072;
    public static int viewIdLowerK0 = 0x7f0a01db;
    public static int viewIdLowerK1 = 0x7f0a02be;

    public static int viewIdLowerL = 0x7f0a007d;
    public static int viewIdLowerL0 = 0x7f0a01dc;
    public static int viewIdLowerL1 = 0x7f0a02bf;

    public static int viewIdLowerM = 0x7f0a0090;
    public static int viewIdLowerM0 = 0x7f0a01e3;
    public static int viewIdLowerM1 = 0x7f0a02c0;

    public static int viewIdLowerN = 0x7f0a0091;
    public static int viewIdLowerN0 = 0x7f0a01e4;
    public static int viewIdLowerN1 = 0x7f0a02c5;

    public static int viewIdLowerO = 0x7f0a0092;
    public static int viewIdLowerO0 = 0x7f0a01e5;
    public static int viewIdLowerO1 = 0x7f0a02c7;

    /**
     * cancelButton, 0x7f0a0093, takes a slot in the lowercase bare series between viewIdLowerO at
     * 0x7f0a0092 and viewIdLowerQ at 0x7f0a0094.
     */
    public static int cancelButton = 0x7f0a0093;
    public static int viewIdLowerP0 = 0x7f0a01e6;
    public static int viewIdLowerP1 = 0x7f0a02cd;

    public static int viewIdLowerQ = 0x7f0a0094;
    public static int viewIdLowerQ0 = 0x7f0a01e7;
    public static int viewIdLowerQ1 = 0x7f0a02d4;

    public static int settingsButton = 0x7f0a0096;
    public static int viewIdLowerR0 = 0x7f0a01e8;
    public static int viewIdLowerR1 = 0x7f0a02d6;

    public static int viewIdLowerS = 0x7f0a0097;
    public static int viewIdLowerS0 = 0x7f0a01e9;
    public static int viewIdLowerS1 = 0x7f0a02d8;

    public static int viewIdLowerT = 0x7f0a009b;
    public static int viewIdLowerT0 = 0x7f0a01ea;
    public static int viewIdLowerT1 = 0x7f0a02e9;

    public static int viewIdLowerU = 0x7f0a009c;
    public static int viewIdLowerU0 = 0x7f0a01eb;
    /**
     * actionSaveTrim, 0x7f0a02f0, sits in the lowercase 1 series between viewIdLowerT1 at
     * 0x7f0a02e9 and viewIdLowerV1 at 0x7f0a0309.
     */
    public static int actionSaveTrim = 0x7f0a02f0;

    public static int viewIdLowerV = 0x7f0a009f;
    public static int viewIdLowerV0 = 0x7f0a01ec;
    public static int viewIdLowerV1 = 0x7f0a0309;

    public static int viewIdLowerW = 0x7f0a00b1;
    public static int viewIdLowerW0 = 0x7f0a01ee;
    public static int viewIdLowerW1 = 0x7f0a030f;

    public static int viewIdLowerX = 0x7f0a00db;
    public static int viewIdLowerX0 = 0x7f0a01ef;
    public static int viewIdLowerX1 = 0x7f0a0310;

    public static int viewIdLowerY = 0x7f0a00e0;
    public static int viewIdLowerY0 = 0x7f0a01f1;
    public static int viewIdLowerY1 = 0x7f0a0311;

    /**
     * This group ends the three lowercase series at 0x7f0a00ea, 0x7f0a01f5 and 0x7f0a0318. Each
     * value is below where the next higher series starts.
     */
    public static int viewIdLowerZ = 0x7f0a00ea;
    public static int viewIdLowerZ0 = 0x7f0a01f5;
    public static int viewIdLowerZ1 = 0x7f0a0318;
}
