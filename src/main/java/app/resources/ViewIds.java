/*
 * Thirty-five public static int values, viewIdA through viewIdZ followed by extraViewIdA through
 * extraViewIdI, all non-final. The values rise strictly in declaration order, and the extra fields
 * continue that same ascending run.
 */
package app.resources;

public abstract class ViewIds {
    public static int viewIdA = 2131362020;
    public static int viewIdB = 2131362064;
    public static int viewIdC = 2131362065;
    public static int viewIdD = 2131362156;
    public static int viewIdE = 2131362158;
    public static int viewIdF = 2131362159;
    public static int viewIdG = 2131362195;
    public static int viewIdH = 2131362288;
    public static int viewIdI = 2131362290;
    public static int viewIdJ = 2131362291;
    public static int viewIdK = 2131362306;
    public static int viewIdL = 2131362307;
    public static int viewIdM = 2131362308;
    public static int viewIdN = 2131362309;
    public static int viewIdO = 2131362311;
    public static int viewIdP = 2131362313;
    public static int viewIdQ = 2131362314;
    public static int viewIdR = 2131362315;
    public static int viewIdS = 2131362317;
    public static int viewIdT = 2131362319;
    public static int viewIdU = 2131362320;
    public static int viewIdV = 2131362321;
    public static int viewIdW = 2131362322;
    public static int viewIdX = 2131362323;
    public static int viewIdY = 2131362335;
    public static int viewIdZ = 2131362338;
    /**
     * Because these fields are non-final static ints, callers read the current value at run time
     * rather than a copy fixed when their own code was compiled.
     */
    public static int extraViewIdA = 2131362341;
    public static int extraViewIdB = 2131362346;
    public static int extraViewIdC = 2131362347;
    public static int extraViewIdD = 2131362348;
    public static int extraViewIdE = 2131362388;
    public static int extraViewIdF = 2131362392;
    public static int extraViewIdG = 2131362522;
    public static int extraViewIdH = 2131362524;
    public static int extraViewIdI = 2131362686;
}
