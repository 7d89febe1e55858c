/*
 * Seven public static int values in ascending numeric order; none is final, so every reader sees
 * later reassignments.
 */
package app.resources;

public abstract class LayoutIds {
    public static int layoutIdA = 2131558487;
    public static int layoutIdB = 2131558505;
    public static int layoutIdC = 2131558506;
    public static int layoutIdD = 2131558507;
    public static int layoutIdE = 2131558513;
    public static int layoutIdF = 2131558514;
    public static int layoutIdG = 2131558521;
}
