/*
 * Nine public static int values, declared in ascending numeric order and left non-final, so a
 * reassignment anywhere changes what every later reader of that field gets.
 */
package app.resources;

public abstract class StringIds {
    public static int stringIdA = 2131951655;
    public static int stringIdB = 2131951702;
    public static int stringIdC = 2131951703;
    public static int stringIdD = 2131951864;
    public static int stringIdE = 2131951865;
    public static int stringIdF = 2131952014;
    public static int stringIdG = 2131952015;
    public static int stringIdH = 2131952091;
    public static int stringIdI = 2131952162;
}
