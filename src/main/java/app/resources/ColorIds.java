/*
 * A single public static int value, non-final and so reassignable at run time.
 */
package app.resources;

public abstract class ColorIds {
    public static int colorIdA = 2131100521;
}
