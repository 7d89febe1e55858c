/*
 * Pairs a twenty-entry int array with twenty index fields, styleableIdD through styleableIdW,
 * whose values 0 to 19 select each array position in turn; two empty arrays sit beside them.
 */
package app.resources;

public abstract class StyleableIds {
    public static int[] emptyArrayA = new int[0];
    public static int[] emptyArrayB = new int[0];
    /**
     * Reordering or resizing this array shifts what every index field below selects, because those
     * fields hold bare positions rather than values.
     */
    public static int[] styleableAttrs = {2130970068, 2130970069, 2130970070, 2130970071, 2130970072, 2130970073, 2130970074, 2130970075, 2130970076, 2130970077, 2130970078, 2130970079, 2130970080, 2130970081, 2130970082, 2130970083, 2130970084, 2130970085, 2130970086, 2130970087};
    /**
     * Positions count up by one from 0 here to 19 at styleableIdW, the last valid index of the
     * array above.
     */
    public static int styleableIdD = 0;
    public static int styleableIdE = 1;
    public static int styleableIdF = 2;
    public static int styleableIdG = 3;
    public static int styleableIdH = 4;
    public static int styleableIdI = 5;
    public static int styleableIdJ = 6;
    public static int styleableIdK = 7;
    public static int styleableIdL = 8;
    public static int styleableIdM = 9;
    public static int styleableIdN = 10;
    public static int styleableIdO = 11;
    public static int styleableIdP = 12;
    public static int styleableIdQ = 13;
    public static int styleableIdR = 14;
    public static int styleableIdS = 15;
    public static int styleableIdT = 16;
    public static int styleableIdU = 17;
    public static int styleableIdV = 18;
    public static int styleableIdW = 19;
}
